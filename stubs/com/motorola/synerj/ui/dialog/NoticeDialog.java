/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.dialog;

import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.UIGraphics;
import javax.microedition.lcdui.Font;

/** A notice: a title and a wrapped text; its owner sets soft keys and a command listener. */
public class NoticeDialog extends PrimaryView {
    private String text;

    public NoticeDialog(String title, String text) {
        super(Adjuster.getDecorator(2));
        setText(title, text);
    }

    public void setText(String title, String text) {
        setTitle(title, 2);
        this.text = text == null ? "" : text;
        repaint();
    }

    public String getText() {
        return text;
    }

    protected void paint(UIGraphics g) {
        g.setColor(0x000000);
        drawWrapped(g, text, 6, 28, PrimaryDisplay.getWidth() - 12);
    }

    /** Draws s wrapped at spaces and line breaks to the width w. */
    static void drawWrapped(UIGraphics g, String s, int x, int y, int w) {
        Font f = g.getFont();
        String[] lines = s.split("\n", -1);
        for (int l = 0; l < lines.length; l++) {
            String rest = lines[l];
            do {
                int n = rest.length();
                while (n > 1 && f.stringWidth(rest.substring(0, n)) > w) {
                    int sp = rest.lastIndexOf(' ', n - 1);
                    n = sp > 0 ? sp : n - 1;
                }
                g.drawString(rest.substring(0, n), x, y, 0);
                y += f.getHeight();
                rest = rest.substring(n).trim();
            } while (rest.length() > 0);
        }
    }
}
