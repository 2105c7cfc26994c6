package Plugins.Jimm;

import Plugins.Jimm.jimm.Jimm;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.Displayable;

/**
 * Commands shared by the screens, and switching between screens on Jimm.display.
 */
public class ScreenManager {

    public static Command selectCommand = new Command("Select", Command.OK, 1);
    public static Command okCommand = new Command("OK", Command.OK, 1);
    /**
     * Typed BACK, like the left soft key commands of FormItem.
     */
    public static Command cancelCommand = new Command("Cancel", Command.BACK, 1);

    public static void prepare(FormItem screen, boolean fullScreen) {
        screen.setFullScreenMode(fullScreen);
    }

    public static boolean isShown(FormItem screen) {
        // Returns false while an alert or any other screen is current.
        return Jimm.display.getCurrent() == screen;
    }

    /**
     * Goes back to a saved screen: one of the app's own screens or another displayable.
     */
    public static void showScreen(Object screen) {
        // Anything that is not a FormItem must be a Displayable, or the cast throws
        // ClassCastException.
        if (screen instanceof FormItem) {
            ((FormItem) screen).show(Jimm.display);
        } else {
            Jimm.display.setCurrent((Displayable) screen);
        }
    }
}
