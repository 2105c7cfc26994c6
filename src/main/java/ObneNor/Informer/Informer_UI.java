/*
 * Text helpers that set a color and draw a string, and that measure width and line height with the
 * device default font rather than the graphics object's current font.
 */
package ObneNor.Informer;

import com.motorola.synerj.ui.UIGraphics;

import javax.microedition.lcdui.Font;

public class Informer_UI
{

    public static void paintString(UIGraphics graphics,String sString,int x,int y,int c)
    {
           	graphics.setColor(c);
           graphics.drawString (sString,x,y, 0);
    }
     public static int stringWidth(String sString)
     {
          

           return Font.getDefaultFont().stringWidth(sString);
    }
  public static int stringHeight()
  {
          

           return Font.getDefaultFont().getHeight();
  }
}
