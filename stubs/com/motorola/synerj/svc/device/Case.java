/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.device;

import firmware.Phone;

/** The flip: 1 = open, 2 = closed (launcher "flip open|close"). */
public class Case {
    public static int getFlipState() {
        return Phone.getInt("case.flip", 1);
    }
}
