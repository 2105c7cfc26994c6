package Plugins.Opera_Mini_2_00;

/**
 * Text helpers: UTF-8 encoding and decoding of char arrays, the URL form used to compare URLs,
 * and the report of a fatal error.
 */
public class TextCodec {

    /**
     * Reports an error after which the browser part that hit it cannot work. The caller decides
     * how to stop.
     */
    public static void handleFatalError() {
        System.out.println("Fatal error: file storage is not available");
    }

    /**
     * Encodes len chars as UTF-8 (one to three bytes each) into dst from dstOff and returns the
     * number of bytes. With countOnly true nothing is written and dst may be null.
     */
    public static int encode(char[] src, int off, int len, byte[] dst, int dstOff,
            boolean countOnly) {
        // With countOnly true a first call can size dst for a second one.
        int p = dstOff;
        for (int i = off; i < off + len; i++) {
            char c = src[i];
            if (c < 0x80) {
                if (!countOnly) {
                    dst[p] = (byte) c;
                }
                p++;
            } else if (c < 0x800) {
                if (!countOnly) {
                    // Example: 'é' (0xE9) gives C3 A9.
                    dst[p] = (byte) (0xc0 | c >> 6);
                    dst[p + 1] = (byte) (0x80 | c & 0x3f);
                }
                p += 2;
            } else {
                // Every char from 0x800 up, each half of a surrogate pair too, takes three bytes,
                // so a character outside the BMP costs six. Example: '€' (0x20AC) gives E2 82 AC.
                if (!countOnly) {
                    dst[p] = (byte) (0xe0 | c >> 12);
                    dst[p + 1] = (byte) (0x80 | c >> 6 & 0x3f);
                    dst[p + 2] = (byte) (0x80 | c & 0x3f);
                }
                p += 3;
            }
        }
        return p - dstOff;
    }

    /**
     * Decodes len UTF-8 bytes into dst from dstOff and returns the number of chars, which is at
     * most len. A sequence cut off at the end throws.
     */
    public static int decode(byte[] src, int off, int len, char[] dst, int dstOff) {
        int p = dstOff;
        for (int i = off; i < off + len;) {
            int c = src[i++] & 0xff;
            if (c >= 0xe0) {
                c = (c & 0x0f) << 12 | (src[i++] & 0x3f) << 6 | src[i++] & 0x3f;
            } else if (c >= 0xc0) {
                // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                c = (c & 0x1f) << 6 | src[i++] & 0x3f;
            }
            dst[p++] = (char) c;
        }
        return p - dstOff;
    }

    /**
     * The form in which two URLs of the same page are equal: null is "", the scheme and host are
     * lower case, an empty path is "/", and with dropFragment the "#..." part is cut off.
     */
    public static String normalize(String url, boolean dropFragment) {
        if (url == null) {
            return "";
        }
        // Trimmed before the fragment is cut, so spaces around the URL never count.
        url = url.trim();
        if (dropFragment && url.indexOf('#') != -1) {
            url = url.substring(0, url.indexOf('#'));
        }
        int start = url.indexOf("://");
        // A URL without "://" is kept as it is, in its own case.
        if (start == -1) {
            return url;
        }
        int end = start + 3;
        // The host, with any user and port, ends at the first '/', '?' or '#'; only that part and
        // the scheme are lower-cased, the path keeps its case.
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) == -1) {
            end++;
        }
        String rest = url.substring(end);
        if (!rest.startsWith("/")) {
            rest = "/" + rest;
        }
        return url.substring(0, end).toLowerCase() + rest;
    }
}
