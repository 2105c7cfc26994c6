package dorvitra.lcdui;

import com.motorola.synerj.ui.PrimaryDisplay;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * A displayable the MIDlet paints itself. Its view calls paint with the MIDP Graphics of the
 * firmware's UIGraphics, translated below the title bar unless in full screen mode, and passes the
 * firmware key codes unchanged to keyPressed/keyReleased/keyRepeated.
 */
public abstract class Canvas extends Displayable {

    /**
     * The same values as the MIDP Canvas game actions, so MIDlets that compare against the
     * constants keep working.
     */
    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;

    /**
     * Volatile because getTop reads it without the monitor that setFullScreenMode writes it under.
     */
    private volatile boolean fullScreen;

    protected Canvas() {
        view = new CanvasView(this, false);
    }

    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    /**
     * Navigation keys and the digits 2, 4, 5, 6, 8 give the game actions; other keys give 0.
     */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            // Negative codes are the firmware navigation keys. 50, 56, 52, 54 and 53 are the
            // character codes of '2', '8', '4', '6' and '5'.
            case -1:
            case 50:
                return UP;
            case -6:
            case 56:
                return DOWN;
            case -2:
            case 52:
                return LEFT;
            case -5:
            case 54:
                return RIGHT;
            case -20:
            case 53:
                return FIRE;
            default:
                return 0;
        }
    }

    /**
     * Y of the canvas origin in its view: below the title bar, which is as high as the status
     * area, or 0 in full screen mode.
     */
    final int getTop() {
        return fullScreen ? 0 : PrimaryDisplay.getStatusAreaHeight();
    }

    /**
     * Without full screen the title bar and the softkey bar take their height off the view.
     */
    public int getHeight() {
        // For example, a display 220 high with a 20 pixel status area gives 220 - 40 = 180. In
        // full screen mode it gives 220.
        return PrimaryDisplay.getHeight() - 2 * getTop();
    }

    /**
     * Only asks the view; safe from any thread and before the canvas is shown.
     */
    public final void repaint() {
        view.repaint();
    }

    public final void repaint(int x, int y, int w, int h) {
        // Only y moves, because view coordinates start at the top of the screen and the canvas
        // starts below the title bar.
        view.repaint(x, y + getTop(), w, h);
    }

    public final void serviceRepaints() {
        view.serviceRepaints();
    }

    /**
     * Builds a view with the other frame, gives it the title and every command of the old one, and
     * swaps it in on the display if the canvas is shown.
     */
    public void setFullScreenMode(boolean mode) {
        Display d;
        synchronized (this) {
            if (mode == fullScreen) {
                return;
            }
            fullScreen = mode;
            // The new view is built and filled under the monitor, so a concurrent call sees either
            // the old mode and view or the new ones.
            CanvasView v = new CanvasView(this, mode);
            if (getTitle() != null) {
                v.setTitle(getTitle(), 2);
            }
            if (leftCommand != null) {
                v.setSoftkeyCommand(leftCommand.label, leftCommand.id, 0);
            }
            if (rightCommand != null) {
                v.setSoftkeyCommand(rightCommand.label, rightCommand.id, 1);
            }
            for (Enumeration e = extraCommands.elements(); e.hasMoreElements();) {
                Command c = (Command) e.nextElement();
                v.addMenuCommand(c.label, c.id, c.priority);
            }
            // The old view stays on screen until replaceView swaps in this one.
            view = v;
            d = display;
        }
        // Outside this monitor: replaceView takes Display.LOCK.
        if (d != null) {
            d.replaceView();
        }
    }
}
