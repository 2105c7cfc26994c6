package dorvitra.rms;

/**
 * Told of every change of a store it was added to; called under RecordStore.LOCK.
 */
public interface RecordListener {
  /**
   * recordId is the id of the record added, changed or deleted.
   */
  public void recordAdded(RecordStore recordStore, int recordId);

  public void recordChanged(RecordStore recordStore, int recordId);

  public void recordDeleted(RecordStore recordStore, int recordId);
}
