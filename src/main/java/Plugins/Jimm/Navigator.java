package Plugins.Jimm;

/**
 * Told when the user comes back from a menu. The app keeps no navigation state, so there is
 * nothing to bring up to date.
 */
public class Navigator {

    public static void update(boolean on) {
    }
}
