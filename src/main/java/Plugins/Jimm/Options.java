package Plugins.Jimm;

import Plugins.Jimm.jimm.Jimm;

import java.util.Hashtable;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.List;

/**
 * The options by number: 112 text colour of list rows (RGB), 141 smiles drawn as images. The one
 * instance, optionsScreen, is the options screen.
 */
public class Options implements CommandListener {

    private static final Hashtable values = new Hashtable();

    static {
        // Values live only in this table, so changes last only while the app runs.
        values.put(Integer.valueOf(112), Integer.valueOf(0x000000));
        values.put(Integer.valueOf(141), Boolean.TRUE);
    }

    public static Options optionsScreen = new Options();

    private static Command backCommand = new Command(Localization.getString("9"), Command.BACK, 1);

    private List list;

    public static int getInt(int key) {
        // Only keys 112 and 141 exist; any other key throws NullPointerException.
        return ((Integer) values.get(Integer.valueOf(key))).intValue();
    }

    public static boolean getBoolean(int key) {
        return ((Boolean) values.get(Integer.valueOf(key))).booleanValue();
    }

    /**
     * One row per switch; selecting it turns the option over. Back goes to the main screen.
     */
    public void activate() {
        // The list is rebuilt each time, so the row shows the current value and the cursor is on
        // its first row.
        list = new List("Options", List.IMPLICIT);
        list.append("Smiles as images: " + (getBoolean(141) ? "on" : "off"), null);
        list.addCommand(backCommand);
        list.setCommandListener(this);
        Jimm.display.setCurrent(list);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            // There is only one row, so any select turns option 141 over.
            values.put(Integer.valueOf(141), Boolean.valueOf(!getBoolean(141)));
            activate();
        } else if (c == backCommand) {
            MainScreen.activate();
        }
    }
}
