package dorvitra.lcdui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A list of texts with optional icons in the firmware's list dialog. In an IMPLICIT list the
 * select key gives SELECT_COMMAND.
 */
public class List extends Displayable {

    public static final int EXCLUSIVE = 1;
    public static final int MULTIPLE = 2;
    public static final int IMPLICIT = 3;
    /**
     * The one command select() dispatches for an IMPLICIT list; its label is empty.
     */
    public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

    private int listType;
    private Vector strings = new Vector();
    ListView listView;

    public List(String title, int listType) {
        // Types are the range 1 to 3; anything else is refused.
        if (listType < EXCLUSIVE || listType > IMPLICIT) {
            throw new IllegalArgumentException();
        }
        this.listType = listType;
        view = listView = new ListView(this);
        setTitle(title);
    }

    /**
     * A null image gives a plain text row.
     */
    public int append(String stringPart, Image imagePart) {
        if (stringPart == null) {
            throw new NullPointerException();
        }
        // Adding the row and reading the size under one lock gives each concurrent append its own
        // index.
        synchronized (this) {
            strings.addElement(stringPart);
            listView.append(stringPart, imagePart);
            return strings.size() - 1;
        }
    }

    public synchronized String getString(int elementNum) {
        return (String) strings.elementAt(elementNum);
    }

    /**
     * The focused row, or -1 for an empty list.
     */
    public synchronized int getSelectedIndex() {
        // The view's index means something only while there is at least one row.
        return strings.isEmpty() ? -1 : listView.getCurrentItemIdx();
    }

    /**
     * The list dialog's select (command -1) on a row.
     */
    final void select() {
        boolean empty;
        // Only the emptiness check is locked, so the list is not held while the command handler
        // runs.
        synchronized (this) {
            empty = strings.isEmpty();
        }
        if (listType == IMPLICIT && !empty) {
            Command.dispatch(this, SELECT_COMMAND);
        }
    }
}
