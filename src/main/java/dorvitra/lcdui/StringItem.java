/*
 * Wraps a Form text once, at construction, to the screen width less a 3-pixel margin on each side.
 * It reports its height as lines times default font height and paints each line at x 3, one font
 * height apart.
 */
package dorvitra.lcdui;

import com.motorola.synerj.ui.Colors;
import com.motorola.synerj.ui.UIGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text on a Form, wrapped to the screen width; what Form.append(String) adds.
 */
final class StringItem extends Item {

    private String[] lines;

    StringItem(String label, String text) {
        this.label = label;
        lines = TextWrapper.lines(TextWrapper.wrapText(text, screenWidth - 3 - 3));
    }

    public int getPreferredHeight() {
        // For example, three lines at a 16-pixel font give 48.
        return lines.length * Font.getDefaultFont().getHeight();
    }

    void paint(UIGraphics g, boolean bSelected) {
        int fh = Font.getDefaultFont().getHeight();
        g.setColor(Colors.get(2));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 3, i * fh, Graphics.TOP | Graphics.LEFT);
        }
    }
}
