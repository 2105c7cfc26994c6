/*
 * Runs one shared file-picker screen. show builds it once and lists the root, open descends into a
 * directory or climbs to its parent, and choose or open on a file hands the full path to the
 * registered FileListener. All state is static (form, current path, entries, writable flag,
 * listener), and the listener must be set before any open, choose or back command arrives. Each
 * listing goes through clearEntries, then FileSystem.list, then populateList, which also refreshes
 * the info line and commands through updateInfo.
 */
package Plugins.Jimm;

import Plugins.Jimm.jimm.Jimm;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;

/**
 * Single browsing screen over FileSystem. Paths end in the directory marker, and "../" stands for
 * the parent.
 */
public final class FileBrowser
        implements FormListener, SortOrder, CommandListener {

    private static Command backCommand =
            new Command(Localization.getString("9"), 
                Command.SCREEN, 0);
    private static Command chooseCommand =
            new Command(Localization.getString("6"), 
                Command.OK, 1);
    private static Command openCommand =
            new Command(Localization.getString("c"), 
                    Command.OK, 1);

    /**
     * When true, directories can be chosen and listings are requested with this flag; it also
     * sends back to the main screen.
     */
    private static boolean writable = false;

    private static FileBrowser instance;
    private static ListForm form;

    private static FileListener listener;

    /**
     * Image 0 marks directories and image 1 files.
     */
    private static ImageSet folderIcons = 
            ImageSet.fromResource("/Plugins/Jimm/fs.png");
    private static String[] entries;
    private static String currentPath;

    public FileBrowser() {
        instance = this;
        form = new ListForm();
        form.entrySource = this;
        form.setFormListener(this);
        form.setImageSet(folderIcons);
        form.setItemIndent(folderIcons.width < 16 ? 8 : 0);
        form.setTextOffset(-form.getItemHeight() / 2);
        form.setIcon(folderIcons.getImage(0));
        ScreenManager.prepare(form, false);
        form.setCircular(false);

        form.addCommand(backCommand, FormItem.RIGHT_BUTTON);
        form.setCommandListener(this);
    }

    private static void clearEntries() {
        form.lock();
        // Resetting to an empty array means a listing that throws leaves the list empty instead of
        // showing the previous directory.
        entries = new String[0];
        form.clear();
        form.unlock();
    }

    // Parent entry first, then directories, then files
    private static int rankOf(String name) {
        if (name.equals("../")) {
            return 0;
		} else if (name.endsWith("/")) {
            return 10;
		} else {
			return 20;
        }
    }

    public final int compareEntries(ListEntry i0, ListEntry i1) {
		String item0 = (String) i0.value;
		String item1 = (String) i1.value;
        // Ranks order the parent entry, then directories, then files, and ties compare
        // case-insensitively; example: "../" against "Docs/" gives 0 - 10, so -1, and "b.txt"
        // against "A.txt" compares "b.txt" with "a.txt" and sorts after it.
        int d = rankOf(item0) - rankOf(item1);
        if (d == 0) {
            return item0.toLowerCase().compareTo(item1.toLowerCase());
        } else {
            return d < 0 ? -1 : 1;
        }
    }

    private static void populateList() {
        form.lock();
        form.clear();

        for (int i = 0; i < entries.length; i++) {
            form.add(null, entries[i]);
        }

        // Passing null selects the first entry. A list left empty by a failed listing has none.
        form.select(null);

        form.unlock();

        // Read after unlock so the info line matches the entry the form now selects; it is null
        // when the list is empty.
        ListEntry selected = form.getSelected();
        updateInfo(selected == null ? null : (String) selected.value);
    }

    public static void setWritable(boolean value) {
        writable = value;
    }

    public static void setListener(FileListener listener) {
        FileBrowser.listener = listener;
    }

	private static void updateInfo(String item) {

        // All three action commands are removed first so each branch adds only the ones that fit
        // the selected entry.
        form.removeCommand(openCommand);
        form.removeCommand(chooseCommand);
        form.removeCommand(ScreenManager.selectCommand);
        
        if (item == null) {
            // Empty list: nothing to open or choose
            form.setInfo(currentPath);
        } else if (item.equals("../")) {
            // Parent directory
            int i = currentPath.lastIndexOf('/', currentPath.length() - 2);
            form.addCommand(openCommand, FormItem.LEFT_BUTTON);
            form.setInfo(i == -1 ? "/" : currentPath.substring(0, i + 1));
        } else if (item.endsWith("/")
                & (currentPath.equals("/"))) {
            // Folder info
            try {
                // At the root, directories show their total size; a failure is printed and leaves
                // the info line as it was, but open is still offered.
                String info = Localization.getString("Q4") 
                    + ": " 
                    + (FileSystem.getTotalSize(item) >> 10)  //in Kb
                    + "Kb";
                form.setInfo(info);
            } catch (Exception error) {
                error.printStackTrace();
			}
            form.addCommand(openCommand, FormItem.LEFT_BUTTON);
        } else if (item.endsWith("/")) {
			// Directory
			if (writable) {
				// A writable browser makes selecting the directory the main action and moves
				// choose and open to the menu.
				form.addCommand(ScreenManager.selectCommand, FormItem.LEFT_BUTTON);
                form.addCommand(chooseCommand, FormItem.MENU_ITEM);
                form.addCommand(openCommand, FormItem.MENU_ITEM);
            } else {
                form.addCommand(openCommand, FormItem.LEFT_BUTTON);
            }
            form.setInfo(currentPath + item);
        } else {
            form.addCommand(chooseCommand, FormItem.LEFT_BUTTON);
            try {
				// File info
				FileSystem f = FileSystem.create();
                f.open(currentPath + item);
				int s;
				try {
					// Closing in finally releases the file even when reading its size fails.
					s = (int) (f.fileSize() >> 10);  //in Kb
				} finally {
					f.close();
				}

                // Example: "song.mp3" of 2048000 bytes shows "MP3, 2000Kb"; a name without a dot
                // shows only the size.
                int i = item.lastIndexOf('.');
                StringBuffer info = new StringBuffer();
                if (i != -1) {
                    info = info
                            .append(item.substring(i + 1).toUpperCase())
                            .append(", ");
                }
                info = info.append(s).append("Kb");
                form.setInfo(info.toString());
            } catch (Exception error) {
                // The info line stays unchanged
			}
		}
	}

    public final void fillItem(ListEntry entry, ItemHolder item) {
		String name = (String) entry.value;
        item.text = name;
        item.image =
                folderIcons.getImage(name.endsWith("/") ? 0 : 1);
        item.font = form.getFont();
        item.color = Options.getInt(112);
    }

    public final void selectionChanged(FormItem item) {
        if (item == form) {
            updateInfo((String) form.getSelected().value);
        }
    }

    public final void itemActivated(FormItem item) {
    }

    public final void keyPressed(FormItem item, int keyCode, int repeated) {
    }

    public static void show() {
        if (instance == null) {
            new FileBrowser();
        }
        clearEntries();
        // Every show restarts at the root, whatever directory was open before.
        currentPath = "/";
        entries = FileSystem.list("/", writable);
        populateList();
        form.show(Jimm.display);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are ignored unless this browser's form is on screen.
        if (ScreenManager.isShown(form)) {
            if (command == openCommand) {
                String item = (String) form.getSelected().value;
				if (item.equals("../")) {
					int i =
							currentPath.lastIndexOf('/', currentPath.length() - 2);
					currentPath = i == -1 ? "/" : currentPath
										.substring(0, i + 1);
					clearEntries();
					try {
                        entries = FileSystem.list(currentPath, writable);
					} catch (ProtocolException e) {
						// If the listing fails, the error is handled and entries stays the empty
						// array from clearEntries, so an empty list is shown.
						ProtocolException.handle(e);
					}
					populateList();
					return;
                }
                if (item.endsWith("/")) {
                    // Directory entries end in "/", so the path keeps its trailing slash.
                    currentPath += item;
                    clearEntries();
					try {
                        entries = FileSystem.list(currentPath, writable);
					} catch (ProtocolException e) {
						ProtocolException.handle(e);
					}
					populateList();
					return;
                }
                // A file
                listener.onFile(currentPath + item);
                return;
            }
            if (command == chooseCommand) {
				String item = (String) form.getSelected().value;
                if (item.endsWith("/")) {
                    listener.onDirectory(currentPath + item);
                } else {
                    listener.onFile(currentPath + item);
                }
                return;
            }
            if (command == backCommand) {
                // Back goes to the main screen when the listener already holds a result or the
                // browser is writable, otherwise to the options screen.
                if ((listener.getResult() != null) || writable) {
                        MainScreen.activate();
                } else {
                    Options.optionsScreen.activate();
                }
                return;
            }
        }
    }
}
