package dorvitra.lcdui;

import DorlaTo.DisplayListener;

import com.motorola.synerj.ui.UICommandListener;
import com.motorola.synerj.ui.dialog.CharEditorDialog;

/**
 * One edit of a TextBox or TextField text in the firmware's editor dialog, shown over the MIDlet's
 * view through Display.pushEditorDialog. OK hands the text back; OK and Cancel both close it.
 */
final class TextEditing implements UICommandListener {

    private CharEditorDialog dialog;
    private Display display;
    private Object target;

    private TextEditing(Display display, CharEditorDialog dialog, Object target) {
        this.display = display;
        this.dialog = dialog;
        this.target = target;
    }

    static void start(Display display, String title, String text, int maxSize, Object target) {
        CharEditorDialog dialog = new CharEditorDialog(title == null ? "" : title, text, maxSize);
        // A new listener per edit, tied to this dialog and its target.
        dialog.setCommandListener(new TextEditing(display, dialog, target));
        display.pushEditorDialog(dialog);
    }

    public void onCommand(int commandId) {
        // The dialog is removed for every command, so OK and Cancel both close it before any text
        // is handed back.
        DisplayListener.popView(dialog);
        display.hideAttention();
        // Only OK hands the text back.
        if (commandId == CharEditorDialog.OK) {
            // Any target that is not a TextBox is taken as a TextField, whose edited() keeps the
            // old text on refusal.
            if (target instanceof TextBox) {
                ((TextBox) target).setString(dialog.getText());
            } else {
                ((TextField) target).edited(dialog.getText());
            }
        }
    }
}
