/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

public interface PrimaryDisplayListener {
    void gainFocus(PrimaryDisplay d);

    void loseFocus(PrimaryDisplay d);

    void destroyed(PrimaryDisplay d);
}
