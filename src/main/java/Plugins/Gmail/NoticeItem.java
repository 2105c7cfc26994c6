package Plugins.Gmail;

import javax.microedition.lcdui.Graphics;

/**
 *  A notice to be shown to the user.  This should be used when the string
 * being displayed is sufficiently long that it needs to wrap to become
 * visible.  This class pads the top and bottom of the text.
 */
public final class NoticeItem extends TextBlock {
	/**
	 * Creates an item with the given contents and a fixed width.
	 * @param parent The page holding the notice.
	 * @param contents The notice's contents.
	 * @param width The width of the item.
	 */
	public NoticeItem(Frame parent, String contents, int width) {
		super(parent, width);
		this.width = width;
		setContent(contents);
	}

	/** Draws the notice with additional top padding. */
	public final void paint(Graphics g, int x, int y, int screenW, int screenH, Widget focusedItem) {
		// The text is shifted 8 px down. getHeight adds 16, which leaves 8 px of padding above and
		// below.
		super.paint(g, x, y + 8, screenW, screenH, focusedItem);
	}

	public final int getHeight() {
		return getTextHeight() + 16;
	}

	/**
	 * The padding is already part of getHeight, so no extra gap is reported.
	 */
	public final int getBottomGap() {
		return 0;
	}
};
