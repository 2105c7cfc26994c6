/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.svc.auf;

import java.util.Hashtable;

/** The firmware's "system" file attribute, kept per file URL. */
public class FileSystem {
    private static final Hashtable system = new Hashtable();

    public static boolean isSystem(String url) {
        return system.containsKey(url);
    }

    public static void setSystem(String url, boolean isSystem) {
        if (isSystem) {
            system.put(url, Boolean.TRUE);
        } else {
            system.remove(url);
        }
    }
}
