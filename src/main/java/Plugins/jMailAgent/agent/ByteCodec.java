package Plugins.jMailAgent.agent;

import dorvitra.midlet.MIDlet;

/**
 * Values on the wire: ints are 4 bytes, low byte first; strings are an int byte length followed
 * by the text in Windows-1251, one byte per character. Also holds the current account text
 * "login|password".
 */
public class ByteCodec {
    private static String account = null;

    public static int readInt(byte[] b, int off) {
        // The fourth byte carries the sign: FF FF FF FF reads as -1, 01 02 00 00 as 513.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the 4 bytes do not fit.
     */
    public static void writeInt(byte[] b, int off, int v) {
        b[off + 3] = (byte) (v >> 24);
        b[off + 2] = (byte) (v >> 16);
        b[off + 1] = (byte) (v >> 8);
        b[off] = (byte) v;
    }

    public static String readString(byte[] b, int off, int len) {
        StringBuffer s = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            // The length counts bytes, and one byte is one character.
            s.append(MIDlet.byte2Char(b[off + i]));
        }
        return s.toString();
    }

    /**
     * Writes the length at off and the characters from off + 4; returns the number of text bytes,
     * which is s.length().
     */
    public static int writeString(byte[] b, int off, String s) {
        // Needs 4 + s.length() bytes from off.
        int len = s.length();
        writeInt(b, off, len);
        for (int i = 0; i < len; i++) {
            b[off + 4 + i] = (byte) char2Byte(s.charAt(i));
        }
        return len;
    }

    /**
     * Windows-1251 code of a character, the reverse of MIDlet.byte2Char; '?' for one it lacks.
     */
    static int char2Byte(char ch) {
        if (ch < '\200') {
            return ch;
        }
        if (ch >= 'А' && ch <= 'я') {
            // Example: 'А' (1040) gives 192 and 'я' (1103) gives 255.
            return ch - 848;
        }
        switch (ch) {
            case 'Ё':
                return 168;
            case 'ё':
                return 184;
            case 'і':
                return 179;
            case 'І':
                return 178;
            case 'ї':
                return 191;
            case 'Ї':
                return 175;
            case 'є':
                return 186;
            case 'Є':
                return 170;
            default:
                return '?';
        }
    }

    public static void setAccount(String s) {
        account = s;
    }

    public static String getAccount() {
        return account;
    }
}
