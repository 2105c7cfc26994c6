package Plugins.Jimm;

import Plugins.Jimm.jimm.Jimm;

import dorvitra.lcdui.Alert;
import dorvitra.lcdui.AlertType;

/**
 * An error with a code and an extended code: 135/0 a record field that cannot be read, 135/2 a
 * record with fields of no known kind, 140/0 a folder that cannot be listed (FileSystem).
 */
public class ProtocolException extends RuntimeException {

    final int code;
    final int extCode;

    public ProtocolException(int code, int extCode) {
        // For example, code 140 with ext 0 gives "Error #140.0".
        super("Error #" + code + "." + extCode);
        this.code = code;
        this.extCode = extCode;
    }

    /**
     * Shows the error in an alert that closes by itself and returns to the screen below; the
     * caller goes on at once.
     */
    public static void handle(ProtocolException e) {
        Jimm.display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR));
    }
}
