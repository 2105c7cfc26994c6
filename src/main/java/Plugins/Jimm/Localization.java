package Plugins.Jimm;

import java.util.Hashtable;

/**
 * The texts of the user interface by key.
 */
public class Localization {

    private static final Hashtable strings = new Hashtable();

    static {
        // Only these four keys have texts; any other key is shown as itself.
        strings.put("9", "Back");
        strings.put("6", "Select");
        strings.put("c", "Open");
        strings.put("Q4", "Total");
    }

    // An unknown key is shown as it is
    public static String getString(String key) {
        String s = (String) strings.get(key);
        return s == null ? key : s;
    }
}
