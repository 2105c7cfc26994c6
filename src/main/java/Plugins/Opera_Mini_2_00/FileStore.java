package Plugins.Opera_Mini_2_00;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A file on the phone's file system (JSR-75) at a path that can be changed between calls. The
 * path is below the file-system root, e.g. "b/Cache/dcache4.url", and a folder path ends in "/".
 * Each call opens its own connection and closes it again.
 */
public class FileStore {

    private String path = "";

    public void setPath(String path) {
        this.path = path;
    }

    private FileConnection open(int mode) throws IOException {
        return (FileConnection) Connector.open("file:///" + path, mode);
    }

    public boolean exists() {
        try {
            FileConnection fc = open(Connector.READ);
            try {
                return fc.exists();
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            // Any failure, a bad path too, counts as a missing file.
            return false;
        }
    }

    /**
     * Creates the empty file. Failures are printed and otherwise ignored.
     */
    public void create() {
        try {
            FileConnection fc = open(Connector.READ_WRITE);
            try {
                fc.create();
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            // A failed create does not throw; a caller that needs the file must check exists.
            System.out.println(e.getMessage());
        }
    }

    public byte[] readBytes() throws IOException {
        FileConnection fc = open(Connector.READ);
        try {
            // The whole file is held in memory at once.
            byte[] data = new byte[(int) fc.fileSize()];
            DataInputStream dis = fc.openDataInputStream();
            // readFully, since a single read may return fewer bytes than the file holds.
            dis.readFully(data);
            dis.close();
            return data;
        } finally {
            fc.close();
        }
    }

    /**
     * Replaces the file's content, creating the file if it is missing.
     */
    public void write(byte[] data) throws IOException {
        FileConnection fc = open(Connector.READ_WRITE);
        try {
            if (fc.exists()) {
                // Truncated first so a shorter content leaves no tail of the old one.
                fc.truncate(0);
            } else {
                fc.create();
            }
            OutputStream os = fc.openOutputStream();
            os.write(data);
            os.close();
        } finally {
            fc.close();
        }
    }

    /**
     * The whole file is read first, so every read on the stream gets as many bytes as it asks
     * for while the file lasts.
     */
    public InputStream openInputStream() throws IOException {
        return new ByteArrayInputStream(readBytes());
    }

    /**
     * Bytes used by the folder at the path; -1 on error.
     */
    public long getSize(boolean includeSubDirs) {
        try {
            FileConnection fc = open(Connector.READ);
            try {
                // Meant for a folder path ending in "/".
                return fc.directorySize(includeSubDirs);
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean delete() {
        try {
            FileConnection fc = open(Connector.READ_WRITE);
            try {
                fc.delete();
                // true only when the delete threw nothing; a missing file gives false.
                return true;
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
