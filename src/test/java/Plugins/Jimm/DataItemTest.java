/*
 * Checks that DataItem parses sample records and serializes them back, and that malformed records
 * raise ProtocolException. roundTrip parses a whole array and checks the kind. It then compares
 * the output with the input from index 4 on, and checks the first byte of the output. fails
 * expects code 135 together with the given extended code.
 */
package Plugins.Jimm;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class DataItemTest {
    /**
     * Two sample records used both whole and, in fails, cut short.
     */
    static final byte[] NAMED = {0x2A, 4, 0, 9, 0, 18, 0, 1, 0, 2, 'a', 'b', 0, 5, 0, 1, 'c', 0, 6, 0, 3, 1, 2, 3};
    static final byte[] NUMBERED = {0x2A, 4, 0, 9, 0, 11, 0, 4, 0, 1, 'x', 0, 8, 0, 2, 0, 7};

    static DataItem roundTrip(byte[] rec, int kind) {
        DataItem d = (DataItem) DataItem.parse(rec, 0, rec.length);
        assertEquals(kind, d.getKind());
        byte[] again = d.serialize();
        // Bytes 1 to 3 are not compared, so serialize may write different values there than the
        // input had.
        assertArrayEquals(Arrays.copyOfRange(rec, 4, rec.length), Arrays.copyOfRange(again, 4, again.length));
        assertEquals(0x2A, again[0]);
        return d;
    }

    @Test
    public void eachKindSerializesAndParsesBack() {
        DataItem named = roundTrip(NAMED, 1);
        assertEquals("c", named.label);
        assertArrayEquals(new byte[] {1, 2, 3}, named.payload);
        assertEquals(-1, named.getNumber());
        assertEquals(7, roundTrip(NUMBERED, 2).getNumber());
        // A fresh DataItem serializes to six bytes and parses back as kind 3.
        byte[] empty = new DataItem().serialize();
        assertEquals(6, empty.length);
        assertEquals(3, roundTrip(empty, 3).getKind());
    }

    /**
     * The length is passed separately from the array, so a caller can claim more bytes than the
     * array holds.
     */
    static void fails(byte[] rec, int len, int ext) {
        try {
            DataItem.parse(rec, 0, len);
            fail();
        } catch (ProtocolException e) {
            assertEquals(135, e.code);
            assertEquals(ext, e.extCode);
        }
    }

    @Test
    public void unreadableFieldAndUnknownCombinationAreRefused() {
        fails(Arrays.copyOf(NUMBERED, 14), 14, 0); // number value cut off
        fails(NUMBERED, NUMBERED.length + 2, 0); // length past the data
        fails(Arrays.copyOf(NAMED, 17), 17, 2); // name and label without payload
    }
}
