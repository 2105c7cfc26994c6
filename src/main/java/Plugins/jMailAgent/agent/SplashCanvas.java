/*
 * Full-screen singleton canvas that acts as splash, status, busy and lock screen. A static
 * initializer builds the instance, caches font and screen size, and loads an optional image.
 * Static setters change the status text and progress, then ask for a repaint of the bottom bar
 * through callSerially, and run() turns that request into a full or partial repaint. paint draws
 * the upper area only when the clip reaches above the bar, then draws the status line with a
 * filled progress bar over it. lock, unlock, onMessage and showBusy share the static lock flag,
 * message counter, backlight and timers.
 */
package Plugins.jMailAgent.agent;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorvitra.lcdui.Canvas;
import Plugins.jMailAgent.lib.config.Preferences;

public class SplashCanvas
        extends Canvas
        implements Runnable
{
    /**
     * Built in the static initializer; every static method works through it.
     */
    private static SplashCanvas instance;

    private static String statusText = new String();
    private static int progress;
    private static int width;
    private static int height;
    private static final int fontHeight;
    private static final Font font;

    // поддержка блокировки экрана
    private static boolean locked = false;
    /**
     * True only from a '#' press while locked until any key release.
     */
    public static boolean unlockPending = false;
    public static boolean debugInfo = false;
    public static Image splashImage = null;
    private static boolean keyDown = false;
    private static int messageCount = 0;
    private static Timer holdTimer;
    private static Timer redrawTimer;

    static {
        font = Font.getDefaultFont();
        fontHeight = font.getHeight();
        instance = new SplashCanvas();
        // Full-screen mode is set before width and height are read, so they cover the whole
        // screen.
        instance.setFullScreenMode(true);
        width = instance.getWidth();
        height = instance.getHeight();
        try {
            // On failure splashImage stays null and paint draws the name as text instead.
            splashImage = Image.createImage("/Plugins/jMailAgent/res/splash.png");
        } catch (IOException ioe) {
            // не критично
        }
    }

    public static SplashCanvas getInstance()
    {
        return instance;
    }

    public static void setStatus(String status)
    {
        // Null becomes an empty string; other text is trimmed.
        statusText = status != null ? status.trim() : new String();
        instance.repaintBar();
    }

    public static void setProgress(int value)
    {
        // ненулевое кратное 100 означает полную полосу
        SplashCanvas.progress =
                (value != 0 & value % 100 == 0
                        ?
                        100
                        :
                        value % 100);
        instance.repaintBar();
    }

    public static boolean isLocked()
    {
        return locked;
    }

    // область для частичной перерисовки (null - перерисовать всё)
    private int[] repaintRegion;

    public void repaintBar()
    {
        // Bottom strip of fontHeight + 2 pixels; with height 220 and fontHeight 16 it spans y 202
        // to 219.
        repaintRegion = new int[] {0, height - fontHeight - 2, width, fontHeight + 2};
        JAgent.display.callSerially(this);
    }

    public void repaintAll()
    {
        repaintRegion = null;
        JAgent.display.callSerially(this);
    }

    public void run()
    {
        // A region with fewer than four values falls back to a full repaint.
        if (repaintRegion == null) {
            repaint();
        } else if (repaintRegion.length >= 4)
        {
            repaint(repaintRegion[0], repaintRegion[1],
                    repaintRegion[2], repaintRegion[3]);
        } else
        {
            repaint();
        }
    }

    protected void paint(Graphics g)
    {
        width = getWidth();
        height = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        // A repaint limited to the bar has its clip starting at the bar, so this upper part is
        // skipped.
        if (g.getClipY() < height - fontHeight - 2)
        {
            int y = height / 2;
            g.setColor(0xff0000);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                    Font.SIZE_MEDIUM));
            g.setColor(0xffffff);
            if(splashImage != null) {
                g.drawImage(splashImage, width/2, y, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                g.drawString("jMailAgent", width / 2, y,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
            if(debugInfo) {
                g.drawString(Diagnostics.primaryInfo() + "  " + Diagnostics.secondaryInfo(), width / 2, 2,
                        Graphics.TOP | Graphics.HCENTER);
            }
            if(messageCount > 0) {
                g.drawString("Сообщений: " + messageCount, width / 2, height - fontHeight - 4, Graphics.HCENTER | Graphics.BASELINE);
            }
            g.setFont(font);
            g.setColor(0x6666bb);
            g.setStrokeStyle(Graphics.SOLID);
            g.drawLine(0, height - fontHeight - 3, width, height - fontHeight - 3);
        }
        // Example: progress 50 on a 176-pixel width gives an 88-pixel bar.
        int barWidth = progress * width / 100;
        g.setFont(font);
        g.setColor(0xff0000);
        g.drawString(statusText, width / 2, height - 1,
                Graphics.BOTTOM | Graphics.HCENTER);
        if (barWidth > 0)
        {
            // The text is redrawn in black clipped to the filled width, so it shows inverted over
            // the bar.
            g.setClip(0, getHeight() - fontHeight - 2, barWidth,
                    fontHeight + 2);
            g.setColor(0x6666bb);
            g.fillRect(0, getHeight() - fontHeight - 2, barWidth,
                    fontHeight + 2);
            g.setColor(0x000000);
            g.drawString(statusText, width / 2,
                    height - 1, Graphics.BOTTOM | Graphics.HCENTER);
        }

    }

    // блокировка экрана

    public synchronized static void lock() {
        setStatus("Заблокировано");
        setProgress(0);
        messageCount = 0;
        locked = true;
        JAgent.lightDevice.setLevel(0);
        JAgent.display.setCurrent(getInstance());
        // Preference 31 adds a timer running LockTask(2) every 20 seconds, first after 20 seconds.
        if(Preferences.getBoolean(31, false)) {
            redrawTimer = new Timer();
            redrawTimer.schedule(
                    new LockTask(2),
                    20000L,
                    20000L);
        }
    }

    public synchronized static void unlock() {
        locked = false;
        messageCount = 0;
        // Backlight returns to full level only under preference 39.
        if(Preferences.getBoolean(39, false)) {
            JAgent.lightDevice.setLevel(255);
        }
        // Cancels only under the same preference that created the timer in lock(). If the
        // preference changes while locked, redrawTimer may be null here.
        if(Preferences.getBoolean(31, false)) {
            redrawTimer.cancel();
        }
        Notifier.setLocked(false);
    }

    public synchronized static void onMessage() {
        // Messages are counted only while locked; the backlight flashes for one second when
        // preference 51 is 0.
        if(locked) {
            messageCount++;
            if(Preferences.getInt(51, 0) == 0) {
                JAgent.display.flashBacklight(1000);
            }
            instance.repaintBar();
        }
    }

    protected void keyPressed(int keyCode) {
        if(locked) {
            // '#' replaces any pending hold timer with one running LockTask(3) after one second.
            if(keyCode == 35) {
                unlockPending = true;
                if(holdTimer != null) {
                    holdTimer.cancel();
                }
                holdTimer = new Timer();
                holdTimer.schedule(new LockTask(3), 1000);
            } else {
                // Any other key cancels a pending hold, repaints and lights the screen for one
                // second.
                if(holdTimer != null) {
                    holdTimer.cancel();
                }
                keyDown = true;
                repaint();
                JAgent.lightDevice.lightUp(1000);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        // Clears the flag on every release, locked or not.
        unlockPending = false;
    }

    public static synchronized void showBusy() {
        // Same screen setup as lock, but the lock flag stays unchanged and no redraw timer starts.
        setStatus("Выполнение запроса");
        setProgress(0);
        messageCount = 0;
        JAgent.lightDevice.setLevel(0);
        JAgent.display.setCurrent(getInstance());
    }

}
