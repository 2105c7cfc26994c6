/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.widget;

import com.motorola.synerj.ui.UIGraphics;

/** One row of a List. */
public abstract class ListItem {
    protected ListItem() {
    }

    public String getText() {
        return "";
    }

    /** Paints the row at (0,0); the host highlights the selected row before. */
    protected void paint(UIGraphics g, int width, int height, boolean selected) {
        g.drawString(getText(), 2, 2, 0);
    }
}
