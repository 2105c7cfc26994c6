/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.apps.browser;

import firmware.Phone;

/** A firmware application: it logs what it was asked to do. */
public class Browser {
    private static final Browser instance = new Browser();

    public static Browser getBrowser() {
        return instance;
    }

    public void launch(String url) {
        Phone.log("Browser: launch " + url);
    }
}
