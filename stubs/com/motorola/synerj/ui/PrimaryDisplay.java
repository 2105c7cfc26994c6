/* Stand-in for the phone firmware (SynerJ API); not the real firmware. */
package com.motorola.synerj.ui;

import firmware.Phone;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A display with its own view stack. The active display is the one started last and not stopped;
 * its top view is shown and gets keys and commands.
 */
public class PrimaryDisplay {
    private static final Vector started = new Vector();
    private static PrimaryDisplay idle;

    private final Vector views = new Vector();
    private PrimaryDisplayListener listener;

    public PrimaryDisplay() {
    }

    public static synchronized PrimaryDisplay getIdleDisplay() {
        if (idle == null) {
            idle = new PrimaryDisplay();
        }
        return idle;
    }

    public void setListener(PrimaryDisplayListener l) {
        listener = l;
    }

    public void pushView(PrimaryView v) {
        synchronized (views) {
            views.removeElement(v);
            views.addElement(v);
        }
    }

    public void popView(PrimaryView v) {
        synchronized (views) {
            views.removeElement(v);
        }
    }

    public void start() {
        synchronized (started) {
            if (started.contains(this)) {
                return;
            }
            started.addElement(this);
        }
        if (listener != null) {
            listener.gainFocus(this);
        }
    }

    public void stop() {
        synchronized (started) {
            if (!started.removeElement(this)) {
                return;
            }
        }
        if (listener != null) {
            listener.loseFocus(this);
        }
    }

    public static int getWidth() {
        return Phone.getInt("screen.width", 240);
    }

    public static int getHeight() {
        return Phone.getInt("screen.height", 320) - getStatusAreaHeight();
    }

    public static int getStatusAreaHeight() {
        return Phone.getInt("screen.status", 20);
    }

    /** The view on top of this display's stack, or null. */
    public PrimaryView getTopView() {
        synchronized (views) {
            return views.isEmpty() ? null : (PrimaryView) views.lastElement();
        }
    }

    public boolean isStarted() {
        return started.contains(this);
    }

    /** The display started last and not stopped, or null. */
    public static PrimaryDisplay getActiveDisplay() {
        synchronized (started) {
            return started.isEmpty() ? null : (PrimaryDisplay) started.lastElement();
        }
    }

    private static PrimaryView activeView() {
        PrimaryDisplay d = getActiveDisplay();
        return d == null ? null : d.getTopView();
    }

    /** A key press on the phone (long when held). */
    public static void pressKey(int key, boolean longPress) {
        PrimaryView v = activeView();
        if (v != null) {
            v.hostKey(key, longPress);
        }
    }

    /** A soft key or other command id reaches the top view's command listener. */
    public static void sendCommand(int commandId) {
        PrimaryView v = activeView();
        if (v != null) {
            v.hostCommand(commandId);
        }
    }

    /** Draws the whole screen: status area, then the active display's top view in its frame. */
    public static Image drawScreen() {
        int w = getWidth(), sh = getStatusAreaHeight();
        Image img = Image.createImage(w, sh + getHeight());
        Graphics g = img.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, sh + getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString(Phone.get("network.name", ""), 2, 2, Graphics.TOP | Graphics.LEFT);
        PrimaryView v = activeView();
        if (v != null) {
            g.translate(0, sh);
            v.hostPaint(g);
        }
        return img;
    }
}
