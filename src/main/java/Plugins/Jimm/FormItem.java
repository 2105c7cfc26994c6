package Plugins.Jimm;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import dorvitra.lcdui.Canvas;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Display;
import dorvitra.lcdui.Displayable;

/**
 * Base of the app's screens. The caller places each command: LEFT_BUTTON and RIGHT_BUTTON on the
 * soft keys, MENU_ITEM in a popup that the left soft key opens while it has entries. The soft
 * keys carry commands of their own, typed so that the display puts them on the asked key, and
 * the command listener gets the command that was added.
 */
public abstract class FormItem extends Canvas {

    public static final int LEFT_BUTTON = 0;
    public static final int RIGHT_BUTTON = 1;
    public static final int MENU_ITEM = 2;

    // Set by the smile menu before it gets its commands; no screen behaves differently for it.
    public static boolean menuMode = false;

    private Command[] buttons = new Command[2];
    private Command[] keys = new Command[2];
    private Vector menuItems = new Vector();
    // Popup cursor, -1 while the popup is closed
    private int menuSelected = -1;
    private CommandListener listener;
    private FormListener formListener;

    protected FormItem() {
        // Only the key commands reach this listener. Anything other than the left key command
        // counts as the right key.
        super.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                buttonPressed(c == keys[LEFT_BUTTON] ? LEFT_BUTTON : RIGHT_BUTTON);
            }
        });
    }

    public void addCommand(Command c, int place) {
        Command old, key;
        synchronized (this) {
            if (place == MENU_ITEM) {
                // Popup entries keep the order they were added in. Adding an entry a second time
                // does nothing.
                if (!menuItems.contains(c)) {
                    menuItems.addElement(c);
                }
                return;
            }
            old = keys[place];
            buttons[place] = c;
            // BACK goes to a free left soft key first and OK to a free right one.
            keys[place] = key = new Command(c.getLabel(), place == LEFT_BUTTON ? Command.BACK : Command.OK, 0);
        }
        super.removeCommand(old);
        super.addCommand(key);
    }

    public void removeCommand(Command c) {
        Command[] old = new Command[2];
        synchronized (this) {
            menuItems.removeElement(c);
            // Removing an entry can leave the cursor past the end; the popup then closes.
            if (menuSelected >= menuItems.size()) {
                menuSelected = -1;
            }
            for (int p = LEFT_BUTTON; p <= RIGHT_BUTTON; p++) {
                // The null check keeps removeCommand(null) from matching empty slots, which hold
                // null.
                if (c != null && buttons[p] == c) {
                    old[p] = keys[p];
                    buttons[p] = null;
                    keys[p] = null;
                }
            }
        }
        super.removeCommand(old[LEFT_BUTTON]);
        super.removeCommand(old[RIGHT_BUTTON]);
    }

    public synchronized void setCommandListener(CommandListener l) {
        listener = l;
    }

    public synchronized void setFormListener(FormListener l) {
        formListener = l;
    }

    synchronized FormListener getFormListener() {
        return formListener;
    }

    public void show(Display d) {
        d.setCurrent(this);
    }

    /**
     * A soft key: the left one opens the popup when it has entries and picks the popup's entry
     * while it is open, the right one closes it. Otherwise the key's command goes to the
     * listener.
     */
    void buttonPressed(int place) {
        Command c;
        CommandListener l;
        synchronized (this) {
            if (menuSelected >= 0) {
                // The right key closes the popup without sending a command.
                c = place == LEFT_BUTTON ? (Command) menuItems.elementAt(menuSelected) : null;
                menuSelected = -1;
            } else if (place == LEFT_BUTTON && !menuItems.isEmpty()) {
                // The first left press only opens the popup on entry 0 and sends nothing.
                menuSelected = 0;
                c = null;
            } else {
                c = buttons[place];
            }
            // The listener is read under the lock but called after it is released.
            l = listener;
        }
        repaint();
        if (c != null && l != null) {
            l.commandAction(c, this);
        }
    }

    /**
     * While the popup is open up and down move in it, fire picks and -8 closes it; otherwise the
     * key goes to the screen.
     */
    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        boolean open;
        synchronized (this) {
            open = menuSelected >= 0;
            if (open && (action == UP || action == DOWN)) {
                int n = menuItems.size();
                // Adding n - 1 steps back without going negative: with n = 3, UP at 0 gives 2. n
                // is at least 1 here, because the popup closes when it empties.
                menuSelected = (menuSelected + (action == UP ? n - 1 : 1)) % n;
            } else if (open && keyCode == -8) {
                menuSelected = -1;
            }
        }
        // open is the state before the key, so a key that closed the popup is not passed on to the
        // screen.
        if (!open) {
            itemKey(keyCode);
        } else if (action == FIRE) {
            buttonPressed(LEFT_BUTTON);
        } else {
            repaint();
        }
    }

    /**
     * Keys of the screen itself; by default all of them go to the form listener.
     */
    void itemKey(int keyCode) {
        FormListener l = getFormListener();
        if (l != null) {
            l.keyPressed(this, keyCode, 0);
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        paintItem(g);
        // The popup is painted after paintItem, so it covers the screen's content.
        synchronized (this) {
            if (menuSelected >= 0) {
                paintMenu(g);
            }
        }
    }

    protected abstract void paintItem(Graphics g);

    // The popup stands on the left soft key, above the bottom of the screen.
    private void paintMenu(Graphics g) {
        Font font = Font.getDefaultFont();
        int rowH = font.getHeight() + 4;
        int w = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            w = Math.max(w, font.stringWidth(((Command) menuItems.elementAt(i)).getLabel()));
        }
        // 6 px of padding on each side, matching the text's x of 6.
        w += 12;
        // For example, 3 entries with a font height of 16 give rowH 20 and y = height - 62.
        int y = getHeight() - menuItems.size() * rowH - 2;
        g.setFont(font);
        g.setColor(0xF0F0F0);
        g.fillRect(0, y - 2, w, getHeight() - y + 2);
        g.setColor(0x000000);
        g.drawRect(0, y - 2, w - 1, getHeight() - y + 1);
        for (int i = 0; i < menuItems.size(); i++, y += rowH) {
            if (i == menuSelected) {
                g.setColor(0x3060C0);
                g.fillRect(2, y, w - 4, rowH);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0x000000);
            }
            g.drawString(((Command) menuItems.elementAt(i)).getLabel(), 6, y + 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
