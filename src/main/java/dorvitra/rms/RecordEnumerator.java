/*
 * Enumerates a RecordStore as a private array of matching ids, built by rebuild and walked by an
 * index. Every move and read of ids and index happens under RecordStore.LOCK, the same lock the
 * store holds when it calls the listener methods. While kept updated the enumerator is a listener
 * on the store, so each add, change or delete rebuilds the array and sends the index back to the
 * start. After destroy, every method that checks the flag throws IllegalStateException.
 */
package dorvitra.rms;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The ids of the records the filter matches, in the comparator's order (else in id order), taken
 * when made and at each rebuild; rebuilt on every change of the store while kept updated. From
 * the start position next gives the first id and previous the last.
 */
class RecordEnumerator implements RecordEnumeration, RecordListener {
  private RecordStore      rs;
  private RecordFilter     filter;
  private RecordComparator comparator;
  /**
   * True while this enumerator is registered as a listener on rs.
   */
  private boolean          keepUpdated;
  private boolean          destroyed;
  /**
   * Replaced as a whole by each rebuild, never edited in place.
   */
  private int[]            ids;
  /**
   * Index in ids of the id last given; -1 is the start position.
   */
  private int              index;

  RecordEnumerator(RecordStore rs, RecordFilter filter,
                   RecordComparator comparator, boolean keepUpdated) {
    this.rs = rs;
    this.filter = filter;
    this.comparator = comparator;
    this.keepUpdated = keepUpdated;
    // Once registered, each later change of rs calls rebuild through the listener methods.
    if (keepUpdated) {
      rs.addRecordListener(this);
    }
    rebuild();
  }

  public int numRecords() {
    checkDestroyed();
    synchronized (RecordStore.LOCK) {
      return this.ids.length;
    }
  }

  public byte[] nextRecord() throws InvalidRecordIDException,
      RecordStoreNotOpenException, RecordStoreException {
    // Checked first, so a closed store throws before the index moves.
    checkOpen();
    return this.rs.getRecord(nextRecordId());
  }

  public int nextRecordId() throws InvalidRecordIDException {
    checkDestroyed();
    synchronized (RecordStore.LOCK) {
      // At the last id, or with no ids at all, the index stays put and the call throws.
      if (this.index + 1 >= this.ids.length) {
        throw new InvalidRecordIDException();
      }
      this.index += 1;
      return this.ids[this.index];
    }
  }

  public byte[] previousRecord() throws InvalidRecordIDException,
      RecordStoreNotOpenException, RecordStoreException {
    checkOpen();
    return this.rs.getRecord(previousRecordId());
  }

  public int previousRecordId() throws InvalidRecordIDException {
    checkDestroyed();
    synchronized (RecordStore.LOCK) {
      // From the start position previous goes to the last id: with 3 ids, i is 2. At index 0, i is
      // -1 and the call throws.
      int i = this.index < 0 ? this.ids.length - 1 : this.index - 1;
      if (i < 0) {
        throw new InvalidRecordIDException();
      }
      this.index = i;
      return this.ids[i];
    }
  }

  public boolean hasNextElement() {
    checkDestroyed();
    synchronized (RecordStore.LOCK) {
      // A closed store reports no next element even if ids remain.
      return this.rs.isOpen() && this.index + 1 < this.ids.length;
    }
  }

  public boolean hasPreviousElement() {
    checkDestroyed();
    synchronized (RecordStore.LOCK) {
      // From the start any id counts as a previous one; otherwise only a position past the first
      // does.
      return this.rs.isOpen()
          && (this.index < 0 ? this.ids.length > 0 : this.index > 0);
    }
  }

  public void reset() {
    checkDestroyed();
    synchronized (RecordStore.LOCK) {
      this.index = -1;
    }
  }

  /**
   * Takes the ids again from the store, which has none once closed, and goes to the start
   * position.
   */
  public void rebuild() {
    checkDestroyed();
    synchronized (RecordStore.LOCK) {
      // With a closed store the array is empty, so ids ends up empty.
      int[] all = this.rs.isOpen() ? this.rs.getRecordIds() : new int[0];
      int[] kept = new int[all.length];
      byte[][] data = new byte[all.length][];
      int count = 0;
      for (int i = 0; i < all.length; i++) {
        byte[] record;
        try {
          record = this.rs.getRecord(all[i]);
        } catch (RecordStoreException ex) {
          // A record the store refuses to read is left out.
          continue;
        }
        // A null filter keeps every readable record.
        if (this.filter != null && !this.filter.matches(record)) {
          continue;
        }
        // Insertion sort: a record goes before the first kept one it precedes.
        int at = count;
        // Ties never move a record forward, so equal records stay in the order getRecordIds gave
        // them. Example: kept data A, C and a new B that precedes C gives at 1, and C shifts to
        // index 2.
        if (this.comparator != null) {
          for (int j = 0; j < count; j++) {
            if (this.comparator.compare(record, data[j]) == RecordComparator.PRECEDES) {
              at = j;
              break;
            }
          }
        }
        // Shifts both tails one slot right; the arrays are sized for every id, so there is always
        // room.
        System.arraycopy(kept, at, kept, at + 1, count - at);
        System.arraycopy(data, at, data, at + 1, count - at);
        kept[at] = all[i];
        data[at] = record;
        count++;
      }
      // Trims the array to the count actually kept.
      this.ids = new int[count];
      System.arraycopy(kept, 0, this.ids, 0, count);
      // Each rebuild, including one caused by a store change, restarts the enumeration.
      this.index = -1;
    }
  }

  public void keepUpdated(boolean keepUpdated) {
    checkDestroyed();
    this.keepUpdated = keepUpdated;
    // Turning updates on rebuilds at once; turning them off only unregisters and leaves ids as
    // last built.
    if (keepUpdated) {
      this.rs.addRecordListener(this);
      rebuild();
    }else {
      this.rs.removeRecordListener(this);
    }
  }

  public boolean isKeptUpdated() {
    checkDestroyed();
    return this.keepUpdated;
  }

  /**
   * Every later call throws IllegalStateException.
   */
  public void destroy() {
    checkDestroyed();
    // Unregisters whether or not updates were on.
    this.rs.removeRecordListener(this);
    this.destroyed = true;
  }

  /**
   * Any change resets the index to -1 through rebuild.
   */
  public void recordAdded(RecordStore recordStore, int recordId) {
    rebuild();
  }

  public void recordChanged(RecordStore recordStore, int recordId) {
    rebuild();
  }

  public void recordDeleted(RecordStore recordStore, int recordId) {
    rebuild();
  }

  private void checkDestroyed() {
    if (this.destroyed) {
      throw new IllegalStateException();
    }
  }

  private void checkOpen() throws RecordStoreNotOpenException {
    checkDestroyed();
    if (!this.rs.isOpen()) {
      throw new RecordStoreNotOpenException();
    }
  }
}
