package Plugins.Jimm;

/**
 * Key events of a screen: keys the screen does not use itself, cursor moves and the fire key on
 * the current item.
 */
public interface FormListener {

    /**
     * FormItem and ListForm always pass 0 as type.
     */
    void keyPressed(FormItem src, int keyCode, int type);

    void selectionChanged(FormItem src);

    void itemActivated(FormItem src);
}
