package Plugins.Opera_Mini_2_00;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Opens the file store and holds the settings the page cache reads.
 */
public class CacheSettings {

    /** Most pages whose view state is kept in memory; at least 1. */
    public static int maxPageIndexSize = 10;
    /** Compare URLs in the form TextCodec.normalize gives. */
    public static boolean normalizeUrls = false;

    /**
     * Returns current if there is one, else a new store. Returns null when the phone has no
     * file system (no JSR-75 or no root).
     */
    public static FileStore openStore(FileStore current) {
        if (current != null) {
            return current;
        }
        // Throwable, not Exception: a phone without the JSR-75 classes fails with an Error, and
        // that gives null too.
        try {
            // A file system with no roots gives null as well.
            if (FileSystemRegistry.listRoots().hasMoreElements()) {
                return new FileStore();
            }
        } catch (Throwable e) {
        }
        return null;
    }
}
