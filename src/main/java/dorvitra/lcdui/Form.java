/*
 * Keeps the form's items in order in a Vector that FormView copies at each paint and key.
 * Appending claims the item for this form and asks the view to repaint.
 */
package dorvitra.lcdui;

import java.util.Vector;

/**
 * Items shown top to bottom in formView, each under its label.
 */
public class Form extends Displayable {

    Vector items = new Vector();
    FormView formView;

    public Form(String title) {
        view = formView = new FormView(this);
        setTitle(title);
    }

    /**
     * An item belongs to one form only.
     */
    public int append(Item item) {
        int index;
        synchronized (this) {
            // Appending an item twice, even to the same form, throws and leaves the list
            // unchanged.
            if (item.owner != null) {
                throw new IllegalStateException();
            }
            item.owner = this;
            items.addElement(item);
            index = items.size() - 1;
        }
        // Asked for after the monitor is released.
        formView.refresh();
        return index;
    }

    public int append(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        // The text becomes a StringItem without a label.
        return append(new StringItem(null, str));
    }

    public Item get(int itemNum) {
        return (Item) items.elementAt(itemNum);
    }
}
