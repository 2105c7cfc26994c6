package Plugins.Gmail;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 *  A base class for objects that can be shown on the screen.
 * This class is a light-weight replacement for the J2ME UI toolkit classes
 * available in the javax.microedition.lcdui package.
 */
public class Widget implements WidgetListener {
	
	/** The width of the widget in pixels. */
	public int width = -1;
	
	/** The height of the widget in pixels. */
	public int height = -1;
	
	/** Whether the widget is visible */
	public boolean visible = true;
	
	/** Whether this is currently focusable */
	public boolean focusable = true;
	
	/** The widget's text; never null for text widgets */
	public String text;
	
	/** The font that the widget's text is drawn with. */
	public Font font;
	
	/** The indent in pixels */
	public int indent = 0;
	
	/** The list of registered change listeners */
	private Vector listeners = new Vector();
	
	/** Create a new widget with empty text in the plain font. */
	public Widget() {
		setTextAndFont("", Fonts.getPlainFont());
	}
	
	/**
	 * Creates a widget with a size based on the string's length and font.
	 * @param text The widget's text.
	 */
	public Widget(String text) {
		setTextAndFont(text, Fonts.getPlainFont());
	}
	
	/**
	 * Creates a widget with a size based on the string's length and font.
	 * @param text The widget's text.
	 * @param font The widget's font.
	 */
	public Widget(String text, Font font) {
		setTextAndFont(text, font);
	}
	
	/**
	 * Creates a widget with a size based on the string's length and font.
	 * @param text The widget's text.
	 * @param font The widget's font.
	 * @param indent The indent for the object.
	 */
	public Widget(String text, Font font, int indent) {
		this.indent = indent;
		setTextAndFont(text, font);
	}
	
	/**
	 * Create a new frame item with the specified width and height. 
	 * @param width The width in pixels of the item.
	 * @param height The height in pixels of the item.
	 */
	public Widget(int width, int height) {
		// This constructor leaves text and font null, and the widget can't take focus.
		this.width = width;
		this.height = height;
		this.focusable = false;
	}
	
	/**
	 * Updates the font used to draw the widget's text. 
	 * @param font The new font.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Returns the font with which the widget's text is drawn.
	 * @return The font.
	 */
	public Font getFont() {
		return font;
	}
	
	/**
	 * Updates the width and height parameters based on the given text
	 * value and font.
	 */
	private void setTextAndFont(String text, Font font) {
		// Don't allow the text to be null
		this.text = (text != null) ? text : "";
		this.font = font;
		// The size is the text plus padding: 40 px of text in a 12 px font gives 44 x 14. setText
		// recomputes both, replacing any size a subclass assigned.
		this.width = GraphicsUtil.stringWidth(font, this.text) + 4;
		this.height = font.getHeight() + 2;
	}
	
	/**
	 * Updates the widget's text.
	 * @param text The new text.
	 */
	public void setText(String text) {
		setTextAndFont(text, font);
	}
	
	/**
	 * Returns the width of this widget in pixels.
	 * @return The display width of the widget.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the height of this widget in pixels.
	 * @return The display height of the widget.
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Adds the given listener to this widget's list of listeners, unless it
	 * is already registered.
	 * @param listener The listener to add.
	 */
	public final void addListener(WidgetListener listener) {
		// contains() uses equals(), so a listener already in the list is not added twice.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}
	
	/**
	 * Notifies registered listeners that the given widget has changed.
	 * @param widget The widget that changed.
	 */
	private void notifyListeners(Widget widget) {
		// size() is read on every pass, so listeners added during notification are called too.
		for (int cursor = 0; cursor < listeners.size(); cursor++) {
			WidgetListener listener = (WidgetListener) listeners.elementAt(cursor);
			listener.fireChanged(widget);
		}
	}
	
	/**
	 * Passes a change of the given widget on to this widget's listeners.
	 * @param widget The widget that changed.
	 */
	public final void fireChanged(Widget widget) {
		// The original widget is passed on, not this one. Two widgets listening to each other
		// would forward changes to each other without end.
		notifyListeners(widget);
	}
	
	/**
	 * Draws this widget; does nothing unless overridden in a sub-class.
	 * @param g The graphics context.
	 * @param x The x-position of the widget in pixels.
	 * @param y The y-position of the widget in pixels.
	 * @param w The display width of the widget in pixels.
	 * @param h The display height of the widget in pixels.
	 * @param focusedItem The widget that currently has the focus.
	 */
	public void paint(Graphics g, int x, int y, int w, int h, Widget focusedItem) {
		// Overridden by sub-classes
	}
	
	/**
	 * Paints this item into the rectangle specified by the given area object.
	 * @param g The graphics context.
	 * @param area The position and size of the widget.
	 * @param focusedItem The widget that currently has the focus.
	 */
	public final void paintIn(Graphics g, Rect area, Widget focusedItem) {
		paint(g, area.x, area.y, area.width, area.height, focusedItem);
	}

	/**
	 * Handles a key event; returns whether the key was processed. This
	 * implementation processes no keys.
	 */
	public boolean onKey(int keyCode, int keyAction) {
		return false;
	}
	
	public boolean isFocusable() {
		return focusable;
	}

	/**
	 * Sub-classes can override this function to get a notification
	 * when the widget is shown.
	 */
	public void onShow() {
		// Overridden in sub-classes	
	}
}
