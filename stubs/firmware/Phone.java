/* Stand-in for the phone firmware: its settings (firmware.properties), phone folder and log. */
package firmware;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads firmware.properties once at class load and fails if it cannot be read; get, getInt and
 * getInts read from it, numbers via Long.decode so "0x10" gives 16, and set changes only memory.
 */
public class Phone {
    private static final Properties values = new Properties();
    private static File phoneDir = new File(System.getProperty("phone.dir", "phone"));

    static {
        try (InputStream in = Phone.class.getResourceAsStream("/firmware.properties")) {
            values.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException("firmware.properties: " + e);
        }
    }

    public static String get(String key, String def) {
        return values.getProperty(key, def);
    }

    public static void set(String key, String value) {
        values.setProperty(key, value);
    }

    public static int getInt(String key, int def) {
        String v = values.getProperty(key);
        return v == null ? def : (int) Long.decode(v.trim()).longValue();
    }

    /** A comma-separated list of numbers. */
    public static int[] getInts(String key, int[] def) {
        String v = values.getProperty(key);
        if (v == null) {
            return def;
        }
        String[] parts = v.split(",");
        int[] r = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            r[i] = (int) Long.decode(parts[i].trim()).longValue();
        }
        return r;
    }

    public static File getPhoneDir() {
        return phoneDir;
    }

    static void setPhoneDir(File dir) {
        phoneDir = dir;
    }

    /** What the firmware prints. */
    public static void log(String s) {
        System.out.println(s);
        System.out.flush();
    }

    /** A blank placeholder image of that size. */
    public static Image blankImage(int w, int h) {
        Image img = Image.createImage(Math.max(1, w), Math.max(1, h));
        Graphics g = img.getGraphics();
        g.setColor(0xC0C0C0);
        g.drawRect(0, 0, Math.max(1, w) - 1, Math.max(1, h) - 1);
        return img;
    }
}
