package Plugins.Jimm;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text made of text and image pieces, shown in the order they were added and wrapped at word
 * ends; '\n' in a text starts a new line. Up and down scroll by a line.
 */
public class TextCanvas extends FormItem {

    Vector pieces = new Vector();
    private Font font = Font.getDefaultFont();
    private int firstLine = 0;
    private boolean more = false;

    /**
     * lineGap is added to the height of every line the text is on and indent is where lines that
     * start in it begin; flags is kept with the piece, no caller gives it a meaning.
     */
    public void addText(String text, int lineGap, int flags, int indent) {
        synchronized (this) {
            // paintItem reads a piece as { text, image, { lineGap, flags, indent } }.
            pieces.addElement(new Object[] { text, null, new int[] { lineGap, flags, indent } });
        }
        repaint();
    }

    // An image without its picture is shown as its text
    public void addImage(Image img, String altText, int indent) {
        synchronized (this) {
            // Image pieces add no gap to their line.
            pieces.addElement(new Object[] { altText, img, new int[] { 0, 0, indent } });
        }
        repaint();
    }

    void itemKey(int keyCode) {
        int action = getGameAction(keyCode);
        synchronized (this) {
            if (action == UP && firstLine > 0) {
                firstLine--;
            } else if (action == DOWN && more) {
                firstLine++;
            } else {
                // 0 marks a key this item did not use: UP on the first line, DOWN with nothing
                // below, or any other key.
                action = 0;
            }
        }
        if (action == 0) {
            super.itemKey(keyCode);
        } else {
            repaint();
        }
    }

    /**
     * Lays the pieces out in lines of words and images from the top; only lines from firstLine on
     * are drawn.
     */
    protected synchronized void paintItem(Graphics g) {
        int w = getWidth() - 2;
        Vector line = new Vector();
        // x is -1 while the current line holds nothing yet.
        int x = -1;
        int lineH = font.getHeight();
        int y = 2;
        int n = 0;
        // Worked out again on every paint; DOWN uses the value from the last paint.
        more = false;
        g.setFont(font);
        g.setColor(0x000000);
        for (int p = 0; p < pieces.size(); p++) {
            Object[] piece = (Object[]) pieces.elementAt(p);
            String s = (String) piece[0];
            Image img = (Image) piece[1];
            int[] ints = (int[]) piece[2];
            // Words keep the space in front of them, so joining them gives the text back.
            Vector words = new Vector();
            if (img != null) {
                words.addElement(img);
            } else {
                int start = 0;
                for (int i = 1; i <= s.length(); i++) {
                    // A word ends before a space or '\n' and after a '\n', so "a b\nc" gives "a",
                    // " b", "\n", "c". An empty text gives no words.
                    if (i == s.length() || s.charAt(i) == ' ' || s.charAt(i) == '\n' || s.charAt(i - 1) == '\n') {
                        words.addElement(s.substring(start, i));
                        start = i;
                    }
                }
            }
            for (int k = 0; k < words.size(); k++) {
                Object word = words.elementAt(k);
                int ww = word instanceof Image ? ((Image) word).getWidth() : font.stringWidth((String) word);
                // An image never equals the string, so only a text '\n' forces a line end.
                boolean newLine = word.equals("\n");
                // A word that does not fit starts a new line only if the line already holds
                // something, so a word wider than the item stays whole on its own line.
                if (newLine || (x >= 0 && x + ww > w)) {
                    // Lines above firstLine are still laid out, only not drawn, so the line count
                    // matches the scroll position.
                    if (n++ >= firstLine) {
                        // The first line that does not fit ends painting and tells itemKey that
                        // DOWN can scroll.
                        if (y + lineH > getHeight()) {
                            more = true;
                            return;
                        }
                        drawLine(g, line, y, lineH);
                        y += lineH;
                    }
                    line.removeAllElements();
                    x = -1;
                    lineH = font.getHeight();
                }
                if (newLine) {
                    continue;
                }
                // A line starts at the indent of the piece its first word comes from, without that
                // word's leading space.
                if (x < 0) {
                    x = ints[2];
                    if (word instanceof String) {
                        word = ((String) word).trim();
                        ww = font.stringWidth((String) word);
                    }
                }
                line.addElement(new Object[] { word, new int[] { x } });
                x += ww;
                // A line is as tall as its tallest word or image plus the gap of that item's
                // piece.
                lineH = Math.max(lineH, (word instanceof Image ? ((Image) word).getHeight() : font.getHeight()) + ints[0]);
            }
        }
        if (x >= 0 && n >= firstLine) {
            drawLine(g, line, y, lineH);
        }
    }

    private void drawLine(Graphics g, Vector line, int y, int lineH) {
        for (int i = 0; i < line.size(); i++) {
            Object[] o = (Object[]) line.elementAt(i);
            int x = ((int[]) o[1])[0];
            if (o[0] instanceof Image) {
                // Images and text share the bottom of the line, so a tall image pushes the text
                // down to its foot.
                g.drawImage((Image) o[0], x, y + lineH, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString((String) o[0], x, y + lineH - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
