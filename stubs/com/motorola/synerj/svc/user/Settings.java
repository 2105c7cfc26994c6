/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.user;

import firmware.Phone;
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

    public boolean getSilentModeHashKeyAvaliable() {
        return "true".equals(Phone.get("settings.silenthash", "true"));
    }

    public int getTimeFormat() {
        return Phone.getInt("settings.timeformat", 1);
    }

    /** The user changed the time or the language; the listeners are told. */
    public void change(String what, String value) {
        for (int i = 0; i < listeners.size(); i++) {
            SettingsListener l = (SettingsListener) listeners.elementAt(i);
            if (what.equals("time")) {
                l.timeChanged();
            } else {
                l.languageChanged(value);
            }
        }
    }
}
