/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui.settings;

public interface SettingsListener {
    void skinChanged();

    void themeChanged(String theme);

    void wallpaperChanged(String wallpaper);

    void wallpaperLayoutChanged(int layout);

    void colorStyleChanged();
}
