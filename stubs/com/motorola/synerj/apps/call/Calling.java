/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.apps.call;

import firmware.Phone;

/** A firmware application: it logs what it was asked to do. */
public class Calling {
    private static final Calling instance = new Calling();

    public static Calling getCallingApplication() {
        return instance;
    }

    public void launch(String number) {
        Phone.log("Calling: launch " + number);
    }
}
