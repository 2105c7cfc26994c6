/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.auf;

import java.util.Vector;

public class Messages {
    private static final Messages instance = new Messages();
    private final Vector listeners = new Vector();

    public static Messages getInstance() {
        return instance;
    }

    public void addListener(MessagesListener l) {
        listeners.addElement(l);
    }

    public void removeListener(MessagesListener l) {
        listeners.removeElement(l);
    }

    /** An SMS arrived: every listener is told. */
    public void fireSmsReceived() {
        Vector v = (Vector) listeners.clone();
        for (int i = 0; i < v.size(); i++) {
            ((MessagesListener) v.elementAt(i)).smsReceived();
        }
    }
}
