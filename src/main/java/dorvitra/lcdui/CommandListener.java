/*
 * Receives a command together with the displayable it came from.
 */
package dorvitra.lcdui;

public interface CommandListener {

    public void commandAction(Command c, Displayable d);
}
