/*
 * Tests the record store against a phone folder under target/phone. Each test first gets an empty
 * store through fresh() and adds string records through add(). The first test checks record ids,
 * the version count and open-handle counting. It also checks that records are saved to a .crms
 * file and read back after the last close. The second test checks an enumeration that filters,
 * sorts and keeps itself updated while records change.
 */
package dorvitra.rms;

import static org.junit.Assert.*;

import firmware.Launcher;
import java.io.File;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreTest {
    /**
     * Runs once before every test, because the store's files live under the phone folder that
     * Launcher.setUp points at.
     */
    @BeforeClass
    public static void phone() {
        Launcher.setUp(new File("target/phone"));
        new File("target/phone/b/Corelet").mkdirs(); // the corelet makes it at start
    }

    /**
     * Deleting first means a store left by an earlier run brings none of its records or ids into
     * the test; opening with true creates the store anew.
     */
    static RecordStore fresh(String name) throws Exception {
        RecordStore.deleteRecordStore(name);
        return RecordStore.openRecordStore(name, true);
    }

    /**
     * A null string stores a zero-length record with null data, so add(rs, null) later gives
     * getRecordSize 0.
     */
    static int add(RecordStore rs, String s) throws Exception {
        return rs.addRecord(s == null ? null : s.getBytes(), 0, s == null ? 0 : s.length());
    }

    @Test
    public void idsVersionsOpenCountsAndPersistence() throws Exception {
        RecordStore a = fresh("dv test");
        RecordStore b = RecordStore.openRecordStore("dv test", false);
        // Opening a name that is already open returns the same object, so a and b share one handle
        // with an open count of two.
        assertSame(a, b);
        int one = add(a, "one"), empty = add(a, null);
        assertEquals(one + 1, empty);
        a.deleteRecord(one);
        int three = add(a, "three");
        assertEquals(empty + 1, three); // ids are never reused
        // The version counts the four changes: two adds, one delete, one add.
        assertEquals(4, a.getVersion());
        try {
            RecordStore.deleteRecordStore("dv test");
            fail("deleted while open");
        } catch (RecordStoreException expected) {
        }
        a.closeRecordStore();
        // Closing a only lowers the open count; the store stays usable until b is closed too.
        assertEquals(2, b.getNumRecords()); // one handle still open
        b.closeRecordStore();
        try {
            b.getNumRecords();
            fail("closed store answered");
        } catch (RecordStoreNotOpenException expected) {
        }
        assertTrue(new File("target/phone/b/Corelet/Rms/dv test.crms").length() > 0);

        RecordStore c = RecordStore.openRecordStore("dv test", false);
        // After the last close, reopening builds a new object from the saved file, so the checks
        // below prove persistence: the empty record, the content and the id counter.
        assertNotSame(a, c);
        assertEquals(0, c.getRecordSize(empty));
        assertEquals("three", new String(c.getRecord(three)));
        assertEquals(three + 1, c.getNextRecordID());
        assertEquals(4, c.getVersion());
        c.closeRecordStore();
        RecordStore.deleteRecordStore("dv test");
        try {
            RecordStore.openRecordStore("dv test", false);
            fail("deleted store opened");
        } catch (RecordStoreNotFoundException expected) {
        }
    }

    @Test
    public void enumerationFiltersSortsAndKeepsUpToDate() throws Exception {
        RecordStore rs = fresh("dv enum");
        add(rs, "b");
        add(rs, "a");
        add(rs, "long");
        add(rs, "d");
        // The filter keeps one-byte records (b, a, d, not long), the comparator orders them by
        // first byte, and true keeps the enumeration updated.
        RecordEnumeration e = rs.enumerateRecords(r -> r.length == 1,
                (x, y) -> x[0] < y[0] ? -1 : x[0] > y[0] ? 1 : 0, true);
        assertEquals(3, e.numRecords());
        assertEquals("d", new String(e.previousRecord())); // from the start: the last
        e.reset();
        // The c added after reset shows up in order because the enumeration is kept updated.
        add(rs, "c");
        StringBuilder order = new StringBuilder();
        while (e.hasNextElement()) {
            order.append(new String(e.nextRecord()));
        }
        assertEquals("abcd", order.toString());
        rs.closeRecordStore();
        // Once its store is closed, the enumeration reports no more elements.
        assertFalse(e.hasNextElement());
        e.destroy();
        try {
            e.numRecords();
            fail("destroyed enumeration answered");
        } catch (IllegalStateException expected) {
        }
    }
}
