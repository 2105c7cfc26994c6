package Modules;

import Modules.Message.Message;
import Modules.TelephoneBook.TelephoneBook;
import Modules.TextEditor.TextEditor;

/**
 * Sets up and tears down the shared modules; tearing down takes off whatever message, editor or
 * phone book is shown.
 */
public final class ModulesActivator {

    public static void activateModules()
    {
        Message.activateMessage();
    }

    public static void deactivateModules()
    {
        // This hides any message and cancels its pending timeouts before the editor and book are
        // taken off.
        Message.deactivateMessage();
        TextEditor.hideEditor();
        TelephoneBook.hideBook();
    }
}
