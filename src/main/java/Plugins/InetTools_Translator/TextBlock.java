/*
 * Holds one item of a ScrollableText. appendText adds the raw text to text and word-wraps it into
 * TextLine rows; each row refuses a piece that would overflow, so a new row is started. After
 * every append, height is recomputed as the sum of the row heights, which ScrollableText reads for
 * scrolling, the scrollbar and painting.
 */
package Plugins.InetTools_Translator;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock
{
	public final ScrollableText scrollable;
	public String text;
	public int height;
	private Vector lines;

	public TextBlock(ScrollableText scrollable)
	{
		this.scrollable = scrollable;
		text = "";
		height = 0;
		lines = new Vector();
	}

	public final void appendText(String str, int textColor, int backgroundColor, int fontStyle, int fontSize)
	{
		text += str;

		if (lines.isEmpty())
		{
			lines.addElement(new TextLine(scrollable));
		}

		// A CRLF becomes two line breaks, so it yields an extra blank row; a lone CR becomes one
		// break.
		str = NumberConverter.replace(str, "\r\n", "\n\n");
		str = NumberConverter.replace(str, "\r", "\n");

		String[] paras = NumberConverter.split(str, "\n");
		for (int j = 0; j < paras.length; j++)
		{
			if (!paras[j].equals(""))
			{
				// With more than one part, even the first non-empty part opens a new row, so the
				// starting row may stay empty with height 0.
				if (paras.length > 1) {
					lines.addElement(new TextLine(scrollable));
				}
				String[] words = NumberConverter.split(paras[j], " ");
				for (int k = 0; k < words.length; k++) {
					if (!((TextLine)lines.lastElement()).addText(words[k] + " ", textColor, backgroundColor, fontStyle, fontSize)) {
						lines.addElement(new TextLine(scrollable));
						// An empty word comes from consecutive spaces; it is kept as a single
						// space on the new row.
						if (words[k].length() == 0) {
							((TextLine)lines.lastElement()).addText(" ", textColor, backgroundColor, fontStyle, fontSize);
						}
						else if (!((TextLine)lines.lastElement()).addText(words[k] + " ", textColor, backgroundColor, fontStyle, fontSize))
						{
							// The word is wider than a line: break it into pieces
							String[] wsplit = NumberConverter.splitToWidth(words[k], Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize), scrollable.width - 10);
							for (int sk = 0; sk < wsplit.length; sk++) {
								if (!((TextLine)lines.lastElement()).addText(wsplit[sk], textColor, backgroundColor, fontStyle, fontSize)) {
									lines.addElement(new TextLine(scrollable));
									((TextLine)lines.lastElement()).addText(wsplit[sk], textColor, backgroundColor, fontStyle, fontSize);
								}
							}
							((TextLine)lines.lastElement()).addText(" ", textColor, backgroundColor, fontStyle, fontSize);
						}
					}
			  }
			}
			else
			{
				// An empty part becomes a row holding only a space, giving the blank line the
				// font's height.
				lines.addElement(new TextLine(scrollable));
				((TextLine)lines.lastElement()).addText(" ", textColor, backgroundColor, fontStyle, fontSize);
			}
		}

		updateHeight();
	}

	public final void paint(Graphics g, int x, int y)
	{
		x += 3;
		if (!lines.isEmpty())
			for (int i = 0; i < lines.size(); i++)
			{
				((TextLine)lines.elementAt(i)).paint(g, x, y);
				y += ((TextLine)lines.elementAt(i)).height;
			}
	}

	private void updateHeight()
	{
		height = 0;
		for (int i = 0; i < lines.size(); i++)
			height += ((TextLine)lines.elementAt(i)).height;
	}
}
