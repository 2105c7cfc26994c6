/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.apps.dial;

import firmware.Phone;

/** A firmware application: it logs what it was asked to do. */
public class DialEditor {
    private static final DialEditor instance = new DialEditor();

    public static DialEditor getDialEditor() {
        return instance;
    }

    public void launch(int ch) {
        Phone.log("DialEditor: launch " + ch);
    }

    public void launchSpeedNo(int key) {
        Phone.log("DialEditor: launchSpeedNo " + key);
    }
}
