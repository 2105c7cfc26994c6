package Plugins.Jimm;

/**
 * Base of the protocol records. Declared here so that DataItem extends this class and not
 * java.lang.Record.
 */
public abstract class Record {
}
