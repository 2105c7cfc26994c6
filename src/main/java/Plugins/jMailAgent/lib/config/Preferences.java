/*
 * Stores small settings as raw byte arrays, keyed by integer id, in one cached Hashtable. values()
 * fills the cache from the store on its first call. load, getBoolean and getInt read from the
 * cache, and setBytes and setBoolean write into it and then call save unless write-through is off.
 * save writes out the whole cache, and writeRecord replaces the single record; MailComposer and
 * TrafficScreen also use writeRecord for their own stores.
 */
package Plugins.jMailAgent.lib.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import dorvitra.rms.RecordStore;

/**
 * Typed settings by number, kept as bytes in record 1 of the store "Config": an int count, then
 * per setting its int id, int length and bytes. The store is read on first use. While enabled
 * every set writes the store at once; after setWriteThrough(false) only save() writes it.
 */
public class Preferences {
    private static final String STORE_NAME = "Config";
    /**
     * This is null until the first values() call. Changes made while write-through is off exist
     * only here until save runs.
     */
    static Hashtable values = null;
    private static boolean enabled = true;

    public static void setWriteThrough(boolean writeThrough) {
        enabled = writeThrough;
    }

    /**
     * Synchronized so two first callers cannot both read the store. A read that fails partway
     * keeps the settings parsed before the failure.
     */
    private static synchronized Hashtable values() {
        if (values == null) {
            values = new Hashtable();
            try {
                RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
                try {
                    if (rs.getNumRecords() > 0) {
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                        int count = in.readInt();
                        for (int i = 0; i < count; i++) {
                            int id = in.readInt();
                            // The length prefix sizes the buffer, and readFully takes exactly that
                            // many bytes, so the next id starts right after them.
                            byte[] data = new byte[in.readInt()];
                            in.readFully(data);
                            values.put(new Integer(id), data);
                        }
                    }
                } finally {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                // A missing or damaged store leaves every setting at its default.
                System.out.println("Preferences: " + e);
            }
        }
        return values;
    }

    public static synchronized void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Goes through values(), so a save before any read first loads the stored settings
            // instead of writing an empty table.
            Hashtable v = values();
            out.writeInt(v.size());
            for (Enumeration e = v.keys(); e.hasMoreElements();) {
                Integer id = (Integer) e.nextElement();
                byte[] data = (byte[]) v.get(id);
                out.writeInt(id.intValue());
                out.writeInt(data.length);
                out.write(data);
            }
            byte[] record = bytes.toByteArray();
            writeRecord(STORE_NAME, record);
        } catch (Exception e) {
            System.out.println("Preferences.save: " + e);
        }
    }

    /** Keeps record as the only record of the store. */
    public static void writeRecord(String store, byte[] record) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            // Record ids start at 1, so an existing record is overwritten in place and an empty
            // store gets its first record.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, record, 0, record.length);
            } else {
                rs.addRecord(record, 0, record.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    public static byte[] load(int id, byte[] def) {
        byte[] data = (byte[]) values().get(new Integer(id));
        return data != null ? data : def;
    }

    public static void setBytes(int id, byte[] v) {
        values().put(new Integer(id), v);
        if (enabled) {
            save();
        }
    }

    public static boolean getBoolean(int id, boolean def) {
        byte[] data = load(id, null);
        // Only a one-byte value counts, and any nonzero byte is true. A value of any other length,
        // such as four int bytes, falls back to def.
        return data != null && data.length == 1 ? data[0] != 0 : def;
    }

    public static void setBoolean(int id, boolean v) {
        setBytes(id, new byte[] {(byte) (v ? 1 : 0)});
    }

    public static int getInt(int id, int def) {
        byte[] data = load(id, null);
        if (data == null || data.length != 4) {
            return def;
        }
        // The bytes are read big-endian, so 0x00 0x00 0x01 0x2C gives 300. The 0xff masks stop
        // negative bytes from sign-extending.
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
    }
}
