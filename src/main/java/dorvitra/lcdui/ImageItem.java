/*
 * Item that shows one image, kept as a copy made at setImage and drawn at the top of the item,
 * aligned left, centered or right by its layout bits.
 */
package dorvitra.lcdui;

import com.motorola.synerj.ui.UIGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Item {

    int appearanceMode;
    String altText;
    Image image;

    public ImageItem(String label, Image img, int layout, String altText) {
        this(label, img, layout, altText, Item.PLAIN);
    }

    public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
        // The appearance mode is checked before any field is set, so a bad mode leaves no fields
        // set.
        if (appearanceMode != Item.PLAIN && appearanceMode != Item.HYPERLINK && appearanceMode != Item.BUTTON) {
            throw new java.lang.IllegalArgumentException();
        }

        this.label = label;
        this.layout = layout;
        this.altText = altText;
        this.appearanceMode = appearanceMode;

        setImage(img);
    }

    final void paint(UIGraphics g, boolean bSelected) {
        if (image == null) {
            return;
        }
        // Masking with LAYOUT_CENTER, which is 3, keeps only the horizontal bits. A value of 3
        // centers the image at half the screen width, for example x 88 on a 176 pixel screen. A
        // value of 2 anchors it at the right edge, and 1 or 0 draws it from the left. The selected
        // flag does not change the drawing.
        if ((layout & LAYOUT_CENTER) == LAYOUT_CENTER) {
            g.drawImage(image, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
        } else if ((layout & LAYOUT_CENTER) == LAYOUT_RIGHT) {
            g.drawImage(image, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public synchronized Image getImage() {
        return image;
    }

    public synchronized void setImage(Image img) {
        // The item keeps its own image made from img, and its height becomes the preferred height;
        // a null img leaves the item without an image and of height 0.
        image = img == null ? null : Image.createImage(img);
        preferredHeight = image == null ? 0 : image.getHeight();
        repaint();
    }

    public synchronized String getAltText() {
        return altText;
    }

    public synchronized void setAltText(String text) {
        altText = text;
    }

    public synchronized int getAppearanceMode() {
        return appearanceMode;
    }
}
