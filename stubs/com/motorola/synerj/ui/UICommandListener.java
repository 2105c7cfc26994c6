/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

public interface UICommandListener {
    void onCommand(int commandId);
}
