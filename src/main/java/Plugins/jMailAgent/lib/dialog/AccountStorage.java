package Plugins.jMailAgent.lib.dialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import dorvitra.rms.RecordStore;

/**
 * The account list in its own record store, one record per entry in list order, each written
 * with writeUTF so that any String comes back unchanged. The entries are stored as given.
 */
public class AccountStorage {
    private String storeName;

    public AccountStorage(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Returns null when the store does not exist or holds no entry.
     */
    public String[] load() {
        try {
            RecordStore rs = RecordStore.openRecordStore(this.storeName, false);
            try {
                int count = rs.getNumRecords();
                if (count == 0) {
                    return null;
                }
                String[] entries = new String[count];
                // Records are numbered from 1 in the order save wrote them.
                for (int i = 0; i < count; i++) {
                    // readUTF reads back the length prefix that writeUTF wrote. A record that save
                    // did not write can throw, and then the whole list is lost and load returns
                    // null.
                    entries[i] = new DataInputStream(new ByteArrayInputStream(rs.getRecord(i + 1))).readUTF();
                }
                return entries;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // Every failure gives the same null as an empty store. This includes a missing store,
            // since openRecordStore is called with create false.
            return null;
        }
    }

    /**
     * The store is deleted and written again, so record ids start at 1 again.
     */
    public void save(String[] entries) {
        try {
            try {
                RecordStore.deleteRecordStore(this.storeName);
            } catch (Exception e) {
                // no store yet
            }
            RecordStore rs = RecordStore.openRecordStore(this.storeName, true);
            try {
                for (int i = 0; i < entries.length; i++) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    new DataOutputStream(bytes).writeUTF(entries[i]);
                    byte[] record = bytes.toByteArray();
                    rs.addRecord(record, 0, record.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // Errors are only printed, and save returns normally whether or not every entry was
            // written.
            System.out.println("AccountStorage.save: " + e);
        }
    }
}
