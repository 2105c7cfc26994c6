package Plugins.jMailAgent.dialog;

/**
 * Told which command closed an InputDialog: result 1 for OK, 2 for cancel; text is the input
 * field's text, or "" when the dialog has none.
 */
public interface DialogListener {
    void onDialogResult(int requestId, int result, String text);
}
