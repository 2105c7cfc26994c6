/*
 * Keeps entries in a Vector in sort order, finding each new entry's slot by a scan from the end
 * with entrySource.compareEntries. A lock counter holds back repaints while several changes are
 * made. paintItem draws a caption row with the icon and info text, then as many rows as fit,
 * moving top so the cursor stays visible. itemKey moves the cursor, with optional wrap-around, and
 * reports cursor moves and FIRE to the FormListener; any other key goes on to FormItem.
 */
package Plugins.Jimm;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of entries under an info line with an icon. Entries are kept in the order of
 * entrySource.compareEntries and drawn as entrySource.fillItem fills them; up and down move the
 * cursor.
 */
public class ListForm extends FormItem {

    /**
     * paintItem calls fillItem on this for every visible row without a null check, so it must be
     * set once entries exist; add only skips sorting when it is null.
     */
    public SortOrder entrySource;

    // All entries are shown at one level, in display order
    Vector entries = new Vector();
    String info = "";
    private int selected = 0;
    // First row on screen
    private int top = 0;
    private ImageSet imageSet = new ImageSet();
    private Image icon;
    private int itemIndent = 0;
    private int textOffset = 0;
    private boolean circular = true;
    private int locks = 0;
    /**
     * Used for the caption and given as the default font of each row before fillItem runs.
     */
    private Font font = Font.getDefaultFont();

    public ListForm() {
    }

    public synchronized void setImageSet(ImageSet s) {
        imageSet = s;
    }

    public synchronized void setItemIndent(int px) {
        itemIndent = px;
    }

    // Text top relative to the middle of its row
    public synchronized void setTextOffset(int px) {
        textOffset = px;
    }

    /**
     * The taller of a text line and a tile, plus 2; a 16 px font with 20 px tiles gives 22 px
     * rows.
     */
    public synchronized int getItemHeight() {
        return Math.max(font.getHeight(), imageSet.width) + 2;
    }

    public synchronized void setIcon(Image img) {
        icon = img;
    }

    public synchronized void setCircular(boolean wrap) {
        circular = wrap;
    }

    public Font getFont() {
        return font;
    }

    // Changes between lock and unlock are not shown until unlock.
    public synchronized void lock() {
        locks++;
    }

    /**
     * Each unlock must match one lock; while the counter stays above zero, update never repaints.
     */
    public void unlock() {
        synchronized (this) {
            locks--;
        }
        // Repaints only once the last lock is released.
        update();
    }

    /**
     * The counter is read under the monitor, but repaint is called outside it.
     */
    private void update() {
        synchronized (this) {
            if (locks > 0) {
                return;
            }
        }
        repaint();
    }

    public void clear() {
        synchronized (this) {
            entries.removeAllElements();
            // Resetting the cursor and the first row keeps getSelected from indexing past the
            // emptied list.
            selected = 0;
            top = 0;
        }
        update();
    }

    /**
     * The entry goes after every entry that does not sort after it. The only caller adds top-level
     * entries (parent null).
     */
    public ListEntry add(ListEntry parent, Object value) {
        ListEntry e = new ListEntry();
        e.value = value;
        synchronized (this) {
            int i = entries.size();
            if (entrySource != null) {
                // Stops at the first entry that does not compare greater, so equal entries keep
                // their insertion order: with entries sorting as 1, 3, 5, adding another 3 stops
                // below the 5 and goes in after the existing 3.
                while (i > 0 && entrySource.compareEntries((ListEntry) entries.elementAt(i - 1), e) > 0) {
                    i--;
                }
            }
            entries.insertElementAt(e, i);
        }
        update();
        return e;
    }

    /**
     * Puts the cursor on the entry; null puts it on the first.
     */
    public void select(ListEntry e) {
        synchronized (this) {
            // An entry that is not in the list gives indexOf -1, which max turns into 0, the first
            // entry.
            selected = e == null ? 0 : Math.max(0, entries.indexOf(e));
            // Here top only moves up; paintItem moves it down when the cursor lies below the
            // visible rows.
            top = Math.min(top, selected);
        }
        update();
    }

    // null for an empty list
    public synchronized ListEntry getSelected() {
        if (entries.isEmpty()) {
            return null;
        }
        return (ListEntry) entries.elementAt(selected);
    }

    public void setInfo(String s) {
        synchronized (this) {
            info = s;
        }
        update();
    }

    void itemKey(int keyCode) {
        int action = getGameAction(keyCode);
        FormListener l = getFormListener();
        if (action == UP || action == DOWN) {
            boolean moved;
            synchronized (this) {
                int n = entries.size();
                // With 4 entries and the cursor on 3, DOWN gives 4, which wrap-around turns into
                // 0; without wrap-around, 4 fails the range check and the cursor stays.
                int i = selected + (action == UP ? -1 : 1);
                if (circular && n > 0) {
                    i = (i + n) % n;
                }
                // On an empty list i is -1 or 1, never in range, so nothing moves and no listener
                // is called.
                moved = i >= 0 && i < n && i != selected;
                if (moved) {
                    selected = i;
                }
            }
            if (moved) {
                update();
                // The listener is called outside the monitor, and only after an actual move.
                if (l != null) {
                    l.selectionChanged(this);
                }
            }
        } else if (action == FIRE) {
            if (l != null) {
                l.itemActivated(this);
            }
        } else {
            // FormItem.itemKey passes the key to the form listener with type 0.
            super.itemKey(keyCode);
        }
    }

    private int captionHeight() {
        // The caption is the taller of the font and the icon, plus 4; a 16 px font with a 20 px
        // icon gives 24.
        return Math.max(font.getHeight(), icon == null ? 0 : icon.getHeight()) + 4;
    }

    protected synchronized void paintItem(Graphics g) {
        int w = getWidth();
        int ch = captionHeight();
        g.setFont(font);
        g.setColor(0x000000);
        int x = 2;
        if (icon != null) {
            g.drawImage(icon, x, ch / 2, Graphics.LEFT | Graphics.VCENTER);
            x += icon.getWidth() + 2;
        }
        g.drawString(info, x, (ch - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        g.drawLine(0, ch - 1, w, ch - 1);

        int h = getItemHeight();
        // At least one row, even on a screen shorter than one row; with a height of 200, a caption
        // of 24 and 22 px rows, 8 rows fit.
        int rows = Math.max(1, (getHeight() - ch) / h);
        // Keep the cursor on screen
        if (selected < top) {
            top = selected;
        } else if (selected >= top + rows) {
            // With the cursor on 10, top 0 and 8 rows, top becomes 3, so rows 3 to 10 are shown.
            top = selected - rows + 1;
        }
        // One holder serves every row, so its fields are reset before each fillItem call to keep
        // values from the previous row out.
        ItemHolder item = new ItemHolder();
        for (int i = top; i < entries.size() && i < top + rows; i++) {
            int y = ch + (i - top) * h;
            if (i == selected) {
                g.setColor(0xC0D0F0);
                g.fillRect(0, y, w, h);
            }
            item.text = "";
            item.image = null;
            item.font = font;
            item.color = 0x000000;
            entrySource.fillItem((ListEntry) entries.elementAt(i), item);
            x = itemIndent;
            if (item.image != null) {
                g.drawImage(item.image, x, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
                x += item.image.getWidth() + 2;
            }
            g.setFont(item.font);
            g.setColor(item.color);
            // The text's top edge sits at the row middle plus textOffset, so an offset of 0 starts
            // the text at mid-row and a negative offset lifts it.
            g.drawString(item.text, x, y + h / 2 + textOffset, Graphics.TOP | Graphics.LEFT);
        }
    }
}
