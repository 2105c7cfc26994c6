package Plugins.jMailAgent.agent;

import static DorlaTo.DorlaToTest.run;
import static org.junit.Assert.*;

import DorlaTo.DorlaToTest;
import Plugins.jMailAgent.dialog.InputDialog;
import Plugins.jMailAgent.lib.config.Preferences;
import Plugins.jMailAgent.lib.dialog.AccountStorage;
import UIBase.UIListBase;
import dorvitra.lcdui.Alert;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.Form;
import dorvitra.lcdui.TextField;
import dorvitra.rms.RecordStore;
import firmware.MessagingServer;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The messaging plugin opened from DorlaTo's main list, against the messaging server stand-in. */
public class JAgentTest {
    /**
     * Static, so that `ContactSearchTest`, which also calls `startOnce`, reuses the same server.
     */
    static MessagingServer server;

    @BeforeClass
    public static void startOnce() throws Exception {
        DorlaToTest.startOnce();
        if (server == null) {
            // The server writes every delivered message to this file, which other tests read back.
            MessagingServer.messagesFile = new File("target/messages.txt");
            server = MessagingServer.start(0);
            // The plugin reads the server address from this property.
            System.setProperty("JMA-Server", server.address());
        }
    }

    @Before
    public void fresh() {
        Network.stop();
    }

    static Displayable open() throws Exception {
        UIListBase m = DorlaToTest.main();
        // Each down key moves one item, keeping `i` in step with the selection.
        for (int i = 0; !m.getString(i).equals("jMailAgent"); i++) run("key -6");
        run("key -20");
        return current();
    }

    static Displayable current() {
        return JAgent.display.getCurrent();
    }

    static void await(BooleanSupplier c) throws InterruptedException {
        // Polls up to 100 × 50 ms and then asserts, so a condition that never holds fails after
        // about five seconds.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(c.getAsBoolean());
    }

    static String item(ListScreen s, int i) {
        return ((ListItem) s.items.elementAt(i)).text;
    }

    /** Logged in as ivan, on the main menu. */
    static void login() throws Exception {
        open();
        ByteCodec.setAccount("ivan@example.org|secret");
        Network.start();
        // Login is asynchronous. Only a live connection back on the main menu counts as logged in.
        await(() -> Network.connected && current() == Notifier.mainMenu);
    }

    static void store(String... accounts) {
        // The caller's array is overwritten with the transformed strings before saving.
        for (int i = 0; i < accounts.length; i++) accounts[i] = new String(Codec.transform(accounts[i]));
        new AccountStorage("Config2").save(accounts);
    }

    @Test
    public void startGoesThroughTheSplashToTheMainMenu() throws Exception {
        Displayable d = open();
        assertSame(Notifier.mainMenu, d);
        assertEquals(6, Notifier.mainMenu.items.size());
        // Item 3 is the connect entry. Once connected it reads "Отключиться" instead.
        assertEquals("Подключиться", item(Notifier.mainMenu, 3));
        assertEquals(20, HistoryConfig.maxEntries); // JMA-History of the manifest
        assertFalse(Network.connected);
    }

    @Test
    public void firstRunEditsAnAccountAndPickingItSavesAndLogsIn() throws Exception {
        try {
            // Deleting a store that does not exist throws, which is ignored here.
            RecordStore.deleteRecordStore("Config2");
        } catch (Exception e) {
        }
        open();
        run("key -6", "key -20");
        Form f = (Form) current();
        assertEquals("user@mail.ru", ((TextField) f.get(0)).getString());
        // Fills in the email and password and saves with command 101.
        run("key -20", "text ivan@example.org", "key -6", "key -20", "text secret", "command 101");
        assertEquals("ivan@example.org", item((ListScreen) current(), 0));
        run("key -20");
        await(() -> Network.connected && current() == Notifier.mainMenu);
        assertEquals("Отключиться", item(Notifier.mainMenu, 3));
        // The chosen account is kept both in the store and in preference 10, each in transformed
        // form.
        assertEquals("ivan@example.org|secret", new String(Codec.transform(new AccountStorage("Config2").load()[0])));
        assertEquals("ivan@example.org|secret", new String(Codec.transform(Preferences.load(10, null))));
    }

    @Test
    public void accountListAddsEditsDeletesAndCancelKeepsTheStore() throws Exception {
        store("a@x.ru|1", "b@x.ru|2");
        open();
        // Command 1 adds, command 2 edits the selected entry and command 3 deletes it after a
        // confirmation form.
        run("key -6", "key -20", "command 1"); // add
        run("key -20", "text c@x.ru", "key -6", "key -20", "text 3", "command 101");
        run("command 2"); // edit the first
        assertEquals("1", ((TextField) ((Form) current()).get(1)).getString());
        run("key -6", "key -20", "text 9", "command 101");
        run("key -6", "command 3"); // delete the second, confirmed
        assertTrue(current() instanceof Form);
        run("command 101");
        // The in-memory list shows every change.
        assertArrayEquals(new String[] {"a@x.ru|9", "c@x.ru|3"}, AccountManager.instance.accounts);
        assertEquals(2, ((ListScreen) current()).items.size());
        run("command 100"); // cancel
        assertSame(Notifier.mainMenu, current());
        assertEquals(2, new AccountStorage("Config2").load().length);
        assertEquals("b@x.ru|2", new String(Codec.transform(new AccountStorage("Config2").load()[1])));
    }

    @Test
    public void busyScreenWithTheLightOffThenARefusedLoginAlert() throws Exception {
        open();
        ByteCodec.setAccount("ivan@example.org|wrong");
        Network.start();
        // The light is switched off while the busy screen shows.
        assertEquals(0, JAgent.lightDevice.level);
        await(() -> current() instanceof Alert);
        assertEquals("Вход", current().getTitle());
        assertFalse(Network.connected);
    }

    @Test
    public void preference23ConnectsAtStart() throws Exception {
        Preferences.setBytes(10, Codec.transform("ivan@example.org|secret"));
        Preferences.setBoolean(23, true);
        try {
            open();
            await(() -> Network.connected && current() == Notifier.mainMenu);
        } finally {
            // Reset in `finally` so that later opens do not connect by themselves.
            Preferences.setBoolean(23, false);
        }
    }

    @Test
    public void lockCountsMessagesAndHoldingHashOneSecondUnlocks() throws Exception {
        Preferences.setBoolean(39, true);
        login();
        // The fifth menu entry locks the screen.
        run("key -6", "key -6", "key -6", "key -6", "key -20");
        assertTrue(SplashCanvas.isLocked());
        assertEquals(0, JAgent.lightDevice.level);
        // A message to itself shows up in the history with a "< " prefix while the screen is
        // locked.
        Notifier.sender.send("ivan@example.org", "hi");
        await(() -> String.valueOf(MailComposer.history.get("ivan@example.org")).contains("< hi"));
        // A short press of '#', even followed by 1.2 s of waiting, does not unlock.
        run("key 35", "sleep 1200"); // released at once: stays locked
        assertTrue(SplashCanvas.isLocked());
        run("longkey 35"); // held 1.1 s
        await(() -> !SplashCanvas.isLocked());
        assertSame(Notifier.mainMenu, current());
        assertEquals(255, JAgent.lightDevice.level);
        Preferences.setBoolean(39, false);
    }

    @Test
    public void exitStopsAndReturnsToDorlaTo() throws Exception {
        login();
        // The sixth menu entry exits the plugin.
        run("key -6", "key -6", "key -6", "key -6", "key -6", "key -20");
        assertNull(JAgent.instance);
        assertFalse(Network.connected);
        assertTrue(DorlaToTest.top() instanceof UIListBase);
    }

    @Test
    public void decimalInputDialogRefusesOtherText() throws Exception {
        open();
        InputDialog d = new InputDialog(0, JAgent.display, null, "x", "1.5", InputDialog.FLAG_DECIMAL, true);
        try {
            ((TextField) d.get(0)).setString("1-2");
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void wireAndStorageCodecsRoundTrip() {
        byte[] b = new byte[16];
        ByteCodec.writeInt(b, 0, -2);
        assertEquals(-2, ByteCodec.readInt(b, 0));
        // `writeString` returns the 7 encoded bytes, with one byte per character in Windows-1251.
        // The length is stored at offset 4 and the bytes start at 8.
        assertEquals(7, ByteCodec.writeString(b, 4, "Пётр ok"));
        assertEquals("Пётр ok", ByteCodec.readString(b, 8, ByteCodec.readInt(b, 4)));
        assertEquals((byte) 0xcf, b[8]); // Windows-1251
        try {
            ByteCodec.writeInt(new byte[0], 0, 1);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        byte[] t = Codec.transform("ivan@x.ru|pw 1".getBytes());
        assertEquals(":G2?oI]CFMAH `", new String(t));
        // Applying `transform` twice gives back the input.
        assertEquals("ivan@x.ru|pw 1", new String(Codec.transform(t)));
        // A byte outside that range is returned unchanged.
        assertEquals(-56, Codec.transform(new byte[] {-56})[0]);
    }
}
