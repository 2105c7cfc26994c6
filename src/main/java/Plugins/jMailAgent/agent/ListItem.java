package Plugins.jMailAgent.agent;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One row of a ListScreen: its text and the id given to addItem. Also serves as the list header,
 * which draws the text as a title bar; a header without text takes no room.
 */
public class ListItem {
    String text;
    int id;

    public ListItem(String text, int id) {
        this.text = text;
        this.id = id;
    }

    /**
     * Row height: the font height plus 2 pixels above and below.
     */
    static int height() {
        // Same font choice as drawText, so the row fits the text it draws.
        return (JAgent.font != null ? JAgent.font.getHeight() : Font.getDefaultFont().getHeight()) + 4;
    }

    /**
     * Draws the row at x, y; a focused row gets the highlight, at least as wide as its text.
     * Returns the y below the row.
     */
    public int paint(Graphics g, int x, int width, boolean focused, int y) {
        int h = height();
        if (focused) {
            // The highlight covers the text plus 2 pixels each side even when the text is wider
            // than the row.
            int textWidth = (JAgent.font != null ? JAgent.font.stringWidth(this.text) : g.getFont().stringWidth(this.text)) + 4;
            g.setColor(0x3060c0);
            g.fillRect(x, y, Math.max(width, textWidth), h);
            g.setColor(0xffffff);
        } else {
            g.setColor(0x000000);
        }
        drawText(g, this.text, x + 2, y + 2);
        return y + h;
    }

    public int headerHeight() {
        // 2 pixels taller than a row, so the text at y + 3 has 3 pixels above and below.
        return this.text == null ? 0 : height() + 2;
    }

    /**
     * Draws the title bar at x, y over width; returns the y below it.
     */
    public int paintHeader(Graphics g, int x, int width, boolean selected, int y) {
        if (this.text == null) {
            return y;
        }
        g.setColor(0x203050);
        g.fillRect(x, y, width, headerHeight());
        g.setColor(0xffffff);
        drawText(g, this.text, x + 2, y + 3);
        return y + headerHeight();
    }

    /**
     * With smiles on, ":)" and ":(" are drawn as small faces.
     */
    static void drawText(Graphics g, String s, int x, int y) {
        // Faces are as tall as the font.
        int h = height() - 4;
        int from = 0;
        // A face needs two characters, so the scan stops before the last one.
        for (int i = 0; ListScreen.smilesEnabled && i + 1 < s.length(); i++) {
            if (s.charAt(i) == ':' && (s.charAt(i + 1) == ')' || s.charAt(i + 1) == '(')) {
                x = drawPlain(g, s.substring(from, i), x, y);
                // The colour is restored after the face so the text after it keeps the row colour.
                int color = g.getColor();
                g.setColor(0xffcc00);
                g.fillArc(x, y, h, h, 0, 360);
                g.setColor(0x000000);
                g.fillRect(x + h / 3, y + h / 3, 1, 1);
                g.fillRect(x + 2 * h / 3, y + h / 3, 1, 1);
                // the mouth bends up for ":)" and down for ":("
                g.drawArc(x + h / 4, y + (s.charAt(i + 1) == ')' ? h / 4 : 2 * h / 3), h / 2, h / 2,
                        s.charAt(i + 1) == ')' ? 200 : 20, 140);
                g.setColor(color);
                // A face takes its diameter plus 1 pixel.
                x += h + 1;
                // Skips the bracket, so ":))" gives one face and a ')'.
                i++;
                from = i + 1;
            }
        }
        // The text after the last face, or all of it when smiles are off.
        drawPlain(g, s.substring(from), x, y);
    }

    private static int drawPlain(Graphics g, String s, int x, int y) {
        // Returns the x after the text, where the next part starts.
        if (JAgent.font != null) {
            JAgent.font.drawString(g, s, x, y);
            return x + JAgent.font.stringWidth(s);
        }
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        return x + g.getFont().stringWidth(s);
    }
}
