package Plugins.jMailAgent.agent;

import java.io.InputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font read from a plain text resource. Lines starting with '#' are comments. The line
 * "height N" gives the glyph height; every other line is one glyph: the character's code as four
 * hex digits, its width in pixels, then N hex numbers, one per row from the top, bit 0 being the
 * leftmost pixel. Example: "0021 2 00 01 01 01 01 00 01 00 00 00" is '!'.
 */
public class BitmapFont {
    /**
     * Must be set by a "height" line before any glyph line.
     */
    private int height = 0;
    /**
     * Character -> int[] { width, row0, row1, ... }.
     */
    private Hashtable glyphs = new Hashtable();

    /**
     * Throws when the resource is missing or a line cannot be read as above.
     */
    public BitmapFont(String resourcePath) throws Exception {
        InputStream in = getClass().getResourceAsStream(resourcePath);
        if (in == null) {
            throw new IOException("no font " + resourcePath);
        }
        StringBuffer line = new StringBuffer();
        try {
            int c;
            do {
                c = in.read();
                // End of stream also ends the last line, so a file without a final newline still
                // parses. Each byte is one character, so the file must be single-byte text; trim
                // removes a '\r' before '\n'.
                if (c == '\n' || c == -1) {
                    parseLine(line.toString().trim());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            } while (c != -1);
        } finally {
            in.close();
        }
        if (this.height <= 0 || this.glyphs.isEmpty()) {
            throw new IOException("empty font " + resourcePath);
        }
    }

    private void parseLine(String s) {
        if (s.length() == 0 || s.charAt(0) == '#') {
            return;
        }
        String[] w = split(s);
        if (w[0].equals("height")) {
            this.height = Integer.parseInt(w[1]);
            return;
        }
        // A glyph line has the code, the width and one word per row: with "height 10" that is 12
        // words.
        if (this.height <= 0 || w.length != this.height + 2) {
            throw new IllegalArgumentException("bad glyph line: " + s);
        }
        int[] glyph = new int[this.height + 1];
        // The width is decimal, the code and rows hex.
        glyph[0] = Integer.parseInt(w[1]);
        for (int i = 0; i < this.height; i++) {
            glyph[i + 1] = Integer.parseInt(w[i + 2], 16);
        }
        // A second line for the same code replaces the first.
        this.glyphs.put(new Character((char) Integer.parseInt(w[0], 16)), glyph);
    }

    private static String[] split(String s) {
        Vector v = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            // Only spaces separate words; runs of spaces give no empty words.
            if (i == s.length() || s.charAt(i) == ' ') {
                if (i > start) {
                    v.addElement(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        String[] w = new String[v.size()];
        v.copyInto(w);
        return w;
    }

    /**
     * A character the font lacks is drawn as '?', or left as a gap of half the height.
     */
    private int[] glyph(char ch) {
        int[] glyph = (int[]) this.glyphs.get(new Character(ch));
        // null when '?' is missing too.
        return glyph != null ? glyph : (int[]) this.glyphs.get(new Character('?'));
    }

    public int getHeight() {
        return this.height;
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            int[] glyph = glyph(s.charAt(i));
            w += glyph != null ? glyph[0] : this.height / 2;
        }
        return w;
    }

    /**
     * Draws s in the current colour with its top left corner at x, y.
     */
    public void drawString(Graphics g, String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            int[] glyph = glyph(s.charAt(i));
            if (glyph == null) {
                x += this.height / 2;
                continue;
            }
            for (int row = 0; row < this.height; row++) {
                int bits = glyph[row + 1];
                // Bit 0 is column 0, so row 0x05 sets columns 0 and 2; set bits past the width are
                // drawn too.
                for (int col = 0; bits != 0; col++, bits >>= 1) {
                    if ((bits & 1) != 0) {
                        g.fillRect(x + col, y + row, 1, 1);
                    }
                }
            }
            // The next character starts after the glyph's width, whatever its bits.
            x += glyph[0];
        }
    }
}
