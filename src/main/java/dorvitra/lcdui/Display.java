/*
 * Keeps one Display per MIDlet and moves its screens on and off the platform view stack through
 * DisplayListener. getDisplay finds or creates the Display for a MIDlet and caches the last one it
 * returned. pushDisplay puts a splash view and then the MIDlet's current screen on the stack, and
 * popDisplay takes them off in reverse order. setCurrent swaps screens by popping and detaching
 * the old one, then pushing and attaching the new one. All shared state is read and changed under
 * LOCK, which Displayable also takes for command changes.
 */
package dorvitra.lcdui;

import DorlaTo.CoreletState;
import DorlaTo.DisplayListener;

import com.motorola.synerj.ui.Colors;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.dialog.CharEditorDialog;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import dorvitra.midlet.MIDlet;

public class Display {

    public final static int LIST_ELEMENT = 1;
    public final static int CHOICE_GROUP_ELEMENT = 2;
    public final static int ALERT = 3;
    public final static int COLOR_BACKGROUND = 0;
    public final static int COLOR_FOREGROUND = 1;
    public final static int COLOR_HIGHLIGHTED_BACKGROUND = 2;
    public final static int COLOR_HIGHLIGHTED_FOREGROUND = 3;
    public final static int COLOR_BORDER = 4;
    public final static int COLOR_HIGHLIGHTED_BORDER = 5;

    /**
     * Single monitor for the display list, the cached display, each Display's current screen and
     * Displayable command edits.
     */
    static Object LOCK = new Object();
    /**
     * Last Display returned by getDisplay, used as a fast path for repeated lookups by the same
     * MIDlet; popDisplay clears it when it destroys a display.
     */
    private static Display currentDisplay = null;
    /**
     * Every Display still alive, at most one per MIDlet, since getDisplay adds one only after
     * finding none for that MIDlet.
     */
    private static Vector displays = new Vector();
    /**
     * One splash view shared by all MIDlets, pushed beneath each MIDlet's screen by pushDisplay.
     */
    private static PrimaryView splashView = new dorvitra.lcdui.TextViewCanvas();

    MIDlet midlet = null;

    /**
     * Screen shown for this MIDlet; null until one is set, and null again after popDisplay
     * destroys the display.
     */
    private Displayable current = null;

    private Display(MIDlet m) {
        midlet = m;
        current = null;
    }

    /**
     * Find display for midlet. Create new display if display for midlet does not exist
     *
     * @param m midlet
     * @return display for midlet
     */
    public static Display getDisplay(MIDlet m) {
        synchronized (LOCK) {

            // Fast path: the cached display already belongs to m, so the list scan is skipped.
            if (currentDisplay != null && currentDisplay.midlet == m) {
                return currentDisplay;
            }

            Display d = null;
            for (Enumeration e = displays.elements(); e.hasMoreElements();) {
                d = (Display) e.nextElement();
                if (d.midlet == m) {
                    System.out.println("getDisplay(): " + d);
                    currentDisplay = d;
                    return currentDisplay;
                }
            }

            // не нашли для него дисплея
            Display res = new Display(m);
            // No display exists for m, so one is created with no current screen, then registered
            // and cached; a later call with the same m finds it.
            displays.addElement(res);
            System.out.println("getDisplay(): new " + res);
            currentDisplay = res;
            return currentDisplay;
        }
    }

    /**
     * Show splash screen and current displayable
     *
     * @param midlet active Midlet
     */
    public static void pushDisplay(MIDlet midlet) {
        synchronized (LOCK) {
            System.out.println("pushDisplay()");
            // May create the Display if the MIDlet has none yet, in which case only the splash
            // view is pushed.
            Display d = Display.getDisplay(midlet);

            // The splash view goes on first and is repainted at once, so it sits beneath the
            // current screen and is what shows when there is none.
            DisplayListener.pushView(splashView);
            splashView.serviceRepaints();
            System.out.println("pushDisplay(): Splash-screen pushed");

            if (d.current != null) {
                DisplayListener.pushView(d.current.view);
            }

            System.out.println("pushDisplay(): Displayable pushed: " + d.current);
        }
    }

    public static void popDisplay(MIDlet midlet) {
        synchronized (LOCK) {
            System.out.println("popDisplay()");
            Display d = Display.getDisplay(midlet);

            // Views come off in the reverse of pushDisplay's order: the current screen first, the
            // splash view last.
            if (d.current != null) {
                DisplayListener.popView(d.current.view);
            }
            System.out.println("popDisplay(): Displayable popped: " + d.current);

            // While bIAmBackground is set, the display and its screen are kept, so a later
            // pushDisplay shows the same screen again. Otherwise the display is unlinked from the
            // MIDlet, its screen is detached and the display is dropped from the list and the
            // cache.
            if (!midlet.bIAmBackground) {
                d.midlet = null;
                if (d.current != null) {
                    d.current.detach();
                }
                d.current = null;
                currentDisplay = null;

                if (displays.removeElement(d)) {
                    System.out.println("popDisplay(): App display destroyed");
                }
            }

            DisplayListener.popView(splashView);
            System.out.println("popDisplay(): Splash-screen popped");
        }
    }

    public Displayable getCurrent() {
        synchronized (LOCK) {
            return current;
        }
    }

    final void replaceView() {
        synchronized (LOCK) {
            // Puts the current screen's view in place of the top view; does nothing while the
            // MIDlet is stopped or has no screen.
            if (!midlet.getIsStopped() && current != null) {
                DisplayListener.replaseView(current.view);
            }
        }
    }

    /**
     * Show Editor dialog
     *
     * @param d editor dialog
     */
    final void pushEditorDialog(CharEditorDialog d) {
        synchronized (LOCK) {
            if (!midlet.getIsStopped()) {
                // Red-button attention is turned on before the editor view is pushed and turned
                // off by hideAttention; neither happens while the MIDlet is stopped.
                CoreletState.setAttentionRedButton(true);
                DisplayListener.pushView(d);
            }
        }
    }

    /**
     * Turn off red-button attention
     */
    final void hideAttention() {
        synchronized (LOCK) {
            if (!midlet.getIsStopped()) {
                CoreletState.setAttentionRedButton(false);
            }
        }
    }

    /**
     * If d instanceof Alert show alert with the current displayable as next
     *
     * @param d displayable or alert
     */
    public void setCurrent(Displayable d) {
        if (d instanceof Alert) {
            setCurrent((Alert) d, current);
            return;
        }

        synchronized (LOCK) {

            System.out.println("setCurrent(" + d + ")");

            // The view stack changes only while the MIDlet runs, but detach and attach always run,
            // so isShown follows the current screen even while stopped. A null d leaves no current
            // screen.
            if (!midlet.getIsStopped() && current != null) {
                DisplayListener.popView(current.view);
            }
            if (current != null) {
                current.detach();
            }

            current = d;

            if (!midlet.getIsStopped() && current != null) {
                DisplayListener.pushView(current.view);
            }
            if (current != null) {
                current.attach(this);
            }

        }
    }

    public void setCurrent(Alert alert, Displayable nextDisplayable) {
        if (alert == null) {
            throw new NullPointerException("Given Alert is null");
        }
        if (nextDisplayable instanceof Alert) {
            throw new IllegalArgumentException("Given next Displayable is Alert");
        }
        synchronized (LOCK) {
            System.out.println("setCurrent(" + alert + "," + nextDisplayable + ")");
            // An unnamed listener ties the alert to its successor. It becomes the alert's dismiss
            // listener and, unless the application already set one, its command listener; either
            // path calls setCurrent(next). Since next cannot be an Alert, that call takes the
            // plain path, and a null next leaves no current screen.
            new CommandListener() {

                private Displayable next = null;
                private final Display display = Display.this;

                {
                    next = nextDisplayable;
                    alert.dismissListener = this;
                    if (alert.commandListener == null) {
                        alert.commandListener = this;
                    }
                }

                public final void commandAction(Command c, Displayable d) {
                    display.setCurrent(next);
                }
            };
            if (!midlet.getIsStopped() && current != null) {
                DisplayListener.popView(current.view);
            }
            if (current != null) {
                current.detach();
            }

            current = alert;

            // The alert is never null here, so unlike the plain path its view is pushed without a
            // null check.
            if (!midlet.getIsStopped()) {
                DisplayListener.pushView(current.view);
            }
            current.attach(this);
        }
    }

    public void setCurrentItem(Item item) {
        System.out.println("Displayable.setCurrentItem(Item); not supported");
    }

    public void callSerially(Runnable r) {
        System.out.println("Display.callSerially(" + r + ") called");
        synchronized (LOCK) {
            // Each runnable starts on its own new thread; the lock is held only while the thread
            // is started, not while it runs.
            new Thread(r).start();
        }
    }

    /**
     * Fixed device answers follow: no backlight or vibration control, a 15 by 15 best image size,
     * 16 alpha levels and 65535 colors.
     */
    public boolean flashBacklight(int duration) {
        return false;
    }

    public boolean vibrate(int duration) {
        return false;
    }

    public int getBestImageWidth(int imageType) {
        return 15;
    }

    public int getBestImageHeight(int imageType) {
        return 15;
    }

    public int numAlphaLevels() {
        return 16;
    }

    public int numColors() {
        return 65535;
    }

    public boolean isColor() {
        return true;
    }

    public int getBorderStyle(boolean highlighted) {
        return Graphics.SOLID;
    }

    /**
     * Selectors are the COLOR_* constants; any other value gives white, 0x00FFFFFF.
     */
    public int getColor(int colorSpecifier) {
        // Both background selectors map to palette entry 0, so highlighted items keep the normal
        // background.
        switch (colorSpecifier) {
            case COLOR_BACKGROUND:
                return Colors.get(0);
            case COLOR_FOREGROUND:
                return Colors.get(2);
            case COLOR_HIGHLIGHTED_BACKGROUND:
                return Colors.get(0);
            case COLOR_HIGHLIGHTED_FOREGROUND:
                return Colors.get(3);
            case COLOR_BORDER:
                return Colors.get(30);
            case COLOR_HIGHLIGHTED_BORDER:
                return Colors.get(31);
            default:
                return 0x00FFFFFF;
        }
    }
}
