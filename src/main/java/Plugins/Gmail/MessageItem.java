package Plugins.Gmail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import dorvitra.lcdui.Canvas;

/**
 *  An item that represents a message within a search query result.
 */
public final class MessageItem extends Widget {
	
	/** The message, never null */
	public Message message;
	
	/** Is this message currently checked? */
	public boolean checked = false;
	
	/** The fonts to use for name and subject text */
	private static final Font nameFont = Fonts.getPlainFont();
	private static final Font subjectFont = Fonts.getPlainFont();
	
	/**
	 * Creates a message list item that is [width] pixels wide and has no
	 * check mark.
	 * @param message The message that this list object contains information
	 * about.
	 * @param width The display width of this object.
	 */
	public MessageItem(Message message, int width) {
		super("");
		this.message = message;
		this.width = width;
		// Two text lines plus 4 px: 2 above the subject and 2 below the sender line.
		this.height = nameFont.getHeight() + subjectFont.getHeight() + 4;
	}
	
	public final void paint(Graphics g, int xScroll, int yScroll, int screenW, int screenH, Widget focusedItem) {
		int x = xScroll; 
		int y = yScroll;
		g.setColor(focusedItem == this ? 0x005691f0 : 0x00ffffff);
		g.fillRect(x, y, screenW, screenH);
		
		// The check box is a third of the row height, and its left inset is two thirds of the box.
		// A 30 px row gives a 10 px box at x + 6, with text starting at x + 22.
		int checkWidth = height / 3;
		int checkLeft = x + checkWidth * 2 / 3;
		y += 2;
		GraphicsUtil.drawCheckBox(g, checkLeft, yScroll + (screenH
				                                 - checkWidth) / 2, checkWidth, checked);
		if (focusedItem == this) {
			g.setColor(0x00d5e4fd);
			g.drawRect(checkLeft, yScroll + (screenH - checkWidth) / 2, checkWidth, checkWidth);
		}
		
		int textLeft = checkLeft + (checkWidth + checkWidth * 2 / 3);
		g.setColor(focusedItem == this ? 0x00FFFFFF : 0x00000000);
		g.setFont(subjectFont);
		GraphicsUtil.drawString(g, GraphicsUtil.ellipsize(message.getSubject(),
			                                 subjectFont,
			                                 screenW - textLeft),
				         textLeft, y);
		y += subjectFont.getHeight();
		g.setFont(nameFont);
		GraphicsUtil.drawString(g, GraphicsUtil.ellipsize(message.from,
			                                 nameFont,
			                                 screenW - textLeft),
				         textLeft, y);
		y += nameFont.getHeight();
		
		g.setColor(0x00cccccc);
		// A grey line on the last pixel row separates this item from the next.
		g.drawLine(xScroll, yScroll + screenH - 1, xScroll + screenW, yScroll + screenH - 1);
	}
	
	public final boolean onKey(int keyCode, int keyAction) {
		boolean processed = false;
		// The select action toggles the check mark
		if (keyAction == Canvas.FIRE) {
			checked = !checked;
			processed = true;
		}
		return processed;
	}
};
