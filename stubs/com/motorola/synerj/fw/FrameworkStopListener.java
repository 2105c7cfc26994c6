/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.fw;

public interface FrameworkStopListener {
    boolean onFrameworkStop();
}
