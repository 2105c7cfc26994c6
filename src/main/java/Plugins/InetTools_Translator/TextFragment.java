/*
 * Draws one run of styled text on a TextLine, or in its place an image or a frame of the
 * ScrollableText's sprite sheet. Its size is measured once, in the constructor, from a system
 * font. TextLine advances x by textWidth and may raise textHeight to the row height.
 */
package Plugins.InetTools_Translator;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextFragment
{
  public final ScrollableText scrollable;
  public Image image;
  public String text;
  public int textColor;
  public int backgroundColor;
  public int fontStyle;
  public int fontSize;
  public int textWidth;
  public int textHeight;
  /**
   * -1 means no sprite frame; indexes at or past the sprite sheet's frameCount also fall back to text.
   */
  public int imageIndex = -1;

  public TextFragment(ScrollableText scrollable, String str, int textColor, int backgroundColor, int fontStyle, int fontSize)
  {
    this.scrollable = scrollable;
    image = null;
    text = null;
    imageIndex = -1;

    text = str;
    this.textColor = textColor;
    this.backgroundColor = backgroundColor;
    this.fontStyle = fontStyle;
    this.fontSize = fontSize;

    Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
    // The text is measured with the fragment's own style and size, which may differ from its
    // neighbours on the same row.
    textWidth = font.stringWidth(str);
    textHeight = font.getHeight();
  }

  public final void paint(Graphics g, int x, int y)
  {
    // The order is image, then a valid sprite frame, then text. Each is aligned to the bottom of
    // textHeight, so shorter fonts sit low on a taller row.
    if (image != null) {
      g.drawImage(image, x, y + textHeight - image.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    else {
      if ((ScrollableText.getSprites(scrollable) != null) && (imageIndex > -1) && (imageIndex < ScrollableText.getSprites(scrollable).frameCount))
      {
        ScrollableText.getSprites(scrollable).drawFrame(g, imageIndex, x, y + textHeight - ScrollableText.getSprites(scrollable).frameHeight);
      }
      else
      {
        if (text != null) {
          Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
          g.setFont(font);
          // A background of 16777215, the value that append passes by default, draws no fill.
          if (backgroundColor != 16777215)
          {
            g.setColor(backgroundColor);
            g.fillRect(x, y + textHeight - font.getHeight(), font.stringWidth(text), font.getHeight());
          }
          g.setColor(textColor);
          g.drawString(text, x, y + textHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }
}
