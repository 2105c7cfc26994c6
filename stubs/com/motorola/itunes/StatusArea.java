/* Stand-in for the phone firmware (status area); not the real firmware. */
package com.motorola.itunes;

import firmware.Phone;

public class StatusArea {
    private static int status;

    public static void setStatus(int s) {
        status = s;
        Phone.log("StatusArea: status " + s);
    }

    public static int getStatus() {
        return status;
    }
}
