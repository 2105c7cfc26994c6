package Plugins.Jimm;

/**
 * What a ListForm asks of its entry source: the order of entries and the data of each row.
 */
public interface SortOrder {

    /**
     * Negative, zero or positive as a sorts before, with or after b.
     */
    int compareEntries(ListEntry a, ListEntry b);

    /**
     * Puts the row data of e into out.
     */
    void fillItem(ListEntry e, ItemHolder out);
}
