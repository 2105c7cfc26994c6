package Plugins.Jimm;

/**
 * Key events of a screen: keys the screen does not use itself, cursor moves and the fire key on
 * the current item.
 */
public interface FormListener {

    void keyPressed(FormItem2 src, int keyCode, int type);

    void selectionChanged(FormItem2 src);

    void itemActivated(FormItem2 src);
}
