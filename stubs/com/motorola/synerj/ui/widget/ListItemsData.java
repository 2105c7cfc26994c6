/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.widget;

/** The items a List shows. */
public interface ListItemsData {
    int size();

    Object at(int index);
}
