/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.apps.rc;

import firmware.Phone;

/** A firmware application: it logs what it was asked to do. */
public class RecentCalls {
    private static final RecentCalls instance = new RecentCalls();

    public static RecentCalls getRecentCalls() {
        return instance;
    }

    public void launch(int list) {
        Phone.log("RecentCalls: launch " + list);
    }
}
