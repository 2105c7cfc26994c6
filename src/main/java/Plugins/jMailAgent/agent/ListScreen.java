package Plugins.jMailAgent.agent;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import dorvitra.lcdui.Canvas;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;

/**
 * The plugin's list screen: a header and a column of rows. In mode 0 one row has the focus, up
 * and down move it and fire sends the select command; in any other mode the list is read-only,
 * up and down scroll by a row and left and right by a page. Holding '#' one second locks the
 * screen.
 */
public class ListScreen extends Canvas {
    public static boolean autoRefresh = true;
    static boolean smilesEnabled = false;
    public static Command nextCommand = new Command("Далее", Command.SCREEN, 2);
    public static Command prevCommand = new Command("Предыдущий", Command.SCREEN, 3);

    /**
     * Key code of the lock key, set by initKeys; lockPending is true while it is held.
     */
    static int lockKey = 0;
    static boolean lockPending = false;

    int screenWidth;
    int screenHeight;
    int rowHeight;
    int backgroundColor = 0xffffff;
    int firstVisible = 0;
    int visibleCount = 0;
    int focusIndex = 0;
    int mode = 0;
    boolean busy = false;
    Command command = null;
    CommandListener dispatcher = null;
    Vector items = new Vector();
    ListItem header;

    /**
     * A full-screen list draws the title in its header; otherwise the frame shows it and the
     * header is empty.
     */
    public ListScreen(String title, boolean fullScreen) {
        if (fullScreen) {
            setFullScreenMode(true);
            this.header = new ListItem(title, -1);
        } else {
            setTitle(title);
            this.header = new ListItem(null, -1);
        }
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.rowHeight = ListItem.height();
    }

    public static void setSmilesEnabled(boolean enabled) {
        smilesEnabled = enabled;
    }

    /**
     * The lock key is '#'.
     */
    public static void initKeys() {
        lockKey = 35;
    }

    public void setCommandListener(CommandListener l) {
        // The listener is kept as well because FIRE calls it directly with the select command.
        super.setCommandListener(l);
        this.dispatcher = l;
    }

    public void setSelectCommand(Command c) {
        this.command = c;
        addCommand(c);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void clear() {
        this.items.removeAllElements();
        this.focusIndex = 0;
        this.firstVisible = 0;
        updatePageBounds(false);
        changed();
    }

    public synchronized void addItem(String text, int id) {
        this.items.addElement(new ListItem(text, id));
        updatePageBounds(false);
        changed();
    }

    private void changed() {
        if (autoRefresh && isShown()) {
            repaint();
        }
    }

    public void show() {
        JAgent.display.setCurrent(this);
        synchronized (this) {
            updatePageBounds(true);
        }
        repaint();
    }

    public int getSelectedIndex() {
        return this.focusIndex;
    }

    /**
     * Rows that fit below the header; with setSelection the focused row is brought into view.
     */
    protected void updatePageBounds(boolean setSelection) {
        // Integer division drops a partly visible row: height 320, header 20 and rows of 30 give
        // (320 - 20) / 30 = 10 rows.
        this.visibleCount = (this.screenHeight - this.header.headerHeight()) / this.rowHeight;
        if (setSelection) {
            setFocus(this.focusIndex);
        }
    }

    /**
     * Keeps index within the items and scrolls so that it is visible.
     */
    void setFocus(int index) {
        // The upper bound is applied before the lower one, so an empty list (size - 1 = -1) leaves
        // focusIndex at 0, not -1.
        if (index > this.items.size() - 1) {
            index = this.items.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        this.focusIndex = index;
        if (index < this.firstVisible) {
            this.firstVisible = index;
        } else if (index >= this.firstVisible + this.visibleCount) {
            this.firstVisible = index - this.visibleCount + 1;
        }
    }

    /**
     * Repaints and keeps the light on for LightDevice.durationMillis.
     */
    void afterKey() {
        repaint();
        JAgent.lightDevice.lightUp(LightDevice.durationMillis);
    }

    protected void paint(Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int y = this.header.paintHeader(g, 0, this.screenWidth, false, 0);
        // Locks against clear and addItem so the items cannot change while the rows are drawn.
        synchronized (this) {
            for (int i = this.firstVisible; i < this.items.size() && i < this.firstVisible + this.visibleCount; i++) {
                y = ((ListItem) this.items.elementAt(i)).paint(g, 0, this.screenWidth, i == this.focusIndex && this.mode == 0, y);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // The lock key is checked before busy, so '#' starts the lock even while the screen is
        // busy. The lockKey != 0 test keeps key code 0 from matching before initKeys has run.
        if (keyCode == lockKey && lockKey != 0) {
            lockPending = true;
            // LockTask locks only if lockPending is still true after a second; keyReleased clears
            // it.
            JAgent.getTimer().schedule(new LockTask(1), 1000);
            // Returns so '#' is not also handled as a game action.
            return;
        }
        if (this.busy) {
            return;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                if (this.mode == 0) {
                    setFocus(this.focusIndex - 1);
                } else if (this.firstVisible > 0) {
                    this.firstVisible--;
                }
                break;
            case DOWN:
                if (this.mode == 0) {
                    setFocus(this.focusIndex + 1);
                } else if (this.firstVisible + this.visibleCount < this.items.size()) {
                    this.firstVisible++;
                }
                break;
            case LEFT:
                if (this.mode != 0) {
                    this.firstVisible = Math.max(0, this.firstVisible - this.visibleCount);
                }
                break;
            case RIGHT:
                // A page jump can leave less than a page on screen: 12 items, 5 visible and
                // firstVisible 5 give 10, showing rows 10 and 11.
                if (this.mode != 0 && this.firstVisible + this.visibleCount < this.items.size()) {
                    this.firstVisible += this.visibleCount;
                }
                break;
            case FIRE:
                if (this.command != null && this.dispatcher != null) {
                    this.dispatcher.commandAction(this.command, this);
                }
                break;
        }
        // Runs for every key that gets past the busy check, including keys with no action here.
        afterKey();
    }

    protected void keyReleased(int keyCode) {
        // Releasing any key, not only '#', cancels a pending lock.
        lockPending = false;
    }
}
