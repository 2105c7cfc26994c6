/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.apps.volume;

import firmware.Phone;

/** A firmware application: it logs what it was asked to do. */
public class Volume {
    private static final Volume instance = new Volume();

    public static Volume getVolume() {
        return instance;
    }

    public void launch(int dir) {
        Phone.log("Volume: launch " + dir);
    }
}
