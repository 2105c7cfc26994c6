/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.dialog;

import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.UIGraphics;

/** The firmware's text editor: its owner listens for OK (1) and CANCEL (2). */
public class CharEditorDialog extends PrimaryView {
    public static final int OK = 1;
    public static final int CANCEL = 2;

    private String text;
    private final int maxLength;

    public CharEditorDialog(String title, String text, int maxLength) {
        super(Adjuster.getDecorator(2));
        this.maxLength = maxLength;
        setTitle(title, 2);
        setText(text);
        setSoftkeyCommand("Cancel", CANCEL, 0);
        setSoftkeyCommand("OK", OK, 1);
    }

    public String getText() {
        return text;
    }

    /** Sets the text, cut to the maximum length. */
    public void setText(String s) {
        text = s == null ? "" : s;
        if (maxLength > 0 && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        repaint();
    }

    protected void paint(UIGraphics g) {
        g.setColor(0x000000);
        g.drawRect(4, 24, PrimaryDisplay.getWidth() - 9, PrimaryDisplay.getHeight() - 50);
        NoticeDialog.drawWrapped(g, text + "|", 8, 28, PrimaryDisplay.getWidth() - 16);
    }
}
