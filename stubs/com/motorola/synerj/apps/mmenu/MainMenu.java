/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.apps.mmenu;

import firmware.Phone;

/** A firmware application: it logs what it was asked to do. */
public class MainMenu {
    private static final MainMenu instance = new MainMenu();

    public static MainMenu getMainMenu() {
        return instance;
    }

    public void launch() {
        Phone.log("MainMenu: launch");
    }
}
