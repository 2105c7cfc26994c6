/*
 * Wraps a platform UIGraphics and forwards every drawing, color, font, clip and transform call to
 * it unchanged, returning its results as they are. The constructor sets the wrapped object once
 * and it is never replaced. All drawing state, such as color, clip and translation, therefore
 * lives in that UIGraphics and is shared with any other code holding it. getGraphics gives package
 * code the standard MIDP Graphics that is reached through UIGraphics.
 */
package dorvitra.lcdui;

import com.motorola.synerj.ui.UIGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsImpl {

    /**
     * Target of every call. It is null only if the constructor is given null, and then each method
     * throws NullPointerException.
     */
    UIGraphics graphics = null;

    /**
     * Only package code can build a wrapper, so applications receive one already tied to a
     * platform graphics object.
     */
    GraphicsImpl(UIGraphics g) {
        graphics = g;
    }

    final Graphics getGraphics() {
        return graphics.getGraphics();
    }

    /**
     * No coordinate adjustment happens here; translation, clipping and anchors are all left to the
     * wrapped UIGraphics.
     */
    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public int getTranslateX() {
        return graphics.getTranslateX();
    }

    public int getTranslateY() {
        return graphics.getTranslateY();
    }

    public int getColor() {
        return graphics.getColor();
    }

    public int getRedComponent() {
        return graphics.getRedComponent();
    }

    public int getGreenComponent() {
        return graphics.getGreenComponent();
    }

    public int getBlueComponent() {
        return graphics.getBlueComponent();
    }

    public int getGrayScale() {
        return graphics.getGrayScale();
    }

    /**
     * Color values reach UIGraphics without any range check in this class.
     */
    public void setColor(int RGB) {
        graphics.setColor(RGB);
    }

    public void setColor(int red, int green, int blue) {
        graphics.setColor(red, green, blue);
    }

    public void setGrayScale(int value) {
        graphics.setGrayScale(value);
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }

    public Font getFont() {
        return graphics.getFont();
    }

    public int getStrokeStyle() {
        return graphics.getStrokeStyle();
    }

    public void setStrokeStyle(int style) {
        graphics.setStrokeStyle(style);
    }

    public int getClipX() {
        return graphics.getClipX();
    }

    public int getClipY() {
        return graphics.getClipY();
    }

    public int getClipWidth() {
        return graphics.getClipWidth();
    }

    public int getClipHeight() {
        return graphics.getClipHeight();
    }

    public void clipRect(int x, int y, int width, int height) {
        graphics.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * Anchor values are forwarded unchanged, with no check here.
     */
    public void drawString(String str, int x, int y, int anchor) {
        graphics.drawString(str, x, y, anchor);
    }

    public void drawSubstring(String str, int offset, int length, int x, int y, int anchor) {
        graphics.drawSubstring(str, offset, length, x, y, anchor);
    }

    public void drawChar(char character, int x, int y, int anchor) {
        graphics.drawChar(character, x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        graphics.drawChars(data, offset, length, x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        graphics.drawImage(img, x, y, anchor);
    }

    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        graphics.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    public void copyArea(int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
        graphics.copyArea(x_src, y_src, width, height, x_dest, y_dest, anchor);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * The pixel array, offset and scan length reach UIGraphics untouched; this class does no
     * bounds check.
     */
    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        graphics.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
    }

    /**
     * Returns whatever UIGraphics reports for color.
     */
    public int getDisplayColor(int color) {
        return graphics.getDisplayColor(color);
    }
}
