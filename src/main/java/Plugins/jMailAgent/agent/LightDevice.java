package Plugins.jMailAgent.agent;

import dorvitra.midlet.MIDlet;

/**
 * Backlight control. The only light call the phone offers a MIDlet is Display.flashBacklight,
 * so lightUp flashes through it and setLevel keeps the level asked for.
 */
public class LightDevice {
    /**
     * How long the light stays on after a key, in milliseconds.
     */
    public static int durationMillis = 5000;

    int level = 255;

    public static LightDevice create(MIDlet midlet) {
        return new LightDevice();
    }

    public String getInfo() {
        return "Display.flashBacklight";
    }

    public void setLevel(int level) {
        this.level = level;
        System.out.println("LightControl: level " + level);
    }

    public void lightUp(int millis) {
        // JAgent.display must be set before the first call.
        JAgent.display.flashBacklight(millis);
    }
}
