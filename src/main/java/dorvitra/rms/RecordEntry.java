package dorvitra.rms;

/**
 * One record of an open store; data null is an empty record.
 */
class RecordEntry {
  int    id;
  byte[] data;

  /**
   * Keeps the given array itself, without copying it.
   */
  RecordEntry(int id, byte[] data) {
    this.id = id;
    this.data = data;
  }
}
