package Plugins.Gmail;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helpers for measuring, cutting and drawing text and images, and for reading resources.
 */
public final class GraphicsUtil {

	private GraphicsUtil() {
	}

	/**
	 * Returns the width of a string in pixels; 0 for a null string or font.
	 */
	public static int stringWidth(Font font, String s) {
		if (font == null || s == null)
			return 0;
		return font.stringWidth(s);
	}

	/** Draws a string with its top left corner at (x, y). */
	public static void drawString(Graphics g, String s, int x, int y) {
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Cuts the string at the end so that it fits the width.
	 * @param s The string.
	 * @param font The font it is drawn with.
	 * @param maxWidth The width available in pixels.
	 * @return The longest start of s that fits.
	 */
	public static String clipText(String s, Font font, int maxWidth) {
		int end = s.length();
		// The string is shortened one character at a time from the end. The result is "" when not
		// even the first character fits or maxWidth is negative.
		while (end > 0 && font.substringWidth(s, 0, end) > maxWidth)
			end--;
		return s.substring(0, end);
	}

	/**
	 * Cuts the string so that it fits the width, ending it with "..." if it was cut.
	 * @param s The string.
	 * @param font The font it is drawn with.
	 * @param maxWidth The width available in pixels.
	 * @return s, or its start followed by "...".
	 */
	public static String ellipsize(String s, Font font, int maxWidth) {
		if (font.stringWidth(s) <= maxWidth)
			return s;
		// Room for "..." is kept. When the width is narrower than "...", only "..." is returned.
		return clipText(s, font, maxWidth - font.stringWidth("...")) + "...";
	}

	/** Draws an image with its top left corner at (x, y). */
	public static void drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws an image at (x, y) with the given Graphics anchor. */
	public static void drawImageAnchored(Graphics g, Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	/**
	 * Draws a square check box, ticked if checked.
	 * @param g The graphics context.
	 * @param x The left edge.
	 * @param y The top edge.
	 * @param size The width and height in pixels.
	 * @param checked Whether to draw the tick.
	 */
	public static void drawCheckBox(Graphics g, int x, int y, int size, boolean checked) {
		g.setColor(0x00ffffff);
		g.fillRect(x, y, size, size);
		g.setColor(0x00666666);
		g.drawRect(x, y, size, size);
		if (checked) {
			g.setColor(0x00000000);
			g.drawLine(x + 2, y + size / 2, x + size / 3 + 1, y + size - 2);
			g.drawLine(x + size / 3 + 1, y + size - 2, x + size - 2, y + 2);
		}
	}

	/**
	 * Loads an image from the application's resources.
	 * @param path The absolute resource path.
	 * @return The image.
	 * @throws IOException If the resource is absent or no image.
	 */
	public static Image loadImage(String path) throws IOException {
		return Image.createImage(path);
	}

	/**
	 * Fetches the content of a page again and returns one of its parts: the records that follow
	 * the page's echoed address, counted from 0, without their leading ":".
	 * @param url The address of the page, as the server echoes it.
	 * @param params The request parameters of the page.
	 * @param order The number of the part.
	 * @return The part, or null if it cannot be had.
	 */
	public static String readPart(String url, String params, int order) {
		Request in = null;
		try {
			in = Request.fetch(Request.getBaseUrl(), params);
			// Records are skipped up to the one equal to the page's address.
			while (!in.readString().equals(url))
				;
			String part = null;
			// order + 1 records are read and the last is kept, so order 0 is the first record
			// after the address.
			for (int i = 0; i <= order; i++)
				part = in.readString();
			return part.startsWith(":") ? part.substring(1) : part;
		}
		catch (IOException e) {
			return null;
		}
		finally {
			// The request is closed on every path, the error path included.
			if (in != null)
				in.close();
		}
	}

	/**
	 * Breaks a text into lines that fit the width: at its "\n", between words, and inside words
	 * longer than a line.
	 * @param text The text.
	 * @param font The font it is drawn with.
	 * @param width The width of a line in pixels.
	 * @return The lines.
	 */
	public static String[] wrap(String text, Font font, int width) {
		Vector lines = new Vector();
		int start = 0;
		// <= makes an empty text give one empty line, and a trailing "\n" give a last empty line.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1)
				end = text.length();
			String paragraph = text.substring(start, end);
			do {
				String line = clipText(paragraph, font, width);
				// When not even one character fits, one is taken anyway so that the loop advances.
				if (line.length() == 0)
					line = paragraph.substring(0, Math.min(1, paragraph.length()));
				else if (line.length() < paragraph.length() && line.lastIndexOf(' ') > 0)
					line = line.substring(0, line.lastIndexOf(' ') + 1);
				lines.addElement(line.trim());
				// The untrimmed length is used, so the whitespace removed by trim is still
				// consumed.
				paragraph = paragraph.substring(line.length());
			}
			while (paragraph.length() > 0);
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
