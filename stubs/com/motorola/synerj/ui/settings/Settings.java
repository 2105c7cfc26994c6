/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.settings;

import java.util.Vector;

public class Settings {
    private static final Settings instance = new Settings();
    private final Vector listeners = new Vector();

    public static Settings getInstance() {
        return instance;
    }

    public void addListener(SettingsListener l) {
        listeners.addElement(l);
    }

    /** The user changed the skin: every listener re-reads it. */
    public void fireSkinChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            ((SettingsListener) listeners.elementAt(i)).skinChanged();
        }
    }
}
