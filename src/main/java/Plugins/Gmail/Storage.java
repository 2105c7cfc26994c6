package Plugins.Gmail;

import javax.microedition.rms.RecordStoreException;

import dorvitra.rms.RecordStore;

/**
 * Keeps one record of bytes per record store.
 */
public final class Storage {

	private Storage() {
	}

	/**
	 * Replaces the record of the named store, creating the store if needed.
	 * @param data The bytes to keep.
	 * @param name The name of the record store.
	 * @throws RecordStoreException If the store cannot be written.
	 */
	public static void save(byte[] data, String name) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// The store only ever holds record 1. The first save adds it, since RMS numbers
			// records from 1, and every later save overwrites it.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		}
		finally {
			store.closeRecordStore();
		}
	}

	/**
	 * Returns the record of the named store.
	 * @param name The name of the record store.
	 * @return The bytes kept, or null if the store or its record is absent.
	 */
	public static byte[] load(String name) {
		try {
			// With false, a missing store is not created: the open fails, and the catch below
			// turns that into null.
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				return store.getNumRecords() == 0 ? null : store.getRecord(1);
			}
			finally {
				store.closeRecordStore();
			}
		}
		catch (RecordStoreException e) {
			return null;
		}
	}
}
