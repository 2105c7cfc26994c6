package Plugins.InetTools_Translator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	private Image image;
	public int frameWidth = 0;
	public int frameHeight = 0;
	public int frameCount = 0;

	public SpriteSheet()
	{
	}

	/**
	 * The frames sit side by side in one strip; the image is shifted left by frameIndex frame
	 * widths, so frame 3 of 16-pixel frames draws from x - 48.
	 */
	public final void drawFrame(Graphics g, final int frameIndex,
							int x, int y)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		//if the frame is completely off-screen, don't bother rendering at all
		if((x + frameWidth < clipX) || (y + frameHeight < clipY))
			return;

		//clip to the requested region within the current clip; the position stays, so the
		//strip offset below picks the right frame
		g.clipRect(x, y, frameWidth, frameHeight);

		//render the frame
		g.drawImage(image, x - (frameIndex * frameWidth),
					y, Graphics.LEFT | Graphics.TOP);

		//reset the clipping to its original size for subsequent renderers
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
