/*
 * Maps between single byte values and Unicode characters, including Cyrillic letters: byte2Char
 * and char2Byte handle one value, and ascii2Utf and utf2Ascii apply them to whole strings.
 * bytesToStrings builds on this to turn raw file contents into trimmed lines. The remaining
 * helpers convert between String arrays and Vectors, test file names by extension, and shorten
 * text to a width measured by Informer_UI.stringWidth. The file sorters sort a key array by date,
 * size or extension and swap the name array in step with it.
 */
package Modules;

import ObneNor.Informer.Informer_UI;

import java.util.Date;
import java.util.Vector;

public class StringConverter {

    /**
     * Decodes through ascii2Utf and splits on '\n'. Each line is trimmed, which also drops a '\r'
     * before the break. The last line is kept even without a final '\n', but a trailing '\n' adds
     * no empty element: "a\r\nb\n" gives {"a","b"}. Empty input gives an empty array; null gives
     * null.
     */
    public static String[] bytesToStrings(byte[] bytes) {
        String[] result;
        String line;
        Vector vector;
        int i;
        char[] chars;

        result = null;

        if (bytes != null) {
            String text = new String(bytes);
            text = ascii2Utf(text);
            chars = text.toCharArray();
            line = "";
            vector = new Vector();

            for (i=0; i<chars.length; i++) {
                if (chars[i] != '\n') {
                    line += chars[i];
                }
                if (chars[i] == '\n' || i == chars.length-1) {
                    line = line.trim();
                    vector.addElement(line);
                    line = "";
                }
            }
            result = StringConverter.vectorToStrings(vector);

            text = null;
            chars = null;
            vector = null;
        }
        return result;
    }

    public static char byte2Char(int charCode) {
       
        if (charCode < 0) {
            charCode = charCode + 256;
        }

        char c = (char)charCode;
        if (c == '\n') {
            return c;
        } else if (c == '\r') {
            return c;
        } else if (c == '\t') {
            return c;
        } else if (c < 32) {  // крякозябры
            return ' ';
        } else if (c < 128) {  // латиница
            return c;
        } else if (charCode == 168) {
            return 'Ё';
        } else if (charCode == 184) {
            return 'ё';
        } else if (charCode == 179) {
            return 'і';
        } else if (charCode == 178) {
            return 'І';
        } else if (charCode == 191) {
            return 'ї';
        } else if (charCode == 175) {
            return 'Ї';
        } else if (charCode == 186) {
            return 'є';
        } else if (charCode == 170) {
            return 'Є';
        } else if (charCode < 192) {  // крякозябры
            return ' ';
        } else if (charCode <= 255) {  // русский
            return (char)(848 + c);
        }
        return ' ';
    }

    public static int char2Byte(char c) {

        if (c == '\n') {
            return c;
        } else if (c == '\r') {
            return c;
        } else if (c == '\t') {
            return c;
        } else if (c < 32) {   // крякозябры
            return 32;  // space
        } else if (c < 128) {  // латиница
            return c;
        } else if (c == 'Ё') {
            return 168;
        } else if (c == 'ё') {
            return 184;
        } else if (c == 'і') {
            return 179;
        } else if (c == 'І') {
            return 178;
        } else if (c == 'ї') {
            return 191;
        } else if (c == 'Ї') {
            return 175;
        } else if (c == 'є') {
            return 186;
        } else if (c == 'Є') {
            return 170;
        } else if(c < '\u0410') {  // крякозябры
            return 32;  // пробел
        } else if(c <= '\u044f') {  // русский
            return c - 848;
        }
        return 32;    // пробел
    }

    /**
     * Maps each byte of source in the default encoding through byte2Char. Any exception gives ""
     * instead of a partial result.
     */
    public static String ascii2Utf(String source) {
        String result;

        result = "";

        try {
            byte[] bytes = source.getBytes();
            for (int i=0; i<bytes.length; i++) {
                result += String.valueOf(byte2Char(bytes[i]));
            }
        } catch (Exception error) {
            result = "";
        }

        return result;
    }

    /**
     * Each output char holds a value from 0 to 255, one per input char, so the length never
     * changes.
     */
    public static String utf2Ascii(String source) {
        String result;

        result = "";

        try {
            char[] chars = source.toCharArray();
            for (int i=0; i<chars.length; i++) {
                result += (char)char2Byte(chars[i]);
            }
        } catch (Exception error) {
            result = "";
        }

        return result;
    }

    /**
     * Both the name and the extensions are upper-cased, so "Song.Mp3" matches.
     */
    public static boolean isMusic(String key) {
        return (
          key.toUpperCase().endsWith(".MP3") || key.toUpperCase().endsWith(".AMR") ||
          key.toUpperCase().endsWith(".MID") || key.toUpperCase().endsWith(".MIDI") ||
          key.toUpperCase().endsWith(".IMY") || key.toUpperCase().endsWith(".WAV") ||
          key.toUpperCase().endsWith(".M4A") || key.toUpperCase().endsWith(".MP4")
        );
    }

    public static boolean isPicture(String key) {
        return(
          key.toUpperCase().endsWith(".GIF") || key.toUpperCase().endsWith(".JPEG") ||
          key.toUpperCase().endsWith(".JPG") || key.toUpperCase().endsWith(".PNG")
        );
    }

    public static Vector stringsToVector(String[] source) {	Vector result;
        int i;
        result = new Vector();
        for (i=0; i<source.length; i++) {
            result.addElement(source[i]);
        }
        return result;
    }

    /**
     * Every element, including the last, is followed by '\n': {"a","b"} gives "a\nb\n".
     */
    public static String stringsToString(String[] source) {
        String result;
        int i;
        result = "";
        for (i=0; i<source.length; i++) {
            result += source[i] + '\n';
        }
        return result;
    }

    /**
     * Each element is cast to String, so any other element type throws ClassCastException.
     */
    public static String[] vectorToStrings(Vector source) {
        String[] result;
        int i;
        result = new String[source.size()];
        for (i=0; i<source.size(); i++) {
            result[i] = (String)source.elementAt(i);
        }
        return result;
    }

    public static String vectorToString(Vector source) {
        String result;
        int i;
        result = "";
        for (i=0; i<source.size(); i++) {
            result += (String)source.elementAt(i) + '\n';
        }
        return result;
    }

    /**
     * Shallow copy: the new Vector holds the same element references.
     */
    public static Vector vectorToVector(Vector source) {
        Vector result;
        int i;
        result = new Vector();
        for (i=0; i<source.size(); i++) {
            result.addElement(source.elementAt(i));
        }
        return result;
    }

    public static boolean getIsBreakChar(char c) {
        return (c == '\n' || c == '\r');
    }

    /**
     * Replaces breaks one character for one, so "\r\n" becomes "\n\n" rather than a single break,
     * and the length is unchanged.
     */
    public static String flipBreaks(String text, boolean isUnix) {

        char[] chars = text.toCharArray();
        for (int i=0; i<chars.length; i++) {
            if (StringConverter.getIsBreakChar(chars[i])) {
                if (isUnix) {
                    chars[i] = '\n';
                } else {
                    chars[i] = '\r';
                }
            }
        }
        return new String(chars);
    }

    /**
     * Swaps the two elements in place and returns the same Vector. Trace with indexes 1 and 3 on
     * [a,b,c,d]: [a,c,d], then [a,d,c,d], then [a,d,c], then [a,d,c,b]. Equal indexes leave it
     * unchanged.
     */
    public static Vector replaceObjects_Vector(Vector vector, int indexFrom, int indexTo) {
        Object objFrom = vector.elementAt(indexFrom);
        Object objTo = vector.elementAt(indexTo);
        vector.removeElementAt(indexFrom);
        vector.insertElementAt(objTo, indexFrom);
        vector.removeElementAt(indexTo);
        vector.insertElementAt(objFrom, indexTo);
        return vector;
    }

    /**
     * Text narrower than width comes back as is. Otherwise, characters are added while the text so
     * far plus "..." stays narrower than width, and then "..." is appended.
     */
    public static String fitString(String text, int width) {
       String result;
       int i;

        if (Informer_UI.stringWidth(text) < width) {
            result = text;
        } else {
            result = "";
            for (i=0; Informer_UI.stringWidth(result + text.substring(i, i+1) + "...") < width && i<text.length(); i++) {
                result += text.substring(i, i+1);
            }
            text = null;
            result += "...";
        }

        return result;
    }                 

    /**
     * Ascending bubble sort that stops after a pass with no swap. A non-null firstArray is swapped
     * in step, so names stay paired with their keys. Equal keys are never swapped, so their order
     * is kept.
     */
    public static void sortLongArray(long[] array, String[] firstArray) {

        boolean isOK;
        int i, j;
        long nmb;
        String str;

        for (i=0; i<array.length; i++) {
            isOK = true;
            for (j=0; j<array.length-1; j++) {
                if (array[j] > array[j+1]) {
                    nmb = array[j];
                    array[j] = array[j+1];
                    array[j+1] = nmb;
                    if (firstArray != null) {
                        str = firstArray[j];
                        firstArray[j] = firstArray[j+1];
                        firstArray[j+1] = str;
                    }
                    isOK = false;
                }
            }
            if (isOK) {
                break;
            }
        }
    }

    /**
     * Sorts array[left..right], inclusive, by String.compareTo, which orders by character code, so
     * upper case comes before lower case. firstArray, when given, moves in step. Callers pass
     * length-1 as right, so an empty array gives -1 and returns at once.
     */
    public static void sortList(String[] array, int left, int right, String[] firstArray) {

        // сортировка массива <array> методом QuickSort

        int i;
        int j;
        String reference,tmp;

        if (left >= right) return;

        i = left;
        j = right;

        do {
            reference = array[(i+j)/2];
            while (array[i].compareTo(reference) < 0) i++;
            while (array[j].compareTo(reference) > 0) j--;
            if (i<=j) {
                tmp = array[i];
                array[i] = array[j];
                array[j] = tmp;
                if (firstArray != null) {
                    tmp = firstArray[i];
                    firstArray[i] = firstArray[j];
                    firstArray[j] = tmp;
                }    
                i++;
                j--;
            }
        } while (i < j);
        if(j > left) sortList(array, left, j, firstArray);
        if(i < right) sortList(array, i, right, firstArray);
    }

    /**
     * Returns a new sorted Vector; the Vector passed in is not reordered.
     */
    public static Vector sortList(Vector vector) {

        String[] array;

        array = StringConverter.vectorToStrings(vector);
        sortList(array, 0, array.length-1, null);

        vector = StringConverter.stringsToVector(array);

        return vector;
    }

    /**
     * Builds a number from each file's modification time by parsing Date.toString(), whose "EEE
     * MMM dd HH:mm:ss zzz yyyy" layout puts the month at 4 to 7, the day at 8 to 10 and the time
     * at 11 to 19. The year is read from the last four characters, so a time zone name of any
     * length works. array is then sorted by these numbers. Names are joined directly to path, so
     * path needs its trailing '/'.
     */
    public static void sortFilesByDate(String path, String[] array) {

        long[] timeArray;
        int i;
        String temp;

        timeArray = new long[array.length];

        for (i=0; i<array.length; i++) {
            temp = new Date(new CoreletFileSystem(path + array[i]).lastModified()).toString();
            // Each field weighs more than all lower ones together: minute 60, hour 3600, day
            // 86400, month 32 days and year 13 months, in seconds.
            long mounth = 2764800;
            if (temp.substring(4, 7).equals("Jan")) {  // month
                mounth *= 1;
            } else if (temp.substring(4, 7).equals("Feb")) {
                mounth *= 2;
            } else if (temp.substring(4, 7).equals("Mar")) {
                mounth *= 3;
            } else if (temp.substring(4, 7).equals("Apr")) {
                mounth *= 4;
            } else if (temp.substring(4, 7).equals("May")) {
                mounth *= 5;
            } else if (temp.substring(4, 7).equals("Jun")) {
                mounth *= 6;
            } else if (temp.substring(4, 7).equals("Jul")) {
                mounth *= 7;
            } else if (temp.substring(4, 7).equals("Aug")) {
                mounth *= 8;
            } else if (temp.substring(4, 7).equals("Sep")) {
                mounth *= 9;
            } else if (temp.substring(4, 7).equals("Oct")) {
                mounth *= 10;
            } else if (temp.substring(4, 7).equals("Nov")) {
                mounth *= 11;
            } else if (temp.substring(4, 7).equals("Dec")) {
                mounth *= 12;
            }
            // Year 2010 gives 2010*35942400, beyond an int, so the times are longs.
            timeArray[i] =  Integer.parseInt(temp.substring(17, 19))                    // second
                          + Integer.parseInt(temp.substring(14, 16)) * 60               // minute
                          + Integer.parseInt(temp.substring(11, 13)) * 3600             // hour
                          + Integer.parseInt(temp.substring( 8, 10)) * 86400            // day
                          + mounth                                                      // month
                          + Integer.parseInt(temp.substring(temp.length()-4)) * 35942400L // year
                          ;  
            temp = null;
        }

        sortLongArray(timeArray, array);

        timeArray = null;
    }

    /**
     * Sizes come from fileSize(), so folders and entries that cannot be read get -1 and sort
     * first.
     */
    public static void sortFilesBySize(String path, String[] array) {

        long[] sizeArray;
        int i;

        sizeArray = new long[array.length];
        for (i=0; i<array.length; i++) {
            sizeArray[i] = (int)(new CoreletFileSystem(path + array[i]).fileSize());
        }

        sortLongArray(sizeArray, array);

        sizeArray = null;
    }

    /**
     * Sorts by the text after the last '.', moving the names along. A name with no dot, or only a
     * leading dot, gets "" and sorts first. For example, {"b.png","a","c.gif"} gets keys
     * {"png","","gif"} and ends as {"a","c.gif","b.png"}.
     */
    public static void sortFilesByType(String[] array)
    {
        String[] filterArray;
        int i;

        filterArray = new String[array.length];

        for (i=0; i<array.length; i++) {
            if (array[i].lastIndexOf('.') > 0) {
                filterArray[i] = array[i].substring(array[i].lastIndexOf('.')+1);
            } else {
                filterArray[i] = "";
            }
        }

        sortList(filterArray, 0, filterArray.length-1, array);

        filterArray = null;
    }

}
