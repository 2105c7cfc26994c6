/*
 * Callback that receives a Command together with the Item it was invoked on.
 */
package dorvitra.lcdui;

public interface ItemCommandListener {

    public void commandAction(Command c, Item item);
}
