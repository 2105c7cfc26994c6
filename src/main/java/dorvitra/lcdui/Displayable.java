/*
 * Base for screens that hold a platform view and a set of commands split between two softkeys and
 * a menu. addCommand puts each new command on a softkey or in the menu, using isCommandBefore to
 * decide whether it pushes a softkey command into the menu, and mirrors every change onto view.
 * findCommand maps a view command id back to its Command. Display calls attach and detach as the
 * screen becomes or stops being current.
 */
package dorvitra.lcdui;

import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Ticker;

/**
 * A Displayable shows two softkey commands, leftCommand with id 100 and rightCommand with id 101,
 * and keeps the rest in a menu list where the id is the smallest one no menu command holds at the
 * time the command was added (1, 2, ...).
 */
public abstract class Displayable {

    PrimaryView view;
    /**
     * Display that made this screen current; set by attach and cleared by detach.
     */
    Display display;
    private String title;
    /**
     * Softkey commands, each null while its slot is free.
     */
    Command leftCommand, rightCommand;
    /**
     * Menu commands in the order they entered the menu; a command held by this screen is in
     * exactly one of the softkey slots or this list.
     */
    Vector extraCommands = new Vector();
    CommandListener commandListener;
    private boolean shown;
    private Ticker ticker;

    protected Displayable() {
    }

    /**
     * detach and attach set their state before the notify hook runs, so a subclass's hideNotify or
     * showNotify already sees the new isShown value.
     */
    final synchronized void detach() {
        shown = false;
        this.display = null;
        hideNotify();
    }

    final synchronized void attach(Display display) {
        shown = true;
        this.display = display;
        showNotify();
    }

    public synchronized boolean isShown() {
        return shown;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized void setTitle(String s) {
        title = s;

        // A null title is shown as an empty string but kept as null for getTitle.
        view.setTitle(title == null ? "" : title, 2);
    }

    /**
     * Ordering of commands by type (MIDP type codes) and then by priority
     */
    static boolean isCommandBefore(Command c1, Command c2) {
        // For the same type, order is strictly by priority, so with equal priorities neither
        // command comes before the other. Example: c1 BACK and c2 SCREEN gives true through the
        // BACK rule, while c1 SCREEN and c2 BACK falls through to false.
        if (c1.type == c2.type) {
            if (c1.priority < c2.priority) {
                return true;
            } else {
                return false;
            }
        }
        // OK and CANCEL always sort before a command of another type, HELP and STOP always after;
        // the rest depend on c2.
        if (c1.type == Command.OK || c1.type == Command.CANCEL) {
            return true;
        }
        if (c1.type == Command.HELP || c1.type == Command.STOP) {
            return false;
        }
        if (c1.type == Command.ITEM && c2.type != Command.OK) {
            return true;
        }
        if (c1.type == Command.SCREEN && c2.type == Command.HELP) {
            return true;
        }
        if (c1.type == Command.BACK && c2.type != Command.CANCEL) {
            return true;
        }
        if (c1.type == Command.EXIT && c2.type == Command.STOP) {
            return true;
        }

        return false;
    }

    public synchronized void addCommand(Command cmd) {
        if (cmd == null) {
            throw new NullPointerException();
        }

        synchronized (Display.LOCK) {
            // Adding a command this screen already holds, as a softkey or as a menu entry, changes
            // nothing.
            if (leftCommand == cmd || rightCommand == cmd) {
                return;
            }
            for (Enumeration e = extraCommands.elements(); e.hasMoreElements();) {
                if (cmd == e.nextElement()) {
                    return;
                }
            }

            System.out.println("addCommand " + cmd);

            // OK, ITEM, SCREEN and HELP try the right softkey first; all others try the left first.
            boolean bRightFirst = cmd.type == Command.OK || cmd.type == Command.ITEM || cmd.type == Command.SCREEN || cmd.type == Command.HELP;

            if (bRightFirst) {
                if (rightCommand == null) {
                    rightCommand = cmd;
                    rightCommand.id = 101;
                    view.setSoftkeyCommand(rightCommand.label, rightCommand.id, 1);
                } else {
                    if (leftCommand == null) {
                        leftCommand = cmd;
                        leftCommand.id = 100;
                        view.setSoftkeyCommand(leftCommand.label, leftCommand.id, 0);
                    } else {
                        // Both softkeys are taken: if cmd sorts before the right softkey's
                        // command, that command moves into the menu and cmd takes its slot;
                        // otherwise cmd goes into the menu.
                        if (isCommandBefore(cmd, rightCommand)) {
                            extraCommands.addElement(rightCommand);
                            // Menu ids stay apart from 100 and 101 only while there are fewer
                            // than 100 menu commands.
                            rightCommand.id = freeMenuId();
                            view.addMenuCommand(rightCommand.label, rightCommand.id, rightCommand.priority);

                            rightCommand = cmd;
                            rightCommand.id = 101;

                            view.setSoftkeyCommand(rightCommand.label, rightCommand.id, 1);
                        } else {
                            extraCommands.addElement(cmd);
                            cmd.id = freeMenuId();
                            view.addMenuCommand(cmd.label, cmd.id, cmd.priority);
                        }
                    }
                }

            } else {
                if (leftCommand == null) {
                    leftCommand = cmd;
                    leftCommand.id = 100;
                    view.setSoftkeyCommand(leftCommand.label, leftCommand.id, 0);
                } else {
                    if (rightCommand == null) {
                        rightCommand = cmd;
                        rightCommand.id = 101;
                        view.setSoftkeyCommand(rightCommand.label, rightCommand.id, 1);
                    } else {
                        // The same rule applies to the left slot. Example: with EXIT on the left
                        // and SCREEN on the right, adding BACK moves EXIT into the menu with the
                        // first free id and puts BACK on the left softkey as id 100.
                        if (isCommandBefore(cmd, leftCommand)) {
                            extraCommands.addElement(leftCommand);
                            leftCommand.id = freeMenuId();
                            view.addMenuCommand(leftCommand.label, leftCommand.id, leftCommand.priority);

                            leftCommand = cmd;
                            leftCommand.id = 100;
                            view.setSoftkeyCommand(leftCommand.label, leftCommand.id, 0);
                        } else {
                            extraCommands.addElement(cmd);
                            cmd.id = freeMenuId();
                            view.addMenuCommand(cmd.label, cmd.id, cmd.priority);
                        }
                    }
                }
            }
        }
    }

    /**
     * A removed menu command's id is given again only once no menu command holds it.
     */
    private int freeMenuId() {
        // Counts up from 1 and rescans the whole list after every match, so it returns the
        // smallest id no menu command holds. Example: with ids 1, 2 and 4, a hit on 1 moves to 2,
        // a hit on 2 moves to 3, and a full pass finds no 3, so 3 is returned.
        int id = 1;
        for (Enumeration e = extraCommands.elements(); e.hasMoreElements();) {
            if (((Command) e.nextElement()).id == id) {
                id++;
                e = extraCommands.elements();
            }
        }
        return id;
    }

    public synchronized void removeCommand(Command cmd) {
        if (cmd == null) {
            return;
        }

        synchronized (Display.LOCK) {
            System.out.println("removeCommand " + cmd);

            // Removing a softkey command leaves its slot empty; no menu command is moved up to
            // fill it.
            if (cmd == leftCommand) {
                leftCommand = null;
                view.removeCommand(cmd.id);
                return;
            }

            if (cmd == rightCommand) {
                rightCommand = null;
                view.removeCommand(cmd.id);
                return;
            }

            // A command this screen does not hold is ignored, as null is above.
            if (extraCommands.removeElement(cmd)) {
                view.removeCommand(cmd.id);
            }
        }
    }

    /**
     * Number of filled softkey slots plus the number of menu entries.
     */
    final synchronized int countCommands() {
        int r = 0;
        if (leftCommand != null) {
            r++;
        }
        if (rightCommand != null) {
            r++;
        }
        return r + extraCommands.size();
    }

    /**
     * Maps an id reported by the view back to a command: 100 and 101 match the softkeys, and ids
     * handed out by freeMenuId match menu entries. Returns null when nothing matches.
     */
    final synchronized Command findCommand(int cmdID) {
        if (leftCommand != null && leftCommand.id == cmdID) {
            return leftCommand;
        }
        if (rightCommand != null && rightCommand.id == cmdID) {
            return rightCommand;
        }
        for (Enumeration e = extraCommands.elements(); e.hasMoreElements();) {
            Command c;
            if ((c = (Command) e.nextElement()).id == cmdID) {
                return c;
            }
        }

        return null;
    }

    /**
     * Sizes come from the primary display, so every screen reports the same values.
     */
    public int getHeight() {
        return PrimaryDisplay.getHeight();
    }

    public int getWidth() {
        return PrimaryDisplay.getWidth();
    }

    protected void sizeChanged(int w, int h) {
    }

    /**
     * This is a empty implementation
     */
    protected void hideNotify() {
    }

    protected void showNotify() {
    }

    public synchronized Ticker getTicker() {
        return ticker;
    }

    /**
     * The ticker is only stored and returned; nothing here puts it on the view.
     */
    public synchronized void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    public synchronized void setCommandListener(CommandListener l) {
        commandListener = l;
    }
}
