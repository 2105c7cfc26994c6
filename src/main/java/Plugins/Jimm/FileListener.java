package Plugins.Jimm;

/**
 * Gets what the user chose in the FileBrowser.
 */
public interface FileListener {

    /**
     * onFile gets the path of a chosen file, onDirectory the path of a chosen folder.
     */
    void onFile(String path);

    void onDirectory(String path);

    // null until something was chosen
    Object getResult();
}
