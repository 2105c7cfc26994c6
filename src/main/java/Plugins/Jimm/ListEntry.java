package Plugins.Jimm;

/**
 * One entry of a ListForm.
 */
public class ListEntry {

    /**
     * ListForm only stores this value; the entry source sorts and draws by it.
     */
    public Object value;
}
