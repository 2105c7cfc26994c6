/*
 * Lays fragments left to right in one row of a TextBlock, tracking the total width and the tallest
 * font height, and paints them at successive x positions.
 */
package Plugins.InetTools_Translator;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLine
{
  public final ScrollableText scrollable;
  public int width;
  public int height;
  private Vector pieces;

  public TextLine(ScrollableText scrollable)
  {
    this.scrollable = scrollable;
    width = 0;
    height = 0;
    pieces = new Vector();
  }

  public final boolean addText(String str, int textColor, int backgroundColor, int fontStyle, int fontSize)
  {
    Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);

    // The fit test is strict against scrollable.width - 5. With scrollable.width 100 and width 80,
    // a 15-pixel piece gives 95 < 95 and is refused, leaving the line unchanged for the caller to
    // start a new one.
    if (width + font.stringWidth(str) < scrollable.width - 5) {
      width += font.stringWidth(str);
      pieces.addElement(new TextFragment(scrollable, str, textColor, backgroundColor, fontStyle, fontSize));

      // A taller font raises the row height and lifts every shorter earlier fragment to it, so all
      // of them bottom-align.
      if (height < font.getHeight()) {
        height = font.getHeight();
        for (int i = 0; i < pieces.size(); i++) {
          if (((TextFragment)pieces.elementAt(i)).textHeight < height) {
            ((TextFragment)pieces.elementAt(i)).textHeight = height;
          }
        }
      }
      else {
        ((TextFragment)pieces.lastElement()).textHeight = height;
      }

      return true;
    }

    return false;
  }

  public final void paint(Graphics g, int x, int y)
  {
    if (!pieces.isEmpty())
      for (int i = 0; i < pieces.size(); i++) {
        ((TextFragment)pieces.elementAt(i)).paint(g, x, y);

        x += ((TextFragment)pieces.elementAt(i)).textWidth;
      }
  }
}
