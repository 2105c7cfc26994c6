/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.dialog;

import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.PrimaryViewDecorator;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.widget.List;

/** A view showing a list: up and down move the selection, the centre key sends command -1. */
public class ListDialogBase extends PrimaryView {
    private List list;

    public ListDialogBase(PrimaryViewDecorator d) {
        super(d);
    }

    public void setList(List l) {
        list = l;
    }

    public List getList() {
        return list;
    }

    public int getCurrentItemIdx() {
        return list == null ? 0 : list.getCurrentIndex();
    }

    public void setCurrentItem(int idx) {
        list.setCurrentIndex(idx);
        repaint();
    }

    public void onItemsCountChanged() {
        list.setCurrentIndex(list.getCurrentIndex());
        repaint();
    }

    /** The host's list keys; the keyboard listener gets the key afterwards too. */
    public void hostListKey(int key) {
        if (list == null || list.getItemsData() == null) {
            return;
        }
        int n = list.getItemsData().size();
        if (key == -1 && n > 0) {
            list.setCurrentIndex((list.getCurrentIndex() + n - 1) % n);
        } else if (key == -6 && n > 0) {
            list.setCurrentIndex((list.getCurrentIndex() + 1) % n);
        } else if (key == -20) {
            PrimaryDisplay.sendCommand(-1);
        }
        repaint();
    }

    protected void paint(UIGraphics g) {
        if (list != null) {
            g.translate(0, 20);
            list.paint(g, PrimaryDisplay.getWidth(), PrimaryDisplay.getHeight() - 40);
            g.translate(0, -20);
        }
    }
}
