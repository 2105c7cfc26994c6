package Plugins.jMailAgent.agent;

/**
 * Transform of the stored account text. It turns each printable ASCII character (33 to 126) 47
 * places round that range and leaves every other byte alone, so applying it twice gives the
 * input back and 7-bit text stays 7-bit.
 */
public class Codec {
    public static byte[] transform(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Bytes are signed, so 0x80 to 0xFF are negative and fall outside the range unchanged.
            int c = data[i];
            if (c >= 33 && c <= 126) {
                // Example: '!' (33) gives 33 + 47 = 80, 'P'; 'P' gives 33 + 94 % 94 = 33, '!'.
                c = 33 + (c - 33 + 47) % 94;
            }
            out[i] = (byte) c;
        }
        return out;
    }

    public static byte[] transform(String s) {
        // Uses the platform's default encoding.
        return transform(s.getBytes());
    }
}
