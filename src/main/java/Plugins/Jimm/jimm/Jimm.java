package Plugins.Jimm.jimm;

import Plugins.Jimm.MainScreen;
import Plugins.Jimm.FileBrowser;
import Plugins.Jimm.SmileChooser;

import dorvitra.lcdui.Display;
import dorvitra.midlet.MIDlet;

/**
 * The MIDlet, started from DorlaTo's main list: loads the smiles, makes the main screen the
 * FileBrowser's listener and shows it.
 */
public class Jimm extends MIDlet {

    /**
     * Set by the constructor; null before the MIDlet object exists.
     */
    public static Display display;

    public Jimm() {
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        // The smiles are loaded before the main screen is made.
        new SmileChooser();
        FileBrowser.setListener(new MainScreen(this));
        // Shown only after it is the FileBrowser's listener.
        MainScreen.activate();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
