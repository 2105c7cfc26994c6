/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

import firmware.Phone;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws through a MicroEmulator Graphics, with the firmware's extra calls. */
public class UIGraphics {
    private final Graphics g;

    UIGraphics(Graphics g) {
        this.g = g;
    }

    /** A MIDP Graphics drawing on the same surface, with the same translation and clip. */
    public Graphics getGraphics() {
        return g;
    }

    public static UIGraphics getImageGraphics(Image mutableImage, Object second) {
        return new UIGraphics(mutableImage.getGraphics());
    }

    public void setDrawMode(boolean mode) {
    }

    /** Draws s with its top-left corner at (x,y), ringed by one outline per colour, the last one outermost. */
    public void drawStringOutline(String s, int x, int y, int[] levelColors) {
        int color = g.getColor();
        for (int level = levelColors.length; level >= 1; level--) {
            g.setColor(levelColors[level - 1]);
            for (int dx = -level; dx <= level; dx++) {
                for (int dy = -level; dy <= level; dy++) {
                    if (Math.abs(dx) == level || Math.abs(dy) == level) {
                        g.drawString(s, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Paints the wallpaper with its origin at (x,y). */
    public void fillBackground(int x, int y) {
        int color = g.getColor();
        g.setColor(Phone.getInt("wallpaper.color", 0x204060));
        g.fillRect(x, y, PrimaryDisplay.getWidth(), PrimaryDisplay.getStatusAreaHeight() + PrimaryDisplay.getHeight());
        g.setColor(color);
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public int getTranslateX() {
        return g.getTranslateX();
    }

    public int getTranslateY() {
        return g.getTranslateY();
    }

    public int getColor() {
        return g.getColor();
    }

    public int getRedComponent() {
        return g.getRedComponent();
    }

    public int getGreenComponent() {
        return g.getGreenComponent();
    }

    public int getBlueComponent() {
        return g.getBlueComponent();
    }

    public int getGrayScale() {
        return g.getGrayScale();
    }

    public void setColor(int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void setGrayScale(int value) {
        g.setGrayScale(value);
    }

    public Font getFont() {
        return g.getFont();
    }

    public void setStrokeStyle(int style) {
        g.setStrokeStyle(style);
    }

    public int getStrokeStyle() {
        return g.getStrokeStyle();
    }

    public void setFont(Font font) {
        g.setFont(font);
    }

    public int getClipX() {
        return g.getClipX();
    }

    public int getClipY() {
        return g.getClipY();
    }

    public int getClipWidth() {
        return g.getClipWidth();
    }

    public int getClipHeight() {
        return g.getClipHeight();
    }

    public void clipRect(int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        g.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawString(String str, int x, int y, int anchor) {
        g.drawString(str, x, y, anchor);
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
        g.drawSubstring(str, offset, len, x, y, anchor);
    }

    public void drawChar(char character, int x, int y, int anchor) {
        g.drawChar(character, x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        g.drawChars(data, offset, length, x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    public void copyArea(int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
        g.copyArea(x_src, y_src, width, height, x_dest, y_dest, anchor);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        g.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
    }

    public int getDisplayColor(int color) {
        return g.getDisplayColor(color);
    }
}
