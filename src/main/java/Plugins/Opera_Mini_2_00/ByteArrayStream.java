package Plugins.Opera_Mini_2_00;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer to write into. As a page's content it also carries the page title, and
 * getBytes gives the backing array, of which only the first length() bytes are used.
 */
public class ByteArrayStream extends ByteArrayOutputStream {

    public String title;

    public int length() {
        return count;
    }

    public byte[] getBytes() {
        // Not a copy, and may be longer than length(); a later write can replace it.
        return buf;
    }

    public void setBytes(byte[] bytes) {
        // Used as is; count is the full length, so a later write appends after it.
        buf = bytes;
        count = bytes.length;
    }
}
