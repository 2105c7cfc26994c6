package Plugins.Jimm;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Draw data of one row, filled by the entry source.
 */
public class ItemHolder {

    /**
     * ListForm resets all four fields before each fillItem: empty text, no image, the list font,
     * and black.
     */
    public String text;
    public Image image;
    public Font font;
    public int color;
}
