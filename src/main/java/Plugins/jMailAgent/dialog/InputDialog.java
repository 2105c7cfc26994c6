/*
 * A modal-style form that shows either a message or an editable text field, with OK and/or Cancel
 * chosen by the low four bits of flags. Building it saves the current screen and displays the
 * dialog. Any command restores that screen and then reports the result, the request id and the
 * entered text to the DialogListener. showDialog builds the message-only form.
 */
package Plugins.jMailAgent.dialog;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Display;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.Form;
import dorvitra.lcdui.TextField;

public class InputDialog extends Form implements CommandListener {
    /**
     * Applies to input fields created after a change.
     */
    public static int maxLength = 255;
    /**
     * Mode values live in bits 0–3 of flags; the FLAG_ values sit above them so the two can be
     * ORed together.
     */
    public static final int MODE_CANCEL = 1;
    public static final int MODE_OK = 0;
    public static final int MODE_OK_CANCEL = 2;
    public static final int FLAG_DECIMAL = 16;
    public static final int FLAG_NUMERIC = 32;
    public static final int FLAG_PASSWORD = 64;
    public static final int FLAG_PHONE = 128;
    /**
     * commandAction sends 1 for OK and 2 for Cancel as the result code.
     */
    public static final int TYPE_WARNING = 1;
    public static final int TYPE_QUESTION = 2;
    private Command okCommand = new Command("Ok", Command.OK, MODE_OK);
    private Command cancelCommand = new Command("Отмена", Command.CANCEL, MODE_CANCEL);
    private int flags;
    protected DialogListener listener;
    private String message;
    protected Display display;
    protected TextField input;
    protected Displayable previous;
    private int requestId;

    public InputDialog(int requestId, Display display, DialogListener listener, String title, String message, int flags, boolean input) {
        super(title);
        this.requestId = requestId;
        this.display = display;
        this.listener = listener;
        this.message = message;
        this.flags = flags;
        if (input) {
            // The input bits are ORed into the constraints; for example
            // FLAG_PASSWORD|MODE_OK_CANCEL (66) gives a password field with both commands. The
            // message becomes the field's initial text.
            int constraints = TextField.ANY;
            if ((FLAG_DECIMAL & flags) != 0) {
                constraints |= TextField.DECIMAL;
            }
            if ((FLAG_NUMERIC & flags) != 0) {
                constraints |= TextField.NUMERIC;
            }
            if ((FLAG_PASSWORD & flags) != 0) {
                constraints |= TextField.PASSWORD;
            }
            if ((FLAG_PHONE & flags) != 0) {
                constraints |= TextField.PHONENUMBER;
            }
            this.input = new TextField(null, message, maxLength, constraints);
            append(this.input);
        } else {
            this.input = null;
            append(message);
        }
        // A mode value other than 0–2 adds no command.
        switch (flags & 0xf) {
            case MODE_OK:
                addCommand(this.okCommand);
                break;
            case MODE_CANCEL:
                addCommand(this.cancelCommand);
                break;
            case MODE_OK_CANCEL:
                addCommand(this.cancelCommand);
                addCommand(this.okCommand);
                break;
        }
        setCommandListener(this);
        // The screen is captured before this dialog replaces it, so commandAction can return to
        // it.
        this.previous = display.getCurrent();
        display.setCurrent(this);
    }

    public static void showDialog(int requestId, Display display, DialogListener listener, String title, String message, int flags) {
        new InputDialog(requestId, display, listener, title, message, flags, false);
    }

    public void commandAction(Command cmd, Displayable d) {
        // The previous screen comes back before the listener runs, so a listener may switch to
        // another screen, as AccountManager does.
        this.display.setCurrent(this.previous);
        // Message-only dialogs report an empty string.
        String str = "";
        if (this.input != null) {
            str = this.input.getString();
        }
        if (cmd == this.okCommand) {
            this.listener.onDialogResult(this.requestId, TYPE_WARNING, str);
        } else if (cmd == this.cancelCommand) {
            this.listener.onDialogResult(this.requestId, TYPE_QUESTION, str);
        }
    }
}
