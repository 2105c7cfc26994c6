/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

import com.motorola.synerj.ui.widget.Area;
import firmware.Phone;
import javax.microedition.lcdui.Image;

/** Skin values are read from the stand-in's properties file (skin.N). */
public class Skin {
    public static Area getAreaProperty(int id) {
        int[] v = Phone.getInts("skin." + id, new int[] { 0, 0, 0, 0 });
        return new Area(v[0], v[1], v[2], v[3]);
    }

    public static int getColorProperty(int id) {
        return Phone.getInt("skin." + id, 0);
    }

    public static boolean getBooleanProperty(int id) {
        return "true".equals(Phone.get("skin." + id, "false"));
    }

    public static int getIntProperty(int id) {
        return Phone.getInt("skin." + id, 0);
    }

    public static Image getImageProperty(int id) {
        int[] v = Phone.getInts("skin." + id, new int[] { 1, 1 });
        return Phone.blankImage(v[0], v[1]);
    }
}
