/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.widget;

import com.motorola.synerj.ui.UIGraphics;

/** A list widget: items, a selected index, painting one row per item. */
public class List {
    private ListItemsData data;
    private int current;
    private int top;

    public List(ListAdjustments adj, ListItemsData data, int flags) {
        this.data = data;
    }

    public ListItemsData getItemsData() {
        return data;
    }

    public void setItemsData(ListItemsData data) {
        this.data = data;
        current = 0;
    }

    public Object getCurrentItem() {
        return data == null || current >= data.size() ? null : data.at(current);
    }

    public int getCurrentIndex() {
        return current;
    }

    /** Selects index i, kept in range. */
    public void setCurrentIndex(int i) {
        int n = data == null ? 0 : data.size();
        current = Math.max(0, Math.min(i, n - 1));
    }

    /** Paints the rows that fit in height, keeping the selected one visible. */
    public void paint(UIGraphics g, int width, int height) {
        if (data == null) {
            return;
        }
        int rowH = g.getFont().getHeight() + 4;
        int rows = Math.max(1, height / rowH);
        if (current < top) {
            top = current;
        } else if (current >= top + rows) {
            top = current - rows + 1;
        }
        for (int i = top; i < data.size() && i < top + rows; i++) {
            int y = (i - top) * rowH;
            boolean sel = i == current;
            g.setColor(sel ? 0x3060C0 : 0xFFFFFF);
            g.fillRect(0, y, width, rowH);
            g.setColor(sel ? 0xFFFFFF : 0x000000);
            g.translate(0, y);
            ((ListItem) data.at(i)).paint(g, width, rowH, sel);
            g.translate(0, -y);
        }
    }
}
