package dorvitra.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Shows a text with an optional image. Display.setCurrent installs dismissListener, which shows
 * the next displayable; it also serves as commandListener while the application sets none.
 */
public class Alert extends Displayable {

    /**
     * Negative, so setTimeout can tell it apart from zero and from every other negative time,
     * which it rejects.
     */
    public static final int FOREVER = -2;
    public static final Command DISMISS_COMMAND = new Command("OK", Command.OK, 0);

    CommandListener dismissListener;
    private TextViewCanvas textView;
    private AlertType alertType;
    /**
     * Milliseconds the alert stays before it dismisses itself, or FOREVER.
     */
    private int timeout = 2000;
    private Timer timer;

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        view = textView = new TextViewCanvas(this, alertText);
        setTitle(title);
        textView.setImage(alertImage);
        this.alertType = alertType;
        addCommand(DISMISS_COMMAND);
    }

    public void setTimeout(int time) {
        if (time <= 0 && time != FOREVER) {
            throw new IllegalArgumentException();
        }
        timeout = time;
    }

    /**
     * The new text shows at once, also while the alert is current.
     */
    public void setString(String str) {
        textView.setText(str);
    }

    /**
     * Plays the type's sound and, unless the alert stays FOREVER, starts the timer that sends
     * DISMISS_COMMAND to the listener as the dismiss softkey would.
     */
    protected void showNotify() {
        if (alertType != null) {
            alertType.playSound(display);
        }
        if (timeout != FOREVER) {
            // A daemon timer, so a pending dismiss never keeps the VM running.
            final Timer t = new Timer(true);
            // Kept so that hideNotify can cancel a dismiss that has not fired yet.
            timer = t;
            t.schedule(new TimerTask() {

                public void run() {
                    // The timer is one-shot; cancelling it ends its thread once this run returns.
                    t.cancel();
                    // Not once the MIDlet has left: its display is dropped then.
                    Display d = display;
                    // isShown drops a dismiss that fires after the alert has already left the
                    // screen.
                    if (isShown() && d != null && d.midlet != null) {
                        Command.dispatch(Alert.this, DISMISS_COMMAND);
                    }
                }
            }, timeout);
        }
    }

    /**
     * Drops Display's listener so that the next setCurrent installs one with the right next
     * displayable; a listener the application set stays.
     */
    protected void hideNotify() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Compared by identity, so only the listener that Display installed is dropped.
        if (commandListener == dismissListener) {
            commandListener = null;
        }
    }
}
