package Plugins.Jimm;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Equal tiles cut from one image, left to right.
 */
public class ImageSet {

    // Tile width in pixels, 0 while the set is empty
    public int width = 0;
    private Image[] images = new Image[0];

    public ImageSet() {
    }

    /**
     * Square tiles as high as the image. A missing or broken resource gives an empty set.
     */
    public static ImageSet fromResource(String path) {
        ImageSet set = new ImageSet();
        try {
            Image image = Image.createImage(path);
            // A 160x16 image gives 10 tiles of 16x16.
            set.cut(image, image.getHeight(), image.getHeight());
        } catch (Exception e) {
            // The set stays empty
        }
        return set;
    }

    /**
     * Unlike fromResource, a missing resource throws here and the tiles stay as they were.
     */
    public void load(String path, int tileW, int tileH) throws IOException {
        cut(Image.createImage(path), tileW, tileH);
    }

    private void cut(Image image, int tileW, int tileH) {
        // Integer division drops leftover columns: a 50 px width with 16 px tiles gives 3 tiles. A
        // tile width of 0 throws ArithmeticException.
        Image[] tiles = new Image[image.getWidth() / tileW];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = Image.createImage(image, i * tileW, 0, tileW, tileH, Sprite.TRANS_NONE);
        }
        // The tiles replace the old ones only after all of them are cut.
        images = tiles;
        width = tileW;
    }

    // null for an index without a tile
    public Image getImage(int index) {
        if (index < 0 || index >= images.length) {
            return null;
        }
        return images[index];
    }
}
