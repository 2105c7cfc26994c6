/*
 * Record store kept fully in memory while open and saved as one .crms file per store through
 * FileConnection. openRecordStore shares one instance per sanitized name and counts opens under
 * the class-wide LOCK; the constructor loads the file and the last closeRecordStore rewrites it
 * and clears the instance. Between those, records live in a Vector of id and data entries, and
 * each add, delete or set bumps the version and modification time and is reported to listeners.
 * The file holds next id, version and modification time, then each record's id, length and bytes.
 */
package dorvitra.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStore {
  public static final int AUTHMODE_ANY     = 1;
  public static final int AUTHMODE_PRIVATE = 0;

  /**
   * Guards openStores and the state of every instance; instance methods synchronize on it rather
   * than on the instance.
   */
  static Object           LOCK             = new Object();
  /**
   * Holds instances with opens outstanding; an instance leaves at its last close, before its name
   * is cleared, so findOpen never sees a null name.
   */
  static Vector           openStores       = new Vector();
  String                  name;
  /**
   * Saved with the file, so ids keep rising across reopenings and deleted ids are not handed out
   * again.
   */
  int                     nextRecordId     = 1;
  int                     version          = 0;
  /**
   * Changed only in memory; the file stores the time of the last close, which is what a reopen
   * loads.
   */
  long                    lastModified     = 0L;
  Vector                  records;
  Vector                  listeners;
  /**
   * openRecordStore calls not yet matched by closeRecordStore; the accessors treat zero or less as
   * closed.
   */
  int                     openCount        = 0;

  RecordStore(String name, boolean createIfNecessary)
      throws RecordStoreException, RecordStoreFullException,
      RecordStoreNotFoundException {
    this.name = name;
    this.records = new Vector();
    this.listeners = new Vector();

    DataInputStream dis = null;
    FileConnection fc = null;
    try {
      fc = (FileConnection) Connector.open(storeDirectory()
          + sanitizeName(name) + ".crms");
      // A file created here is empty, so reading hits end of stream at once and leaves next id 1,
      // version 0 and time 0.
      if (!fc.exists())
        if (createIfNecessary) {
          fc.create();
        }else {
          throw new RecordStoreNotFoundException(
              "RecordStore not found and createIfNecessary is false");
        }
      dis = fc.openDataInputStream();
      // Header: next id, version, last modified; then (id, length, data) per record
      try {
        this.nextRecordId = dis.readInt();
        this.version = dis.readInt();
        this.lastModified = dis.readLong();
        // Reading stops at end of stream; a file cut short inside a record loses that record,
        // since readFully throws before it is added.
        while (true) {
          int recordId = dis.readInt();
          int dataLength = dis.readInt();
          byte[] data = null;
          // Zero length loads as null data, so an empty array and null both come back as null
          // after a reopen.
          if (dataLength > 0) {
            data = new byte[dataLength];
            dis.readFully(data, 0, dataLength);
          }
          this.records.addElement(new RecordEntry(recordId, data));
        }
      } catch (EOFException eof) {
      }
    } catch (RecordStoreNotFoundException ex) {
      // Rethrown unchanged so the generic catch below doesn't wrap it.
      throw ex;
    } catch (Exception ex) {
      throw new RecordStoreException("Open RMS " + name + ": " + ex);
    } finally {
      // dis or fc is null when opening failed; the resulting exception is swallowed like any close
      // error.
      try {
        dis.close();
      } catch (Exception ignored) {
      }
      try {
        fc.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Names come back in sanitized form, so a store opened as a.b is listed as a_b; since sanitized
   * names have no dot, the first dot starts the extension. An error is printed and yields whatever
   * names were gathered, possibly none.
   */
  public static String[] listRecordStores() {
    synchronized (LOCK) {
      Vector files = new Vector();
      FileConnection fc = null;
      try {
        fc = (FileConnection) Connector.open(storeDirectory());
        Enumeration e = fc.list("*.crms", true);
        while (e.hasMoreElements()) {
          String name = (String) e.nextElement();
          files.addElement(name.substring(0, name.indexOf(".")));
        }
      } catch (Exception ex) {
        System.out.println("Get RMS list: " + ex);
      } finally {
        try {
          fc.close();
        } catch (Exception ignored) {
        }
      }
      String[] output = new String[files.size()];
      files.copyInto(output);
      return output;
    }
  }

  public static RecordStore openRecordStore(String name, boolean createIfNecessary)
      throws RecordStoreException, RecordStoreFullException,
      RecordStoreNotFoundException {
    if (name == null) {
      throw new IllegalArgumentException();
    }
    synchronized (LOCK) {
      // Reopening a name returns the same instance; stores are matched by the sanitized name.
      RecordStore rs = findOpen(name);
      if (rs == null) {
        // Built while holding LOCK, so two threads opening one name get one instance.
        rs = new RecordStore(name, createIfNecessary);
        openStores.addElement(rs);
      }
      // Example: opening a name twice gives one instance with count 2; only the second close saves
      // it.
      rs.openCount += 1;
      return rs;
    }
  }

  /**
   * authmode and writable are ignored.
   */
  public static RecordStore openRecordStore(String name,
                                            boolean createIfNecessary, int authmode,
                                            boolean writable) throws RecordStoreException,
      RecordStoreFullException, RecordStoreNotFoundException {
    return openRecordStore(name, createIfNecessary);
  }

  public static RecordStore openRecordStore(String name, String vendorName,
                                            String suiteName)
      throws RecordStoreException, RecordStoreNotFoundException {
    // vendorName and suiteName are ignored and the store must already exist.
    return openRecordStore(name, false);
  }

  public static void deleteRecordStore(String name)
      throws RecordStoreException, RecordStoreNotFoundException {
    if (name == null) {
      throw new IllegalArgumentException();
    }
    synchronized (LOCK) {
      // An open store can't be deleted; a missing file is not an error.
      if (findOpen(name) != null) {
        throw new RecordStoreException("Delete RMS " + name
            + ": it is already opened");
      }
      FileConnection fc = null;
      try {
        fc = (FileConnection) Connector.open(storeDirectory()
            + sanitizeName(name) + ".crms");
        if (fc.exists())
          fc.delete();
      } catch (Exception ex) {
        throw new RecordStoreException("Delete RMS " + name + ": " + ex);
      } finally {
        try {
          fc.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  public void closeRecordStore() throws RecordStoreNotOpenException,
      RecordStoreException {
    synchronized (LOCK) {
      // Example: count 2 drops to 1 and returns without saving; 1 drops to 0 and saves; a further
      // close drops below zero and throws.
      this.openCount -= 1;
      if (this.openCount > 0) {
        return;
      }
      if (this.openCount < 0) {
        throw new RecordStoreNotOpenException();
      }
      // Removed from the open list before writing, so a write that fails still leaves the store
      // closed.
      openStores.removeElement(this);
      DataOutputStream dos = null;
      FileConnection fc = null;
      try {
        fc = (FileConnection) Connector.open(storeDirectory()
            + sanitizeName(this.name) + ".crms");
        // Deleting and recreating means the file holds only the bytes written below, with nothing
        // left from a longer old version.
        if (fc.exists()) {
          fc.delete();
        }
        fc.create();
        dos = fc.openDataOutputStream();
        dos.writeInt(this.nextRecordId);
        dos.writeInt(this.version);
        // The saved time is the moment of closing, not the in-memory lastModified.
        dos.writeLong(System.currentTimeMillis());
        Enumeration e = this.records.elements();
        while (e.hasMoreElements()) {
          RecordEntry re = (RecordEntry) e.nextElement();
          dos.writeInt(re.id);
          if (re.data == null) {
            dos.writeInt(0);
          }else {
            dos.writeInt(re.data.length);
            dos.write(re.data, 0, re.data.length);
          }
        }
        // Cleared only after a full write; later calls on this instance fail their open-count
        // check, and the listener methods return early on the null list.
        this.name = null;
        this.listeners.removeAllElements();
        this.listeners = null;
        this.records.removeAllElements();
        this.records = null;
      } catch (Exception ex) {
        throw new RecordStoreException("Close RMS: " + ex);
      } finally {
        try {
          dos.close();
        } catch (Exception ignored) {
        }
        try {
          fc.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  public void addRecordListener(RecordListener listener) {
    synchronized (LOCK) {
      if (this.listeners == null) {
        return;
      }
      // A listener already present is not added again.
      if (this.listeners.indexOf(listener) == -1)
        this.listeners.addElement(listener);
    }
  }

  public void removeRecordListener(RecordListener listener) {
    synchronized (LOCK) {
      if (this.listeners == null) {
        return;
      }
      this.listeners.removeElement(listener);
    }
  }

  public String getName() throws RecordStoreNotOpenException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      return this.name;
    }
  }

  public long getLastModified() throws RecordStoreNotOpenException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      return this.lastModified;
    }
  }

  public int getVersion() throws RecordStoreNotOpenException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      return this.version;
    }
  }

  /**
   * Modes are not kept; the call only prints a message.
   */
  public void setMode(int authmode, boolean writable)
      throws RecordStoreException {
    System.out
        .println("ReocrdStore.setMode(int,boolean) is not supported");
  }

  public int getNextRecordID() throws RecordStoreNotOpenException,
      RecordStoreException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      return this.nextRecordId;
    }
  }

  public int getNumRecords() throws RecordStoreNotOpenException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      return this.records.size();
    }
  }

  /**
   * Stores a copy of numBytes bytes from offset, or null for null data, under the current next id.
   * Example: the first add to a new store returns 1 and leaves the next id at 2. Listeners run
   * while LOCK is held, and a Throwable from one is printed so the rest still run.
   */
  public int addRecord(byte[] data, int offset, int numBytes)
      throws RecordStoreNotOpenException, RecordStoreException,
      RecordStoreFullException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      byte[] copy = null;
      if (data != null) {
        copy = new byte[numBytes];
        System.arraycopy(data, offset, copy, 0, numBytes);
      }
      this.records.addElement(new RecordEntry(this.nextRecordId, copy));
      this.nextRecordId += 1;
      this.version += 1;
      this.lastModified = System.currentTimeMillis();
      Enumeration e = this.listeners.elements();
      while (e.hasMoreElements()) {
        RecordListener rl = (RecordListener) e.nextElement();
        try {
          rl.recordAdded(this, this.nextRecordId - 1);
        } catch (Throwable t) {
          System.out.println("recordAdded(RecordStore,int) " + t);
        }
      }
      return this.nextRecordId - 1;
    }
  }

  public void deleteRecord(int recordId) throws RecordStoreNotOpenException,
      InvalidRecordIDException, RecordStoreException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      // Searched by position because entries are kept in insertion order, not indexed by id.
      for (int i = 0; i < this.records.size(); i++) {
        RecordEntry re = (RecordEntry) this.records
            .elementAt(i);
        if (recordId == re.id) {
          this.records.removeElementAt(i);
          this.version += 1;
          this.lastModified = System.currentTimeMillis();
          Enumeration e = this.listeners.elements();
          while (e.hasMoreElements()) {
            RecordListener rl = (RecordListener) e.nextElement();
            try {
              rl.recordDeleted(this, recordId);
            } catch (Throwable t) {
              System.out.println("recordDeleted(RecordStore,int) " + t);
            }
          }
          return;
        }
      }
      // Reached when no entry has the id, including ids of deleted records.
      throw new InvalidRecordIDException();
    }
  }

  public byte[] getRecord(int recordId) throws RecordStoreNotOpenException,
      InvalidRecordIDException, RecordStoreException {
    synchronized (LOCK) {
      // Both steps run under the reentrant LOCK, so the size can't change between them; null data
      // gives an empty array.
      int len = getRecordSize(recordId);
      byte[] data = new byte[len];
      getRecord(recordId, data, 0);
      return data;
    }
  }

  public int getRecord(int recordId, byte[] buffer, int offset)
      throws RecordStoreNotOpenException, InvalidRecordIDException,
      RecordStoreException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      Enumeration e = this.records.elements();
      while (e.hasMoreElements()) {
        RecordEntry re = (RecordEntry) e.nextElement();
        if (recordId == re.id) {
          if (re.data != null) {
            // The buffer needs room for the whole record from offset; otherwise arraycopy throws
            // and leaves the buffer unchanged.
            System.arraycopy(re.data, 0, buffer, offset, re.data.length);
            return re.data.length;
          }
          return 0;
        }
      }
      throw new InvalidRecordIDException();
    }
  }

  public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
      throws RecordStoreNotOpenException, InvalidRecordIDException,
      RecordStoreException, RecordStoreFullException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      for (int i = 0; i < this.records.size(); i++) {
        RecordEntry re = (RecordEntry) this.records
            .elementAt(i);
        if (recordId == re.id) {
          // Old data is replaced, not merged; null new data stores a zero-length record.
          re.data = null;
          if (newData != null) {
            re.data = new byte[numBytes];
            System.arraycopy(newData, offset, re.data, 0, numBytes);
          }
          this.version += 1;
          this.lastModified = System.currentTimeMillis();
          Enumeration e = this.listeners.elements();
          while (e.hasMoreElements()) {
            RecordListener rl = (RecordListener) e.nextElement();
            try {
              rl.recordChanged(this, recordId);
            } catch (Throwable t) {
              System.out.println("recordChanged(RecordStore,int) " + t);
            }
          }
          return;
        }
      }
      throw new InvalidRecordIDException();
    }
  }

  public int getRecordSize(int recordId) throws RecordStoreNotOpenException,
      InvalidRecordIDException, RecordStoreException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      Enumeration e = this.records.elements();
      while (e.hasMoreElements()) {
        RecordEntry re = (RecordEntry) e.nextElement();
        if (recordId == re.id) {
          if (re.data != null) {
            return re.data.length;
          }
          return 0;
        }
      }
      throw new InvalidRecordIDException();
    }
  }

  public int getSize() throws RecordStoreNotOpenException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      // 16-byte file header plus 8 bytes of id and length per record
      int size = 16;
      Enumeration e = this.records.elements();
      while (e.hasMoreElements()) {
        RecordEntry re = (RecordEntry) e.nextElement();
        size += 8;
        if (re.data != null) {
          size += re.data.length;
        }
      }
      return size;
    }
  }

  public int getSizeAvailable() throws RecordStoreNotOpenException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      // Capacity is a fixed 262144 bytes (256 KiB); a size of 42 leaves 262102, and a larger store
      // reports 0 rather than a negative count.
      int MAX_SIZE = 262144;
      int diff = MAX_SIZE - getSize();
      if (diff < 0) {
        diff = 0;
      }
      return diff;
    }
  }

  public RecordEnumeration enumerateRecords(RecordFilter filter,
                                            RecordComparator comparator, boolean keepUpdated)
      throws RecordStoreNotOpenException {
    synchronized (LOCK) {
      if (this.openCount <= 0) {
        throw new RecordStoreNotOpenException();
      }
      // Filter, comparator and keepUpdated are passed on unchanged with this store.
      return new RecordEnumerator(this, filter, comparator, keepUpdated);
    }
  }

  private static RecordStore findOpen(String name) {
    Enumeration e = openStores.elements();
    while (e.hasMoreElements()) {
      RecordStore rs = (RecordStore) e.nextElement();
      // Matches the sanitized name, so names differing only in characters that sanitize alike
      // share one store as they share one file.
      if (sanitizeName(rs.name).equals(sanitizeName(name))) {
        return rs;
      }
    }
    return null;
  }

  // Replaces characters not allowed in file names with '_'
  private static String sanitizeName(String name) {
    // Example: a.b/c becomes a_b_c.
    StringBuffer out = new StringBuffer(name);
    char[] bads = { '"', '\\', '|', '?', '*', '<', '>', '/', ':', '.' };
    for (int i = 0; i < out.length(); i++) {
      for (int j = 0; j < bads.length; j++) {
        if (out.charAt(i) == bads[j]) {
          out.setCharAt(i, '_');
          break;
        }
      }
    }
    return out.toString();
  }

  private static String storeDirectory() {
    String dir = "file:///b/Corelet/Rms/";
    FileConnection fc = null;
    try {
      fc = (FileConnection) Connector.open(dir);
      if (!fc.isDirectory())
        fc.mkdir();
    } catch (Exception ex) {
      dir = "file:///c/";
      System.out.println("Create RMS directories: " + ex);
    } finally {
      try {
        // fc is null when opening failed; the exception from close is swallowed.
        fc.close();
      } catch (Exception ignored) {
      }
    }
    return dir;
  }

  /**
   * Package-private open check that takes LOCK itself, unlike getRecordIds.
   */
  final boolean isOpen() {
    synchronized (LOCK) {
      return this.openCount > 0;
    }
  }

  /**
   * Takes no lock of its own: the caller holds LOCK. Ids come back in insertion order.
   */
  final int[] getRecordIds() {
    // The array fits the list only because the caller's hold on LOCK keeps its size fixed.
    int[] ids = new int[this.records.size()];
    Enumeration e = this.records.elements();
    for (int i = 0; e.hasMoreElements(); i++) {
      RecordEntry re = (RecordEntry) e.nextElement();
      ids[i] = re.id;
    }
    return ids;
  }
}
