package Plugins.Gmail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  An item that contains an image.
 */
public final class ImageItem extends Widget {

    /** The image shown by this item */
    public Image image;
    
    /** The horizontal anchor for the image; from the javax.microedition.lcdui.Graphics class */
    public int align = Graphics.LEFT;
    
    /** The width at which the image should be displayed. Unused if this is negative. */
    public int forcedWidth = -1;
    
    /**
     * Creates a new ImageItem with the specified image.
     * 
     * @param image The image.
     */
	public ImageItem(Image image) {
		this.image = image;
		// The item's size comes from the image, so the image must not be null.
		this.width = image.getWidth();
		this.height = image.getHeight();
	}
	
	/**
	 * Draws the image at the top of the given area, aligned as requested.
	 */
	public final void paint(Graphics g, int xScroll, int y, int screenW, int screenH, Widget focusedItem) {
		int x = xScroll;
		// The anchor uses the aligned point, so RIGHT moves x to the right edge and HCENTER moves
		// it to the middle.
		if (align == Graphics.RIGHT)
			x += screenW;
		else if (align == Graphics.HCENTER)
			x += (screenW / 2);
		GraphicsUtil.drawImageAnchored(g, image, x, y, Graphics.TOP | align);
	}
	
	public final boolean isFocusable() {
		return false;
	}
	
	public final boolean onKey(int keyCode, int keyAction) {
		return false;
	}
	
	public final int getWidth() {
		// forcedWidth changes only the width reported for layout. The image is still drawn at its
		// own size.
		if (forcedWidth > -1)
			return forcedWidth;
		else
			return this.width;
	}
};
