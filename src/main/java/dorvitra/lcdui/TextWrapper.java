package dorvitra.lcdui;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into lines for the default font, the one the dorvitra views paint text with.
 */
final class TextWrapper {

    private TextWrapper() {
    }

    /**
     * Returns text with '\n' inserted so that every line fits width pixels. Existing line breaks
     * stay; lines break at the last space that fits, and a word longer than a line is cut.
     */
    static String wrapText(String text, int width) {
        Font font = Font.getDefaultFont();
        StringBuffer out = new StringBuffer();
        int start = 0;
        // Each pass handles one line of the text as given, up to its '\n' or the end.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String rest = text.substring(start, end);
            while (font.stringWidth(rest) > width) {
                // Longest head that fits, at least one character so the loop always ends.
                int n = Math.max(1, rest.length() - 1);
                while (n > 1 && font.substringWidth(rest, 0, n) > width) {
                    n--;
                }
                // Break at the last space at or before n; a space at index 0 does not count, and
                // the word is cut instead.
                int space = rest.lastIndexOf(' ', n);
                if (space > 0) {
                    n = space;
                }
                out.append(rest.substring(0, n)).append('\n');
                // The space at the break is dropped: "aa bb" with room for "aa b" gives "aa", then
                // "bb". A cut word keeps all its characters.
                rest = rest.substring(space > 0 ? n + 1 : n);
            }
            out.append(rest);
            if (end < text.length()) {
                out.append('\n');
            }
            start = end + 1;
        }
        return out.toString();
    }

    /**
     * The lines of a wrapped text.
     */
    static String[] lines(String wrapped) {
        // One more line than there are '\n': "a\nb" gives 2 lines, "" gives 1.
        int count = 1;
        for (int i = 0; i < wrapped.length(); i++) {
            if (wrapped.charAt(i) == '\n') {
                count++;
            }
        }
        String[] lines = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = wrapped.indexOf('\n', start);
            if (end == -1) {
                end = wrapped.length();
            }
            lines[i] = wrapped.substring(start, end);
            start = end + 1;
        }
        return lines;
    }
}
