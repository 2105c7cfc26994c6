/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.widget;

public class StringListItemAdjustments {
    public StringListItemAdjustments() {
    }
}
