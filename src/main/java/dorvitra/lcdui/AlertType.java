package dorvitra.lcdui;

import com.motorola.synerj.svc.user.Ring;

import javax.microedition.media.Manager;

/**
 * The kind of an alert; each kind has its own tone.
 */
public class AlertType {

    public static final AlertType ALARM = new AlertType(84, 600);
    public static final AlertType CONFIRMATION = new AlertType(72, 150);
    public static final AlertType ERROR = new AlertType(60, 400);
    public static final AlertType INFO = new AlertType(76, 150);
    public static final AlertType WARNING = new AlertType(67, 300);

    /**
     * MIDP tone note (60 = middle C) and length in milliseconds; 0 for a type without a tone.
     */
    private int note;
    private int duration;

    /**
     * Leaves note and duration at 0, so a subclass built this way plays no tone.
     */
    protected AlertType() {
    }

    private AlertType(int note, int duration) {
        this.note = note;
        this.duration = duration;
    }

    /**
     * Plays the tone of this type; false when the type has none, the phone's ring mode is silent
     * (0) or vibrate only (1), or the tone cannot be played: also when the MIDP implementation does
     * not list the tone content type (MicroEmulator lists none, and its playTone then only prints
     * a stack trace).
     */
    public boolean playSound(Display display) {
        if (display == null) {
            // Throws for a null display, as MIDP's AlertType.playSound does.
            throw new NullPointerException();
        }
        // These checks run before playTone, so silent modes and missing tone support give false
        // without touching the player.
        if (duration == 0 || Ring.getMode() == 0 || Ring.getMode() == 1 || !playsTones()) {
            return false;
        }
        try {
            // 80 is the volume on the MIDP scale of 0 to 100. For ALARM, note 84 is two octaves
            // above middle C and plays for 600 ms.
            Manager.playTone(note, duration, 80);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean playsTones() {
        // A null protocol asks for the content types of every protocol.
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals("audio/x-tone-seq")) {
                return true;
            }
        }
        return false;
    }
}
