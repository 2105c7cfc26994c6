/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.fw;

public interface EventHandler {
    void handleEvent(Object eventName, int arg, Object param);
}
