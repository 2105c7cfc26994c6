/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.device;

import firmware.Phone;

public class Display {
    /** Toggles the phone's silent mode. */
    public static void sendMsgChangeModeEventToSynergy() {
        int mode = Phone.getInt("ring.mode", 3);
        int normal = Phone.getInt("ring.normal", 3);
        Phone.set("ring.mode", String.valueOf(mode == 0 ? normal : 0));
        Phone.log("Display: silent mode " + (mode == 0 ? "off" : "on"));
    }
}
