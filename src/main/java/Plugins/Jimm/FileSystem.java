package Plugins.Jimm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The phone's files. Paths start with "/" and folders end in "/"; "/" itself lists the drives.
 */
public class FileSystem {

    private FileConnection connection;

    /**
     * The drives as "b/", or "../" followed by the folder's entries as the file system names
     * them (folders only when onlyDirs). A folder that cannot be listed throws
     * ProtocolException(140, 0).
     */
    public static String[] list(String dir, boolean onlyDirs) {
        Vector names = new Vector();
        try {
            if (dir.equals("/")) {
                for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
                    String root = (String) e.nextElement();
                    // A root such as "/b" or "b" becomes "b/".
                    if (root.startsWith("/")) {
                        root = root.substring(1);
                    }
                    names.addElement(root.endsWith("/") ? root : root + "/");
                }
            } else {
                // Every folder except "/" starts with "../".
                names.addElement("../");
                FileConnection c = (FileConnection) Connector.open("file://" + dir, Connector.READ);
                try {
                    for (Enumeration e = c.list(); e.hasMoreElements();) {
                        String name = (String) e.nextElement();
                        // List names of folders end in "/", which is how folders are picked out
                        // here.
                        if (!onlyDirs || name.endsWith("/")) {
                            names.addElement(name);
                        }
                    }
                } finally {
                    // The connection is closed even when listing fails.
                    c.close();
                }
            }
        } catch (Exception e) {
            throw new ProtocolException(140, 0);
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    public static FileSystem create() {
        return new FileSystem();
    }

    public void open(String path) throws IOException {
        // open must come before fileSize and close, which use this connection.
        connection = (FileConnection) Connector.open("file://" + path, Connector.READ);
    }

    public long fileSize() throws IOException {
        return connection.fileSize();
    }

    public void close() throws IOException {
        connection.close();
    }

    // root is a drive as list("/") names it, e.g. "b/"
    public static long getTotalSize(String root) throws IOException {
        FileConnection c = (FileConnection) Connector.open("file:///" + root, Connector.READ);
        try {
            return c.totalSize();
        } finally {
            c.close();
        }
    }
}
