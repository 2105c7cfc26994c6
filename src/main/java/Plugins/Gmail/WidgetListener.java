package Plugins.Gmail;

/**
 * Receives notice that a widget has changed.
 */
public interface WidgetListener {
	/**
	 * Called when the given widget has changed.
	 * @param widget The widget that changed.
	 */
	void fireChanged(Widget widget);
}
