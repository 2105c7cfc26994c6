package Plugins.Opera_Mini_2_00;

/**
 * Browser settings.
 */
public class Config {

    /** Switched off when no cache store can be opened. */
    public static boolean cacheEnabled = true;
}
