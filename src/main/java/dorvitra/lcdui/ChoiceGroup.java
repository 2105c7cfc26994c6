/*
 * Keeps each element in three Vectors (strings, images and flags) that always grow together under
 * this object's monitor, so index i names the same element in all three. Changes are made under
 * the monitor and the repaint is asked for after it is released. FormView drives the item: it
 * sizes it with getPreferredHeight, draws it with paint, and sends up/down to traverse and the
 * select key to select. For POPUP, select opens a List on the owner form's display, and the choice
 * comes back through setSelectedIndex.
 */
package dorvitra.lcdui;

import com.motorola.synerj.ui.Colors;
import com.motorola.synerj.ui.UIGraphics;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Choices on a Form. EXCLUSIVE and MULTIPLE show every row with a mark and move between rows
 * with up and down; POPUP shows the selected text and picks from a list on select. EXCLUSIVE and
 * POPUP always have one element selected once not empty, the first by default.
 */
public class ChoiceGroup extends Item {

    public static final int EXCLUSIVE = 1;
    public static final int MULTIPLE = 2;
    public static final int POPUP = 4;

    private int choiceType;
    private Vector strings = new Vector();
    private Vector images = new Vector();
    /**
     * Boolean per element.
     */
    private Vector flags = new Vector();
    /**
     * The row up and down move to, in EXCLUSIVE and MULTIPLE.
     */
    private int focusRow;

    public ChoiceGroup(String label, int choiceType) {
        // Starts empty; the no-argument path goes through the same checks as the full constructor.
        this(label, choiceType, new String[0], null);
    }

    public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
        if (choiceType != EXCLUSIVE && choiceType != MULTIPLE && choiceType != POPUP) {
            throw new IllegalArgumentException();
        }
        this.label = label;
        this.choiceType = choiceType;
        // When imageElements is given it must be at least as long as stringElements. A null string
        // throws from append after the earlier elements have already been added.
        for (int i = 0; i < stringElements.length; i++) {
            append(stringElements[i], imageElements == null ? null : imageElements[i]);
        }
    }

    public int append(String stringPart, Image imagePart) {
        if (stringPart == null) {
            throw new NullPointerException();
        }
        int index;
        synchronized (this) {
            strings.addElement(stringPart);
            images.addElement(imagePart);
            // Only the first element of a non-MULTIPLE group starts selected: appending "a" then
            // "b" to an EXCLUSIVE group gives flags TRUE, FALSE.
            flags.addElement(choiceType != MULTIPLE && strings.size() == 1 ? Boolean.TRUE : Boolean.FALSE);
            index = strings.size() - 1;
        }
        // Asked for outside the monitor, as after every change here.
        repaint();
        return index;
    }

    /**
     * In EXCLUSIVE and POPUP selecting one element deselects the others, and false is ignored.
     */
    public void setSelectedIndex(int elementNum, boolean selected) {
        synchronized (this) {
            // Throws for an index out of range before anything changes.
            flags.elementAt(elementNum);
            // MULTIPLE sets or clears just this flag and leaves the others alone.
            if (choiceType == MULTIPLE) {
                flags.setElementAt(selected ? Boolean.TRUE : Boolean.FALSE, elementNum);
            } else if (selected) {
                // Rewrites every flag, so selecting element 2 of 3 gives FALSE, FALSE, TRUE.
                for (int i = 0; i < flags.size(); i++) {
                    flags.setElementAt(i == elementNum ? Boolean.TRUE : Boolean.FALSE, i);
                }
            }
        }
        repaint();
    }

    public synchronized boolean isSelected(int elementNum) {
        // An index out of range throws from Vector.elementAt.
        return ((Boolean) flags.elementAt(elementNum)).booleanValue();
    }

    /**
     * The selected element; -1 when empty and always for MULTIPLE.
     */
    public synchronized int getSelectedIndex() {
        // Returns the first TRUE flag; for example, flags FALSE, TRUE gives 1.
        if (choiceType != MULTIPLE) {
            for (int i = 0; i < flags.size(); i++) {
                if (((Boolean) flags.elementAt(i)).booleanValue()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int rowHeight(Image image) {
        // The taller of the font and the image, plus 2 pixels: a 16 pixel font with a 20 pixel
        // image gives 22, and without the image 18.
        int h = Font.getDefaultFont().getHeight();
        return (image != null && image.getHeight() > h ? image.getHeight() : h) + 2;
    }

    public synchronized int getPreferredHeight() {
        if (choiceType == POPUP) {
            // One framed line: paint draws the frame fh + 3 high with the text 2 pixels down.
            return Font.getDefaultFont().getHeight() + 6;
        }
        // The sum of the row heights, the same rows paint steps through; an empty group gives 0.
        int h = 0;
        for (int i = 0; i < images.size(); i++) {
            h += rowHeight((Image) images.elementAt(i));
        }
        return h;
    }

    /**
     * False hands the key back to FormView, which moves the focus to another item. POPUP never
     * keeps the key, and neither does a move past either end: with 3 rows and focusRow 2, DOWN
     * returns false.
     */
    boolean traverse(int dir) {
        synchronized (this) {
            if (choiceType == POPUP) {
                return false;
            }
            if (dir == Canvas.UP && focusRow > 0) {
                focusRow--;
            } else if (dir == Canvas.DOWN && focusRow < strings.size() - 1) {
                focusRow++;
            } else {
                return false;
            }
        }
        repaint();
        return true;
    }

    /**
     * The select key on this item.
     */
    final void select() {
        if (choiceType == POPUP) {
            choose();
            return;
        }
        int row;
        boolean wasSelected;
        synchronized (this) {
            if (strings.isEmpty()) {
                return;
            }
            // The row and its flag are read under one lock; setSelectedIndex takes the monitor
            // again itself.
            row = focusRow;
            wasSelected = isSelected(row);
        }
        // MULTIPLE toggles the row; EXCLUSIVE only selects it, since a false would be ignored
        // anyway.
        setSelectedIndex(row, choiceType == MULTIPLE ? !wasSelected : true);
    }

    /**
     * Shows the elements as a list over the form; picking one selects it, both that and back
     * return to the form.
     */
    private void choose() {
        final Form form = owner;
        final Display display = form == null ? null : form.display;
        // Nothing opens unless the item is on a form that has a display.
        if (display == null) {
            return;
        }
        final List list = new List(label == null ? "" : label, List.IMPLICIT);
        synchronized (this) {
            for (int i = 0; i < strings.size(); i++) {
                list.append((String) strings.elementAt(i), (Image) images.elementAt(i));
            }
        }
        // The list's current item is moved only for a selection past the first element.
        if (getSelectedIndex() > 0) {
            list.listView.setCurrentItem(getSelectedIndex());
        }
        list.addCommand(new Command("Назад", Command.BACK, 1));
        list.setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable d) {
                // Only the list's implicit select picks an element; the back command just returns
                // to the form.
                if (c == List.SELECT_COMMAND) {
                    setSelectedIndex(list.getSelectedIndex(), true);
                }
                display.setCurrent(form);
            }
        });
        display.setCurrent(list);
    }

    void paint(UIGraphics g, boolean bSelected) {
        Font font = Font.getDefaultFont();
        int fh = font.getHeight();
        if (choiceType == POPUP) {
            // Inset 3 pixels on each side, with the arrow triangle drawn between 14 and 4 pixels
            // from the right end.
            int w = screenWidth - 3 - 3;
            int index = getSelectedIndex();
            g.setColor(Colors.get(bSelected ? 31 : 30));
            g.drawRect(3, 0, w - 1, fh + 3);
            g.fillTriangle(3 + w - 14, 6, 3 + w - 4, 6, 3 + w - 9, fh - 2);
            g.setColor(Colors.get(2));
            // -1 only when the group is empty, so the frame is then drawn without text.
            if (index != -1) {
                g.drawString((String) strings.elementAt(index), 6, 2, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        int y = 0;
        synchronized (this) {
            for (int i = 0; i < strings.size(); i++) {
                Image image = (Image) images.elementAt(i);
                int h = rowHeight(image);
                int x = 3;
                // The focus frame shows only while the form has this item focused.
                if (bSelected && i == focusRow) {
                    g.setColor(Colors.get(31));
                    g.drawRect(1, y, screenWidth - 3, h - 1);
                }
                g.setColor(Colors.get(2));
                // The mark is centred in its row: with fh 16 and no image the row is 18 and the
                // mark 10, so it starts 4 pixels down.
                int mark = fh - 6;
                if (choiceType == EXCLUSIVE) {
                    g.drawArc(x, y + (h - mark) / 2, mark, mark, 0, 360);
                    if (isSelected(i)) {
                        g.fillArc(x + 2, y + (h - mark) / 2 + 2, mark - 4, mark - 4, 0, 360);
                    }
                } else {
                    g.drawRect(x, y + (h - mark) / 2, mark, mark);
                    if (isSelected(i)) {
                        g.fillRect(x + 2, y + (h - mark) / 2 + 2, mark - 3, mark - 3);
                    }
                }
                // The text follows the mark after a 4 pixel gap, and follows the image, if any,
                // after 2 more pixels.
                x += mark + 4;
                if (image != null) {
                    g.drawImage(image, x, y + h / 2, Graphics.VCENTER | Graphics.LEFT);
                    x += image.getWidth() + 2;
                }
                g.drawString((String) strings.elementAt(i), x, y + (h - fh) / 2, Graphics.TOP | Graphics.LEFT);
                // Advancing by rowHeight keeps the drawn height equal to getPreferredHeight.
                y += h;
            }
        }
    }
}
