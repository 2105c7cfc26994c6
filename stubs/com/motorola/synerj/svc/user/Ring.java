/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.user;

import firmware.Phone;

public class Ring {
    public static int getMode() {
        return Phone.getInt("ring.mode", 3);
    }
}
