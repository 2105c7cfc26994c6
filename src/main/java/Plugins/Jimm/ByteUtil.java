package Plugins.Jimm;

/**
 * Byte helpers of the record format. Words are 16 bits, high byte first; strings take one byte
 * per char.
 */
final class ByteUtil {

    static void putByte(byte[] buf, int off, int value) {
        buf[off] = (byte) value;
    }

    static void putWord(byte[] buf, int off, int value) {
        // Only the low 16 bits are stored: 0x1234 becomes 0x12, 0x34.
        buf[off] = (byte) (value >> 8);
        buf[off + 1] = (byte) value;
    }

    static int getWord(byte[] buf, int off) {
        // The & 0xFF masks stop sign extension, so the result is always 0..65535.
        return ((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF);
    }

    static byte[] stringToBytes(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            // The high byte of each char is dropped, so a round trip through bytesToString keeps
            // only chars up to 0xFF.
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    static String bytesToString(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        for (int i = 0; i < b.length; i++) {
            sb.append((char) (b[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The TLV at off is a type word, a length word and the value; returns a copy of the value, or
     * null when the header or the value runs past the end of buf.
     */
    static byte[] getTlvValue(byte[] buf, int off) {
        // The 4-byte header must fit first.
        if (off + 4 > buf.length) {
            return null;
        }
        int len = getWord(buf, off + 2);
        // For example, off 0 with len 3 needs at least 7 bytes.
        if (off + 4 + len > buf.length) {
            return null;
        }
        byte[] value = new byte[len];
        System.arraycopy(buf, off + 4, value, 0, len);
        return value;
    }
}
