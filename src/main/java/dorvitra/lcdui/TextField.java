package dorvitra.lcdui;

import com.motorola.synerj.ui.Colors;
import com.motorola.synerj.ui.UIGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line text in a box on a Form; select opens it in the firmware's editor. Constraints are
 * MIDP's: the low 16 bits the kind of input, PASSWORD masks the text.
 */
public class TextField extends Item {

    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int DECIMAL = 5;
    /**
     * A flag above the kind bits, so it combines with a kind: NUMERIC | PASSWORD is 0x10002.
     */
    public static final int PASSWORD = 0x10000;
    public static final int CONSTRAINT_MASK = 0xFFFF;

    private String text = "";
    private int maxSize;
    private int constraints;

    public TextField(String label, String text, int maxSize, int constraints) {
        // The kind in the low 16 bits must be 0 to 5; the bits above are not checked.
        if (maxSize <= 0 || (constraints & CONSTRAINT_MASK) > DECIMAL) {
            throw new IllegalArgumentException();
        }
        this.label = label;
        this.maxSize = maxSize;
        this.constraints = constraints;
        setString(text);
    }

    public synchronized String getString() {
        return text;
    }

    /**
     * null clears; a text longer than the maximum size, or not a number in a NUMERIC or DECIMAL
     * field, is refused.
     */
    public void setString(String text) {
        if (text == null) {
            text = "";
        }
        // The kind check ignores the flags, so NUMERIC | PASSWORD still takes only numbers.
        if (text.length() > maxSize || !isValid(text, constraints & CONSTRAINT_MASK)) {
            throw new IllegalArgumentException();
        }
        synchronized (this) {
            this.text = text;
        }
        // Repaint runs outside the lock.
        repaint();
    }

    /**
     * NUMERIC takes an optional minus and digits; DECIMAL also one point.
     */
    private static boolean isValid(String s, int kind) {
        // Kinds other than NUMERIC and DECIMAL accept any text.
        if (kind != NUMERIC && kind != DECIMAL) {
            return true;
        }
        boolean point = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A minus counts only as the first character, so "-", "." in DECIMAL and "" all pass.
            if (c == '-' && i == 0) {
                continue;
            }
            // Only the first point is taken: "1.2.3" is refused.
            if (c == '.' && kind == DECIMAL && !point) {
                point = true;
                continue;
            }
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * The text as the views show it: one '*' per character for PASSWORD.
     */
    static String shownText(String text, int constraints) {
        if ((constraints & PASSWORD) == 0) {
            return text;
        }
        // One star per character: "abc" shows as "***".
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            stars.append('*');
        }
        return stars.toString();
    }

    /**
     * The editor's text; one the field refuses leaves the old text.
     */
    final void edited(String s) {
        // The editor's text may break the field's rules; a refusal is only logged.
        try {
            setString(s);
        } catch (IllegalArgumentException ex) {
            System.out.println("TextField: refused " + s);
        }
    }

    /**
     * Only while the owning Form is shown.
     */
    final void edit() {
        Form f = owner;
        // Without a shown form there is no display, and no editor opens.
        Display d = f == null ? null : f.display;
        if (d != null) {
            TextEditing.start(d, label, getString(), maxSize, this);
        }
    }

    public int getPreferredHeight() {
        // Font height plus 6, room for the box drawn font height + 3 high.
        return Font.getDefaultFont().getHeight() + 6;
    }

    /**
     * The box, bordered in the highlight colour when focused; text cut to what fits.
     */
    void paint(UIGraphics g, boolean bSelected) {
        Font font = Font.getDefaultFont();
        // The box width: the screen less 3-pixel margins, as in StringItem.
        int w = screenWidth - 3 - 3;
        g.setColor(Colors.get(bSelected ? 31 : 30));
        // drawRect covers width + 1 pixels, so w - 1 keeps the box w wide.
        g.drawRect(3, 0, w - 1, font.getHeight() + 3);
        String s = shownText(getString(), constraints);
        // Cut one character at a time from the end; the masked text, not the real one, is
        // measured.
        while (s.length() > 0 && font.stringWidth(s) > w - 6) {
            s = s.substring(0, s.length() - 1);
        }
        g.setColor(Colors.get(2));
        g.drawString(s, 6, 2, Graphics.TOP | Graphics.LEFT);
    }
}
