package dorvitra.lcdui;

import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.Colors;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.UIKeyboardListener;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The view of a Form. The layout (where each item starts) is worked out from the items at every
 * paint and key, so changes show without further bookkeeping. Up and down go to the focused
 * item's traverse first, then move the focus; select edits a TextField or picks in a ChoiceGroup.
 * Item methods are called without this view's monitor.
 */
final class FormView extends PrimaryView implements UICommandListener, UIKeyboardListener {

    private Form form;
    /**
     * May exceed the last index. onKeyDown clamps it, and onKeyShortPress checks it.
     */
    private int focus;
    /**
     * Form y shown at the top of the view.
     */
    private int scroll;

    FormView(Form form) {
        super(Adjuster.getDecorator(2));
        this.form = form;
        setCommandListener(this);
        setKeyboardListener(this);
    }

    /**
     * Called when an item changed: labels and heights are taken again at the next paint.
     */
    void refresh() {
        repaint();
    }

    private Item[] items() {
        // Taken under the Vector's lock, so the size and the copy agree while Form.append adds
        // elements.
        synchronized (form.items) {
            Item[] items = new Item[form.items.size()];
            form.items.copyInto(items);
            return items;
        }
    }

    /**
     * Form y of each item's label, and at the end the form height; 3 pixels below each item.
     */
    private static int[] layout(Item[] items) {
        int fh = Font.getDefaultFont().getHeight();
        // One slot more than there are items, to hold the total form height.
        int[] tops = new int[items.length + 1];
        int y = 0;
        for (int i = 0; i < items.length; i++) {
            tops[i] = y;
            String label = items[i].getWrappedLabel();
            if (label != null) {
                y += TextWrapper.lines(label).length * fh;
            }
            // A negative preferred height counts as 0. For example, a two-line label at fh 16 with
            // an item of 22 gives 32 + 22 + 3 = 57 to the next top.
            y += Math.max(0, items[i].getPreferredHeight()) + 3;
        }
        tops[items.length] = y;
        return tops;
    }

    /**
     * Between the title bar and the softkey bar, both as high as the status area.
     */
    private static int viewHeight() {
        // For example, a display 220 high with a 20 pixel status area gives 220 - 40 = 180.
        return PrimaryDisplay.getHeight() - 2 * PrimaryDisplay.getStatusAreaHeight();
    }

    protected void paint(UIGraphics g) {
        Item[] items = items();
        int[] tops = layout(items);
        int focused, y0;
        synchronized (this) {
            focused = focus;
            // The screen y of form y 0, read together with focus so both match one state.
            y0 = PrimaryDisplay.getStatusAreaHeight() - scroll;
        }
        Font font = Font.getDefaultFont();
        int top = PrimaryDisplay.getStatusAreaHeight();
        g.clipRect(0, top, PrimaryDisplay.getWidth(), viewHeight());
        g.setFont(font);
        for (int i = 0; i < items.length; i++) {
            int y = y0 + tops[i];
            // Skips items that lie wholly above or below the view.
            if (y0 + tops[i + 1] < top || y > top + viewHeight()) {
                continue;
            }
            String label = items[i].getWrappedLabel();
            if (label != null) {
                String[] lines = TextWrapper.lines(label);
                g.setColor(Colors.get(i == focused ? 31 : 2));
                for (int j = 0; j < lines.length; j++) {
                    g.drawString(lines[j], 3, y, Graphics.TOP | Graphics.LEFT);
                    y += font.getHeight();
                }
            }
            // The item paints from its own y 0, just below its label.
            g.translate(0, y);
            items[i].paint(g, i == focused);
            g.translate(0, -y);
        }
    }

    public void onCommand(int commandId) {
        Command.dispatch(form, commandId);
    }

    /**
     * Up and down: inside the item, else to the next item, else scroll the rest of a long form.
     */
    public void onKeyDown(int key) {
        // -1 is up and -6 is down, the same codes that Canvas.getGameAction maps.
        if (key != -1 && key != -6) {
            return;
        }
        Item[] items = items();
        if (items.length == 0) {
            return;
        }
        int current;
        synchronized (this) {
            // Clamped here because focus may point past the last item.
            focus = Math.min(focus, items.length - 1);
            current = focus;
        }
        // Called without this view's monitor, so the item may take its own lock and repaint.
        if (!items[current].traverse(key == -1 ? Canvas.UP : Canvas.DOWN)) {
            int[] tops = layout(items);
            int fh = Font.getDefaultFont().getHeight();
            synchronized (this) {
                int old = focus;
                if (key == -1) {
                    if (focus > 0) {
                        focus--;
                    } else {
                        // On the first item, up scrolls back one line at a time until the form top
                        // shows.
                        scroll = Math.max(0, scroll - fh);
                    }
                } else {
                    if (focus < items.length - 1) {
                        focus++;
                    } else if (tops[items.length] - scroll > viewHeight()) {
                        scroll += fh;
                    }
                }
                // Bring a newly focused item in: its bottom, then its top, which wins for a tall
                // item.
                if (focus != old && tops[focus + 1] - scroll > viewHeight()) {
                    scroll = tops[focus + 1] - viewHeight();
                }
                if (focus != old && tops[focus] < scroll) {
                    scroll = tops[focus];
                }
            }
        }
        repaint();
    }

    public void onKeyRepeated(int key) {
        // Held keys move the focus as repeated presses do.
        onKeyDown(key);
    }

    public void onKeyShortPress(int key) {
        // -20 is the select key, the same code that getGameAction maps to FIRE.
        if (key != -20) {
            return;
        }
        Item[] items = items();
        Item item;
        synchronized (this) {
            // Returns for an empty form or a focus past the last item.
            if (focus >= items.length) {
                return;
            }
            item = items[focus];
        }
        // Only TextField and ChoiceGroup react to select; other items ignore it.
        if (item instanceof TextField) {
            ((TextField) item).edit();
        } else if (item instanceof ChoiceGroup) {
            ((ChoiceGroup) item).select();
        }
    }

    public void onKeyReleased(int key) {
    }

    public void onKeyLongPress(int key) {
    }
}
