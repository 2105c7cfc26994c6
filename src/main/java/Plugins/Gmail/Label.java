package Plugins.Gmail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text label of a page; it takes no focus. The text may hold "\n" and can be wrapped to a
 * width.
 */
public final class Label extends Widget {

	/** The width of the box the text is aligned in, or -1 for the width of the text */
	public int labelWidth = -1;

	/** The horizontal alignment in the box; from the javax.microedition.lcdui.Graphics class */
	public int align = Graphics.LEFT;

	/** The text colour */
	private int color = 0;

	/** The lines of the text */
	private String[] lines;

	/**
	 * Creates a label in the plain font.
	 * @param text The label's text.
	 */
	public Label(String text) {
		this(text, Fonts.getPlainFont());
	}

	/**
	 * Creates a label.
	 * @param text The label's text.
	 * @param font The label's font.
	 */
	public Label(String text, Font font) {
		super(text, font);
		this.focusable = false;
		// With an unlimited width, lines break only at "\n". The width is the widest line plus 2
		// px padding on each side.
		setLines(GraphicsUtil.wrap(this.text, font, Integer.MAX_VALUE));
		int widest = 0;
		for (int i = 0; i < lines.length; i++)
			widest = Math.max(widest, GraphicsUtil.stringWidth(font, lines[i]));
		this.width = widest + 4;
	}

	private void setLines(String[] lines) {
		this.lines = lines;
		// The extra 2 px give a 1 px margin above and below the text lines.
		this.height = lines.length * font.getHeight() + 2;
	}

	/**
	 * Breaks the text into lines no wider than the given width.
	 * @param width The width in pixels.
	 */
	public void setWrapWidth(int width) {
		// 4 px are taken off for the padding. The width becomes the given width, not the width of
		// the text.
		setLines(GraphicsUtil.wrap(text, font, width - 4));
		this.width = width;
	}

	/**
	 * Sets the colour of the text.
	 * @param rgb The colour as 0xRRGGBB.
	 */
	public void setColor(int rgb) {
		this.color = rgb;
	}

	public int getWidth() {
		// labelWidth changes the layout and alignment width only; the lines stay wrapped as
		// before.
		return labelWidth >= 0 ? labelWidth : width;
	}

	public void paint(Graphics g, int x, int y, int w, int h, Widget focused) {
		g.setFont(font);
		g.setColor(color);
		int boxWidth = getWidth();
		for (int i = 0; i < lines.length; i++) {
			int lineX = x + 2;
			if (align == Graphics.RIGHT)
				lineX = x + boxWidth - 2 - GraphicsUtil.stringWidth(font, lines[i]);
			else if (align == Graphics.HCENTER)
				lineX = Util.centerOffset(x, boxWidth, GraphicsUtil.stringWidth(font, lines[i]));
			GraphicsUtil.drawString(g, lines[i], lineX, y + 1 + i * font.getHeight());
		}
	}
}
