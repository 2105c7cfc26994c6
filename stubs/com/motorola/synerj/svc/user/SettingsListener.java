/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.user;

public interface SettingsListener {
    void dateFormatChanged(int format);

    void timeFormatChanged(int format);

    void masterClear();

    void masterReset();

    void creditChanged();

    void timeChanged();

    void languageChanged(String language);
}
