package Plugins.Gmail;

import Plugins.Gmail.com.google.gm.MiniGMail;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import dorvitra.lcdui.Canvas;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.Displayable;

/**
 * A page of the application: widgets laid out in rows, the focused widget, vertical scrolling,
 * a header bar with the title, and the commands of the two softkeys. The controller shows one
 * page at a time and passes it the keys and commands.
 */
public class Frame {

	/** The commands of the left and right softkeys, or null */
	public Command leftCommand;
	public Command rightCommand;

	/** The accent colour of the header bar and scroll bar: an index into Palette.palette */
	public int colorIndex = 9;

	/** The colour the page is filled with */
	public int backgroundColor = 0x00ffffff;

	/** Whether up and down scroll the page rather than move the focus between widgets */
	public boolean scrollable = false;

	/** Whether a widget added beside the previous one goes to a new row when it does not fit */
	public boolean wrapping = false;

	/** The address of the page's content */
	public String url;

	/** The request parameters of the page's content */
	public String params;

	/** The scroll bar; its width is kept free at the right of the page */
	public Widget scrollBar = new Widget(6, 0);

	/** The title shown in the header bar; no header bar if blank */
	public String title;

	/** A text shown after the title, or null */
	public String subtitle;

	/** The widgets with their layout and place */
	private Vector slots = new Vector();

	/** The margin at the sides and the gap between rows in pixels */
	private int style = 0;

	private Widget focused;
	private int scrollY = 0;
	private int contentHeight = 0;

	/** A widget of the page, how it was added and where the layout put it. */
	private static final class Slot {
		Widget widget;
		int layout;
		Rect area = new Rect(0, 0, 0, 0);
	}

	/**
	 * Creates an empty page.
	 * @param title The page's title, or null.
	 */
	public Frame(String title) {
		this.title = title;
	}

	/**
	 * Adds a widget. Graphics.LEFT puts it beside the previous widget, Graphics.BOTTOM on a row of
	 * its own, centred; any other value on a new row.
	 * @param widget The widget.
	 * @param layout The layout value.
	 */
	public synchronized void add(Widget widget, int layout) {
		Slot slot = new Slot();
		slot.widget = widget;
		slot.layout = layout;
		slots.addElement(slot);
	}

	/** Adds a widget on a new row. */
	public void append(Widget widget) {
		add(widget, 0);
	}

	/** Adds empty space on a new row. */
	public void addSpacer(int width, int height) {
		append(new Widget(width, height));
	}

	/** Removes every widget. */
	public synchronized void clearItems() {
		slots.removeAllElements();
		focused = null;
		scrollY = 0;
		contentHeight = 0;
	}

	/**
	 * Sets the page's spacing: the margin at the sides and the gap between rows in pixels.
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	/** Returns the width of the page left of the scroll bar. */
	public int getContentWidth() {
		return MiniGMail.getController().getWidth() - scrollBar.getWidth();
	}

	public Widget getFocused() {
		return focused;
	}

	public void setFocus(Widget widget) {
		focused = widget;
	}

	/** The options menu is the phone's own, so the page never shows one. */
	public boolean isMenuShown() {
		return false;
	}

	/**
	 * Returns a shown widget by its position.
	 * @param index The position among the shown widgets.
	 * @return The widget, or null past the last.
	 */
	synchronized Widget getShown(int index) {
		for (int i = 0; i < slots.size(); i++) {
			Widget widget = ((Slot) slots.elementAt(i)).widget;
			// index is counted down only on visible widgets, so hidden ones take no position.
			if (widget.visible && index-- == 0)
				return widget;
		}
		return null;
	}

	/** Returns the height of the header bar; 0 without a title. */
	private int getHeaderHeight() {
		// 4 px beyond the font height: the header text is drawn 2 px below the top.
		return Util.isBlank(title) ? 0 : Fonts.getBoldFont().getHeight() + 4;
	}

	/** Returns the height of the part of the page the widgets are shown in. */
	private int getViewHeight() {
		return MiniGMail.getController().getHeight() - getHeaderHeight();
	}

	/**
	 * Places the widgets in rows, leaving out those that are not visible, moves the
	 * focus to the first focusable widget if the focused one is gone, and repaints.
	 */
	public synchronized void updateLayout() {
		int right = getContentWidth() - style;
		int y = style;
		int x = style;
		int rowStart = 0;
		int rowHeight = 0;
		int rowGap = 0;
		Slot previous = null;
		for (int i = 0; i < slots.size(); i++) {
			Slot slot = (Slot) slots.elementAt(i);
			if (!slot.widget.visible)
				continue;
			int w = slot.widget.getWidth();
			int h = slot.widget.getHeight();
			// A LEFT widget starts a new row when it is first, when it follows a BOTTOM widget, or
			// when wrapping is on and it would cross right. Example: right 100, x 70, w 40 gives
			// 110 > 100, so it goes to a new row.
			boolean beside = slot.layout == Graphics.LEFT && previous != null
			                 && previous.layout != Graphics.BOTTOM && !(wrapping && x + w > right);
			if (!beside) {
				if (previous != null) {
					// A row is centred only once it is finished, because its height is known only
					// then. The next row starts below it plus the largest TextBlock bottom gap and
					// the style gap.
					centreRow(rowStart, i, y, rowHeight);
					y += rowHeight + rowGap + style;
				}
				// rowStart and i are indexes into slots, so hidden slots inside a row are passed
				// to centreRow too.
				rowStart = i;
				rowHeight = 0;
				rowGap = 0;
				x = style;
			}
			// A BOTTOM widget is centred in the row but never starts left of the side margin, even
			// when it is wider than the row.
			slot.area.x = (slot.layout == Graphics.BOTTOM) ?
			              Math.max(style, Util.centerOffset(style, right - style, w)) : x;
			slot.area.width = w;
			slot.area.height = h;
			// Widgets side by side are 4 px apart.
			x = slot.area.x + w + 4;
			rowHeight = Math.max(rowHeight, h);
			if (slot.widget instanceof TextBlock)
				rowGap = Math.max(rowGap, ((TextBlock) slot.widget).getBottomGap());
			previous = slot;
		}
		if (previous != null) {
			centreRow(rowStart, slots.size(), y, rowHeight);
			y += rowHeight + rowGap + style;
		}
		// contentHeight includes the bottom margin; showArea, clampScroll and the scroll bar
		// depend on it.
		contentHeight = y;

		Slot focusSlot = findSlot(focused);
		// The focus is kept only while its widget is still shown and focusable; otherwise it moves
		// to the first such widget, or to none.
		if (focusSlot == null || !focused.isFocusable()) {
			focused = null;
			focusSlot = nextFocusable(null, 1);
			if (focusSlot != null)
				focused = focusSlot.widget;
		}
		// Only pages that move the focus bring the focused widget into view; scrollable pages keep
		// their scroll position.
		if (focusSlot != null && !scrollable)
			showArea(focusSlot.area);
		clampScroll();
		MiniGMail.getController().repaint();
	}

	/** Centres the widgets of a row vertically in it. */
	private void centreRow(int from, int to, int y, int rowHeight) {
		for (int i = from; i < to; i++) {
			Slot slot = (Slot) slots.elementAt(i);
			slot.area.y = y + (rowHeight - slot.area.height) / 2;
		}
	}

	/** Returns the slot of a shown widget, or null. */
	private Slot findSlot(Widget widget) {
		for (int i = 0; widget != null && i < slots.size(); i++) {
			Slot slot = (Slot) slots.elementAt(i);
			if (slot.widget == widget)
				return slot.widget.visible ? slot : null;
		}
		return null;
	}

	/** Returns the next shown focusable widget after (direction 1) or before (-1) the given one. */
	private Slot nextFocusable(Widget from, int direction) {
		// Starting one step outside the range makes the first step land on the first or last slot
		// when from is null or not found.
		int i = direction > 0 ? -1 : slots.size();
		for (int j = 0; from != null && j < slots.size(); j++)
			if (((Slot) slots.elementAt(j)).widget == from)
				i = j;
		for (i += direction; i >= 0 && i < slots.size(); i += direction) {
			Slot slot = (Slot) slots.elementAt(i);
			if (slot.widget.visible && slot.widget.isFocusable())
				return slot;
		}
		return null;
	}

	/** Scrolls as little as needed to show the area. */
	private void showArea(Rect area) {
		int view = getViewHeight();
		if (area.y + area.height - scrollY > view)
			scrollY = area.y + area.height - view;
		// When the area is taller than the view this check runs last, so the area's top is shown.
		if (area.y < scrollY)
			scrollY = area.y;
	}

	private void clampScroll() {
		// Example: content 500 and view 300 keep scrollY within 0..200. Content shorter than the
		// view gives 0.
		scrollY = Math.max(0, Math.min(scrollY, contentHeight - getViewHeight()));
	}

	/** Scrolls to the top of the page. */
	public void resetScroll() {
		scrollY = 0;
	}

	/**
	 * Returns true if a part of a widget is on the screen.
	 * @param widget The widget.
	 * @param y The top of the part in the widget.
	 * @param height The height of the part.
	 * @return Whether the part is fully visible.
	 */
	public synchronized boolean isShown(Widget widget, int y, int height) {
		Slot slot = findSlot(widget);
		if (slot == null)
			return false;
		int top = slot.area.y + y - scrollY;
		return top >= 0 && top + height <= getViewHeight();
	}

	/**
	 * Handles a key: the focused widget gets it first; then up and down move the focus or
	 * scroll.
	 * @param keyCode The key code.
	 * @param gameAction The game action of the key.
	 * @return True if the key was used.
	 */
	public boolean onKeyAction(int keyCode, int gameAction) {
		MainController controller = MiniGMail.getController();
		// The focused widget sees every key first, up and down included.
		if (focused != null && focused.onKey(keyCode, gameAction)) {
			controller.repaint();
			return true;
		}
		if (gameAction != Canvas.UP && gameAction != Canvas.DOWN)
			return false;
		int direction = (gameAction == Canvas.DOWN) ? 1 : -1;
		synchronized (this) {
			// With no focusable widget in that direction the page scrolls by one line of the plain
			// font instead.
			if (!scrollable) {
				Slot next = nextFocusable(focused, direction);
				if (next != null) {
					focused = next.widget;
					showArea(next.area);
					controller.repaint();
					return true;
				}
			}
			int old = scrollY;
			// A scrollable page moves a quarter of the view per key; with a view of 200 that is 50
			// px.
			scrollY += direction * (scrollable ? getViewHeight() / 4 : Fonts.getPlainFont().getHeight());
			clampScroll();
			// false at either end lets the caller use the key elsewhere.
			if (scrollY == old)
				return false;
		}
		controller.repaint();
		return true;
	}

	/**
	 * Invoked when a widget is activated with the select key: a text block opens its focused
	 * link; any other widget is opened by the controller.
	 * @param widget The widget.
	 * @param x The x-position of the action in the widget, or -1 for a key.
	 * @param y The y-position of the action in the widget, or -1 for a key.
	 */
	public void onItemAction(Widget widget, int x, int y) {
		if (widget instanceof TextBlock)
			((TextBlock) widget).handleAction(x, y);
		else
			MiniGMail.getController().openItem(widget);
	}

	/**
	 * Runs the application's commands: Back, Search, Open, Exit and Attachment.
	 */
	public void commandAction(Command command, Displayable displayable) {
		MainController controller = MiniGMail.getController();
		if (command == MainController.getCommand(1))
			controller.back();
		else if (command == MainController.getCommand(3))
			MiniGMail.currentDisplay().setCurrent(new SearchBox());
		else if (command == MainController.getCommand(4))
			controller.openItem(getFocused());
		else if (command == MainController.getCommand(5))
			MiniGMail.getInstance().quit();
		else if (command == MainController.getCommand(7))
			controller.openAttachment(getFocused());
	}

	/** Called by the controller when it makes this page current. */
	public void onShow() {
	}

	public String getUrl() {
		return url;
	}

	public String getParams() {
		return params;
	}

	/**
	 * Paints the page: background, the widgets on the screen, header bar and scroll bar.
	 * @param g The graphics context.
	 * @param width The width of the screen.
	 * @param height The height of the screen.
	 */
	public synchronized void paint(Graphics g, int width, int height) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		int top = getHeaderHeight();
		int view = height - top;
		for (int i = 0; i < slots.size(); i++) {
			Slot slot = (Slot) slots.elementAt(i);
			int y = slot.area.y - scrollY;
			if (!slot.widget.visible || y + slot.area.height <= 0 || y >= view)
				continue;
			// The clip keeps widgets partly scrolled under the header bar from drawing over it.
			g.setClip(0, top, width, view);
			slot.widget.paintIn(g, new Rect(slot.area.x, top + y, slot.area.width, slot.area.height), focused);
		}
		g.setClip(0, 0, width, height);
		int color = Palette.palette[colorIndex];
		if (top > 0) {
			// From a lighter shade at the top to the accent colour at the bottom
			Util.drawGradientBar(g, ((color >> 1) & 0x007f7f7f) + 0x00808080, color, 0, 0, width, top);
			Font font = Fonts.getBoldFont();
			String header = Util.isBlank(subtitle) ? title : title + ": " + subtitle;
			g.setFont(font);
			g.setColor(0x00ffffff);
			GraphicsUtil.drawString(g, GraphicsUtil.ellipsize(header, font, width - 8), 4, 2);
		}
		if (contentHeight > view) {
			int x = width - scrollBar.getWidth();
			// The thumb height is proportional to the part shown, but at least 8 px. Example: view
			// 200 and content 800 give 50.
			int thumb = Math.max(8, view * view / contentHeight);
			g.setColor(0x00dddddd);
			g.fillRect(x, top, scrollBar.getWidth(), view);
			g.setColor(color);
			// The thumb top moves over view - thumb as scrollY goes from 0 to contentHeight -
			// view. The divisor is positive, since contentHeight > view here.
			g.fillRect(x + 1, top + scrollY * (view - thumb) / (contentHeight - view), scrollBar.getWidth() - 2, thumb);
		}
	}
}
