package dorvitra.lcdui;

/**
 * A command with its MIDP type and priority. id is the slot the Displayable gave it: 100 left
 * softkey, 101 right softkey, 1.. menu entry.
 */
public class Command {

    public static final int SCREEN = 1;
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int HELP = 5;
    public static final int STOP = 6;
    public static final int EXIT = 7;
    /**
     * Types run from SCREEN (1) to ITEM (8); the constructor rejects values outside that range.
     */
    public static final int ITEM = 8;

    String label;
    int type;
    int priority;
    int id;

    public Command(String label, int commandType, int priority) {
        if (label == null) {
            throw new NullPointerException();
        }
        if (commandType < SCREEN || commandType > ITEM) {
            throw new IllegalArgumentException();
        }
        this.label = label;
        this.type = commandType;
        this.priority = priority;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Called by the views with the id the firmware sent: maps it back through findCommand and hands
     * the command to the owner's listener. An id no command holds is dropped.
     */
    static void dispatch(Displayable owner, int commandId) {
        // findCommand gives null for an unknown id, and the next dispatch then drops it.
        dispatch(owner, owner.findCommand(commandId));
    }

    /**
     * The listener runs after the owner's monitor is released and without Display.LOCK, since
     * listeners switch screens.
     */
    static void dispatch(Displayable owner, Command c) {
        CommandListener l;
        // Read under the monitor and called outside it. A listener that setCommandListener
        // replaces during this call still gets this command.
        synchronized (owner) {
            l = owner.commandListener;
        }
        if (c != null && l != null) {
            l.commandAction(c, owner);
        }
    }
}
