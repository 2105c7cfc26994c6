/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

import com.motorola.synerj.ui.widget.FormItemAdjustments;
import com.motorola.synerj.ui.widget.StringListItemAdjustments;

public class Adjuster {
    public static PrimaryViewDecorator getDecorator(int kind) {
        return new PrimaryViewDecorator(kind);
    }

    public static StringListItemAdjustments getStringListItemAdjustments() {
        return new StringListItemAdjustments();
    }

    public static FormItemAdjustments getFormItemAdjustments() {
        return new FormItemAdjustments();
    }
}
