/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.fw;

import java.util.Vector;

public class Framework {
    private static final Vector stopListeners = new Vector();

    public static void addStopListener(FrameworkStopListener l) {
        stopListeners.addElement(l);
    }

    /** The framework stops (launcher "quit"): every stop listener is told. */
    public static void stopFramework() {
        for (int i = 0; i < stopListeners.size(); i++) {
            try {
                ((FrameworkStopListener) stopListeners.elementAt(i)).onFrameworkStop();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
