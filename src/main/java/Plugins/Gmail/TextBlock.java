package Plugins.Gmail;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import dorvitra.lcdui.Canvas;

/**
 * A wrapped text in which web addresses and phone numbers are links. Up and down move between
 * the links shown on the screen; the select key opens the focused link through handleAction.
 */
public class TextBlock extends Widget {

	/** The space between the text and the edges of the block */
	private static final int PADDING = 4;

	/** The page holding the block */
	protected Frame parent;

	/** The wrapped lines */
	private String[] lines = new String[0];

	/** The links in the text, in reading order */
	private Vector links = new Vector();

	/** The index of the focused link, or -1 */
	private int focusedLink = -1;

	/** A web address or phone number on one line of the text. */
	private static final class Link {
		/**
		 * start and end are character offsets into lines[line]; end is exclusive and stops before
		 * any trailing punctuation.
		 */
		int line;
		int start;
		int end;
		String target;
		boolean phone;
	}

	/**
	 * Creates an empty block.
	 * @param parent The page holding the block.
	 * @param width The width of the block in pixels.
	 */
	public TextBlock(Frame parent, int width) {
		super("");
		this.parent = parent;
		this.width = width;
		this.focusable = false;
	}

	/**
	 * Sets the text: wraps it to the block's width and finds its links.
	 * @param content The text.
	 */
	public void setContent(String content) {
		this.text = (content != null) ? content : "";
		lines = GraphicsUtil.wrap(text, font, width - 2 * PADDING);
		links.removeAllElements();
		focusedLink = -1;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int start = 0;
			while (start < line.length()) {
				// Words are split on single spaces only. Two spaces in a row give an empty word,
				// which matches no link.
				int end = line.indexOf(' ', start);
				if (end == -1)
					end = line.length();
				// Punctuation after an address or number is not part of it
				int last = end;
				while (last > start && ".,;:!?)\"'".indexOf(line.charAt(last - 1)) != -1)
					last--;
				String word = line.substring(start, last);
				if (word.startsWith("http://") || word.startsWith("https://") || word.startsWith("www.")
				    || isPhoneNumber(word)) {
					Link link = new Link();
					link.line = i;
					link.start = start;
					link.end = last;
					link.target = word;
					link.phone = isPhoneNumber(word);
					links.addElement(link);
				}
				// end + 1 steps over the space; at the end of the line end equals the length, so
				// the loop stops.
				start = end + 1;
			}
		}
		// The block takes the focus only when it holds at least one link.
		this.focusable = !links.isEmpty();
		this.height = getTextHeight();
	}

	/** A phone number: digits, "+", "-", "(" and ")" with at least seven digits. */
	private static boolean isPhoneNumber(String word) {
		int digits = 0;
		for (int i = 0; i < word.length(); i++) {
			char ch = word.charAt(i);
			if (ch >= '0' && ch <= '9')
				digits++;
			else if ("+-()".indexOf(ch) == -1)
				return false;
		}
		return digits >= 7;
	}

	private int lineHeight() {
		return font.getHeight();
	}

	/** Returns the height of the wrapped text in pixels. */
	public int getTextHeight() {
		return lines.length * lineHeight();
	}

	/** Returns the space the page leaves below the block. */
	public int getBottomGap() {
		return PADDING;
	}

	public void paint(Graphics g, int x, int y, int w, int h, Widget focused) {
		g.setFont(font);
		g.setColor(0x00000000);
		for (int i = 0; i < lines.length; i++)
			GraphicsUtil.drawString(g, lines[i], x + PADDING, y + i * lineHeight());
		for (int i = 0; i < links.size(); i++) {
			Link link = (Link) links.elementAt(i);
			String line = lines[link.line];
			int linkX = x + PADDING + font.substringWidth(line, 0, link.start);
			int linkY = y + link.line * lineHeight();
			int linkWidth = font.substringWidth(line, link.start, link.end - link.start);
			// The highlight appears only while this block is the page's focused widget.
			if (focused == this && i == focusedLink) {
				g.setColor(0x005691f0);
				g.fillRect(linkX - 1, linkY, linkWidth + 2, lineHeight());
				g.setColor(0x00ffffff);
			}
			else
				g.setColor(0x000000cc);
			GraphicsUtil.drawString(g, link.target, linkX, linkY);
			g.drawLine(linkX, linkY + font.getBaselinePosition() + 1, linkX + linkWidth,
			           linkY + font.getBaselinePosition() + 1);
		}
	}

	/** Up and down move the focus to the previous or next link if it is on the screen. */
	public boolean onKey(int keyCode, int keyAction) {
		if (keyAction != Canvas.UP && keyAction != Canvas.DOWN)
			return false;
		// focusedLink starts at -1, so the first DOWN moves to link 0 and UP does nothing. A false
		// result leaves the key unhandled.
		int next = focusedLink + (keyAction == Canvas.DOWN ? 1 : -1);
		if (next < 0 || next >= links.size() || !isOnScreen((Link) links.elementAt(next)))
			return false;
		focusedLink = next;
		return true;
	}

	private boolean isOnScreen(Link link) {
		// A sub-class may pad the text evenly above and below
		int top = (getHeight() - getTextHeight()) / 2;
		return parent.isShown(this, top + link.line * lineHeight(), lineHeight());
	}

	/**
	 * Opens the focused link if it is on the screen: a phone number is dialled, a web address
	 * opened in the phone's browser (an address the browser cannot open itself, such as https,
	 * through the mobile proxy).
	 * @param x The x-position of the action in the block (unused: links are chosen with keys).
	 * @param y The y-position of the action in the block (unused).
	 * @return True if a link was opened.
	 */
	public boolean handleAction(int x, int y) {
		// A focused link that has scrolled off the screen is not opened.
		if (focusedLink < 0 || !isOnScreen((Link) links.elementAt(focusedLink)))
			return false;
		Link link = (Link) links.elementAt(focusedLink);
		// Phone numbers are checked first; every other link is a web address.
		if (link.phone)
			Util.dialNumber(link.target);
		else if (link.target.startsWith("http://"))
			Util.openLink(link.target);
		else
			Util.openUrl(link.target, true);
		return true;
	}
}
