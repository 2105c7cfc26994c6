/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

import firmware.Phone;

public class Colors {
    public static int get(int id) {
        return Phone.getInt("color." + id, 0);
    }
}
