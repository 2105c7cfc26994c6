/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.user;

public interface HomeScreenListener {
    void hkeySettingsChanged(int hkNum, int appId);

    void clockAppearenceChanged(int appearance);

    void iconsModeChanged(int mode);

    void layoutChanged(int layout);
}
