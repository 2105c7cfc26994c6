package Plugins.jMailAgent.agent;

import dorvitra.lcdui.Alert;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;

/**
 * The plugin's screens hub: the main menu, the search menu, alerts, the commands the screens
 * share, and the screen lock (setLocked).
 */
public class Notifier implements CommandListener {
    public static final Command backCommand = new Command("Назад", Command.BACK, 1);
    public static final Command writeMailCommand = new Command("Написать", Command.SCREEN, 1);
    public static final Command searchCommand = new Command("Найти", Command.OK, 1);
    static final Command selectCommand = new Command("Выбрать", Command.OK, 1);

    /**
     * Sends a message, or logs in when the text is null.
     */
    public static Network sender = new Network();

    static ListScreen mainMenu = null;
    static PagedResultList searchMenu = null;
    /**
     * The screen shown before the lock, put back on unlock.
     */
    private static Displayable lockedScreen = null;

    /**
     * Builds the menus.
     */
    public static void init() {
        // One listener serves both menus; commandAction tells them apart by the displayable.
        Notifier listener = new Notifier();
        mainMenu = new ListScreen("jMailAgent", false);
        mainMenu.setCommandListener(listener);
        mainMenu.setSelectCommand(selectCommand);
        searchMenu = new PagedResultList("Поиск");
        searchMenu.setCommandListener(listener);
        searchMenu.setSelectCommand(selectCommand);
        searchMenu.addCommand(backCommand);
        searchMenu.addItem("Поиск контактов", 0);
    }

    /**
     * After start-up: the main menu, unless the screen is locked.
     */
    public static void reset() {
        if (!SplashCanvas.isLocked()) {
            showMainMenu(true);
        }
    }

    /**
     * Leaves the current screen for the main menu.
     */
    public static void dismiss() {
        showMainMenu(false);
    }

    /**
     * The connect entry reads "Подключиться" or "Отключиться" after the connection state; top
     * puts the focus on the first entry, otherwise it stays where it was.
     */
    public static void showMainMenu(boolean top) {
        // Read before clear, which resets the focus to 0.
        int focus = top ? 0 : mainMenu.getSelectedIndex();
        mainMenu.clear();
        mainMenu.addItem("Поиск", 0);
        mainMenu.addItem("Учетные записи", 1);
        mainMenu.addItem("Трафик", 2);
        // The order of these entries must match the cases in commandAction, which switches on the
        // focused position, not on the item id.
        mainMenu.addItem(Network.connected ? "Отключиться" : "Подключиться", 3);
        mainMenu.addItem("Блокировка", 4);
        mainMenu.addItem("Выход", 5);
        // setFocus clamps the kept position to the entries.
        mainMenu.setFocus(focus);
        mainMenu.show();
    }

    public static void showSearchMenu() {
        searchMenu.show();
    }

    /**
     * The alert stays until dismissed, then the screen below comes back; below the start or
     * busy screen, the main menu. While locked nothing is shown.
     */
    public static void showAlert(String title, String text) {
        System.out.println("jMailAgent: " + title + ": " + text);
        // The message is still logged while locked.
        if (SplashCanvas.isLocked()) {
            return;
        }
        Alert alert = new Alert(title, text, null, null);
        alert.setTimeout(Alert.FOREVER);
        Displayable next = JAgent.display.getCurrent();
        // Never returns to another alert or the start screen; the main menu takes their place.
        if (next == null || next instanceof Alert || next == SplashCanvas.getInstance()) {
            next = mainMenu;
        }
        JAgent.display.setCurrent(alert, next);
    }

    /**
     * true locks the screen, remembering the screen shown; false (at the end of unlock) shows
     * that screen again.
     */
    public static void setLocked(boolean locked) {
        if (locked) {
            // Taken before lock replaces the current screen.
            lockedScreen = JAgent.display.getCurrent();
            SplashCanvas.lock();
        } else {
            Displayable screen = lockedScreen;
            lockedScreen = null;
            // With nothing remembered, or only the start screen, the main menu is shown instead.
            JAgent.display.setCurrent(screen != null && screen != SplashCanvas.getInstance() ? screen : mainMenu);
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Both menus share selectCommand, so the search menu is checked first.
        if (d == searchMenu) {
            if (c == backCommand) {
                showMainMenu(false);
            } else if (ServerConnection.connection == null) {
                // a search is sent through the connection
                showAlert("Поиск", "Нет соединения");
            } else {
                ContactSearch.showSearchForm();
            }
            return;
        }
        switch (mainMenu.getSelectedIndex()) {
            case 0:
                showSearchMenu();
                break;
            case 1:
                AccountManager.open();
                break;
            case 2:
                TrafficScreen.show();
                break;
            case 3:
                if (Network.connected) {
                    Network.stop();
                    // Rebuilt so the connect entry reads "Подключиться" again; after a start the
                    // login reply updates it through dismiss.
                    showMainMenu(false);
                } else {
                    Network.start();
                }
                break;
            case 4:
                setLocked(true);
                break;
            case 5:
                JAgent.exit();
                break;
        }
    }
}
