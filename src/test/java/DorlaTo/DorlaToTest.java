/*
 * JUnit tests that drive the DorlaTo corelet through the firmware Launcher. The corelet is started
 * once for the class. Each test calls main to restart it and get the fresh main list, then feeds
 * key, event and flip lines and checks the active display's top view, CoreletState values and the
 * loaded plugins. All tests share the one running corelet, so each relies on main's restart and
 * restores any system property or settings file it changes.
 */
package DorlaTo;

import static org.junit.Assert.*;

import DorlaTo.MainList.ListFormatter;
import DorlaTo.Plugin.PluginLoader;
import Modules.CoreletFileSystem;
import Modules.TextEditor.TextEditor;
import Modules.TextEditor.TextEditorListener;
import UIBase.UIInterface;
import UIBase.UIListBase;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.dialog.CharEditorDialog;
import firmware.Launcher;
import java.io.File;
import java.util.ArrayList;
import org.junit.BeforeClass;
import org.junit.Test;

public class DorlaToTest {
    /**
     * Kept across tests so the corelet is started only once.
     */
    static Object corelet;

    @BeforeClass
    public static void startOnce() throws Exception {
        if (corelet != null) return;
        // The launcher is set up on target/phone before the corelet class is started by name.
        Launcher.setUp(new File("target/phone"));
        corelet = Launcher.start("DorlaTo.DorlaTo_2");
    }

    /**
     * Null when there is no active display.
     */
    public static PrimaryView top() {
        PrimaryDisplay d = PrimaryDisplay.getActiveDisplay();
        return d == null ? null : d.getTopView();
    }

    /**
     * Each line goes to Launcher.line in order, such as "key -20" or "event ITUNES_START_PLAY 0".
     */
    public static void run(String... lines) throws Exception {
        for (String s : lines) Launcher.line(s);
    }

    /** Restart: everything reloaded, a fresh main list on. */
    public static UIListBase main() throws Exception {
        run("event DorlaTo_Restart 0");
        return (UIListBase) top();
    }

    static ArrayList<String> names(UIListBase list) {
        ArrayList<String> r = new ArrayList<>();
        // Reads row strings by index up to the item count of the list's data.
        for (int i = 0; i < list.getList().getItemsData().size(); i++) r.add(list.getString(i));
        return r;
    }

    static UIInterface plugin(String cls) {
        // Returns the first loaded plugin whose class name matches, or null.
        for (Object p : PluginLoader.getPlugins()) if (p.getClass().getName().equals(cls)) return (UIInterface) p;
        return null;
    }

    @Test
    public void loadListsPluginsByManifestNameAfterStartingTheLog() throws Exception {
        // The log file must already hold the logger's done message before the list is checked.
        assertTrue(new String(new CoreletFileSystem(VCLogger.sLogFile).read()).contains("loading VCLogger is done"));
        ArrayList<String> n = names(main());
        assertTrue(n.contains("Phone Manager") && n.contains("SMS Backup") && n.contains("SMS Backup All"));
        assertFalse(n.contains("Firmware Checker")); // its checkSelf is false
    }

    @Test
    public void pluginThrowingInCheckSelfIsDroppedAndTheOthersLoad() throws Exception {
        // With the version property cleared, SMS Backup is expected to be left out while the
        // others still load; finally puts the property back.
        String version = System.clearProperty("device.software.version");
        try {
            ArrayList<String> n = names(main());
            assertFalse(n.contains("SMS Backup"));
            assertTrue(n.contains("Phone Manager") && n.contains("SMS Backup All"));
        } finally {
            System.setProperty("device.software.version", version);
        }
    }

    @Test
    public void secondStartRespawnsOrBringsBackTheEditor() throws Exception {
        UIListBase m = main();
        // The state this test expects right after a restart.
        assertEquals(2, CoreletState.getCoreletState());
        // A second start while the main list is on gives a new list on top.
        run("event ITUNES_START_PLAY 0");
        assertTrue(top() instanceof UIListBase);
        assertNotSame(m, top());
        // An editor opened directly becomes the top view and sets the red-button attention flag.
        TextEditor.startEdit(new TextEditorListener() {
            public void textEdited(String text, int id) {}
            public void editAborted(int id) {}
        }, 0, "", "t", 0, 256, false);
        PrimaryView editor = top();
        assertTrue(editor instanceof CharEditorDialog && CoreletState.getAttentionRedButton());
        // A second start with the editor on keeps that same editor and clears the flag.
        run("event ITUNES_START_PLAY 0");
        assertSame(editor, top());
        assertFalse(CoreletState.getAttentionRedButton());
    }

    @Test
    public void redKeyHidesStartRestoresAndRedKeyWhenOffStopsIdle() throws Exception {
        UIListBase m = main();
        // Red key with 0 leaves the state alone; with 1 it moves the state to 4 and replaces the
        // top view, and a start event brings back the same list.
        run("event PROXY_EVENT_RED_KEY 0");
        assertEquals(2, CoreletState.getCoreletState());
        run("event PROXY_EVENT_RED_KEY 1");
        assertEquals(4, CoreletState.getCoreletState());
        assertNotSame(m, top());
        run("event ITUNES_START_PLAY 0");
        assertSame(m, top());
        run("event PROXY_EVENT_RED_KEY 1");
        // With the idle flag set, a further red key 1 must clear it.
        CoreletState.setIdleIsInWork(true);
        run("event PROXY_EVENT_RED_KEY 1");
        assertFalse(CoreletState.getIdleIsInWork());
    }

    @Test
    public void flipCloseHidesOpenRestoresButWithSetting4OnlyHides() throws Exception {
        UIListBase m = main();
        run("flip close");
        assertEquals(4, CoreletState.getCoreletState());
        run("flip open");
        assertSame(m, top());
        CoreletFileSystem settings = new CoreletFileSystem(Settings.sSettingsFile);
        // Fifth settings line set to 1; after it, a close and open cycle leaves the state at 4.
        // Finally writes the settings back.
        settings.write("0\n0\n0\n0\n1\n".getBytes());
        try {
            run("flip close", "flip open");
            assertEquals(4, CoreletState.getCoreletState());
        } finally {
            settings.write("0\n".getBytes());
        }
    }

    @Test
    public void mainMenuChangesViewRestartsAndShutsDown() throws Exception {
        UIListBase m = main();
        // Each sequence lands one entry further down, -6 moving down once more and -20 selecting:
        // the first sets window type 0, the second restarts, and the third ends at state 4 with no
        // plugins left.
        run("key -23", "key -20");
        assertNotSame(m, top());
        assertEquals(0, ListFormatter.iCurrentWindowType);
        PrimaryView m2 = top();
        run("key -23", "key -6", "key -20");
        assertNotSame(m2, top());
        assertEquals(2, CoreletState.getCoreletState());
        run("key -23", "key -6", "key -6", "key -20");
        assertEquals(4, CoreletState.getCoreletState());
        assertEquals(0, PluginLoader.getPluginsCount());
    }

    @Test
    public void foregroundPluginIsRebuiltBackgroundOneKeptAndRestartForgetsItsViews() throws Exception {
        UIListBase m = main();
        run("key -20");
        UIInterface pm = plugin("Plugins.PhoneManager.PhoneManager");
        assertNotSame(m, top());
        // A plugin in the foreground is dropped on -8 and made anew on the next open.
        run("key -8");
        assertSame(m, top());
        assertNull(plugin("Plugins.PhoneManager.PhoneManager"));
        run("key -20");
        UIInterface pm2 = plugin("Plugins.PhoneManager.PhoneManager");
        assertNotSame(pm, pm2);
        // In background mode the same plugin object survives the return to the main list.
        pm2.setMyBackgroundMode(true);
        run("key -8");
        assertSame(m, top());
        assertSame(pm2, plugin("Plugins.PhoneManager.PhoneManager"));
        run("key -20");
        PrimaryView window = top();
        assertNotSame(m, window);
        assertFalse(pm2.getIsStopped());
        // A restart replaces the plugin's window but still lists Phone Manager.
        run("event DorlaTo_Restart 0");
        assertNotSame(window, top());
        assertTrue(names((UIListBase) top()).contains("Phone Manager"));
    }
}
