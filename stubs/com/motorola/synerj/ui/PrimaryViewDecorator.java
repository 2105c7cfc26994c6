/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

/** The frame of a view: kind 0 is the full-screen idle look, other kinds have a title bar. */
public class PrimaryViewDecorator {
    final int kind;

    PrimaryViewDecorator(int kind) {
        this.kind = kind;
    }
}
