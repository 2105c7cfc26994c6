/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.auf;

import firmware.Phone;
import javax.microedition.lcdui.Image;

/** Firmware resources: images are blank placeholders, strings come from the properties file. */
public class ResourceManager {
    private final String bundle;

    private ResourceManager(String bundle) {
        this.bundle = bundle;
    }

    public static Image getImageFromID(int resId) {
        return Phone.blankImage(24, 24);
    }

    public static ResourceManager getResourceManager(String bundle) {
        return new ResourceManager(bundle);
    }

    public String getString(int id) {
        return Phone.get(bundle + "." + id, "");
    }
}
