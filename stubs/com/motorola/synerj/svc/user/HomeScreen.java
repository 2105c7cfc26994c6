/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.user;

import firmware.Phone;
import java.util.Vector;

/** The home-screen settings: shortcut applications, icons mode, clock look (homescreen.* properties). */
public class HomeScreen {
    private static final HomeScreen instance = new HomeScreen();
    private final Vector listeners = new Vector();

    public static HomeScreen getInstance() {
        return instance;
    }

    public void addListener(HomeScreenListener l) {
        listeners.addElement(l);
    }

    public static void launch(int appSlot) {
        Phone.log("HomeScreen: launch " + Phone.get("homescreen.app." + appSlot, "slot " + appSlot));
    }

    public String getName(int slot) {
        return Phone.get("homescreen.name." + slot, null);
    }

    public int getAppLargeIconResId(int slot) {
        return Phone.getInt("homescreen.icon." + slot, slot);
    }

    public static int getIconsMode() {
        return Phone.getInt("homescreen.iconsmode", 0);
    }

    public static int getClockAppearance() {
        return Phone.getInt("homescreen.clock", 1);
    }

    /** The user changed a home-screen setting (name=value); the listeners are told. */
    public void change(String name, int value) {
        if (name.equals("clock")) {
            Phone.set("homescreen.clock", String.valueOf(value));
        } else if (name.equals("iconsmode")) {
            Phone.set("homescreen.iconsmode", String.valueOf(value));
        }
        for (int i = 0; i < listeners.size(); i++) {
            HomeScreenListener l = (HomeScreenListener) listeners.elementAt(i);
            if (name.equals("clock")) {
                l.clockAppearenceChanged(value);
            } else if (name.equals("iconsmode")) {
                l.iconsModeChanged(value);
            } else if (name.equals("layout")) {
                l.layoutChanged(value);
            } else {
                l.hkeySettingsChanged(value, 0);
            }
        }
    }
}
