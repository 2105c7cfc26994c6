/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

public interface UIKeyboardListener {
    void onKeyDown(int key);

    void onKeyReleased(int key);

    void onKeyRepeated(int key);

    void onKeyLongPress(int key);

    void onKeyShortPress(int key);
}
