/*
 * Starts Phone Manager from DorlaTo's main list, opens /b/pmtest/, drives it with keys and
 * commands, and checks the files under target/phone/b/pmtest. Before each test the folder is
 * deleted deepest entries first and rebuilt with src/f.txt, src/sub/deep/g.bin and an empty dst/.
 * items reads the top UIListBase. until polls for up to ten seconds. yes confirms a question and
 * waits for the done notice and then the window. The last two tests call FunctionsLib directly.
 */
package Plugins.PhoneManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import DorlaTo.DorlaToTest;
import Modules.CoreletFileSystem;
import UIBase.UIListBase;
import com.motorola.smsaccess.SMSFolder;
import com.motorola.synerj.ui.dialog.NoticeDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;

/** Phone Manager started from DorlaTo's main list and driven by keys, under /b/pmtest/. */
public class PhoneManagerTest {
    static final String T = "/b/pmtest/";
    static final File DIR = new File("target/phone/b/pmtest");

    static void put(String path, String text) throws Exception {
        File f = new File(DIR, path);
        f.getParentFile().mkdirs();
        // ISO-8859-1 writes one byte per character of the test text.
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    }

    public static ArrayList<String> items() {
        UIListBase w = (UIListBase) DorlaToTest.top();
        ArrayList<String> r = new ArrayList<>();
        for (int i = 0; i < w.getList().getItemsData().size(); i++) r.add(w.getString(i));
        return r;
    }

    /** Moves the cursor of the top list to the item and presses the centre key. */
    public static void open(String item) throws Exception {
        ((UIListBase) DorlaToTest.top()).setCurrentItem(items().indexOf(item));
        DorlaToTest.run("key -20");
    }

    public static void until(Callable<Boolean> c) throws Exception {
        // Tries up to 100 times, 100 ms apart; the final assert calls the condition once more.
        for (int i = 0; i < 100 && !c.call(); i++) Thread.sleep(100);
        assertTrue(c.call());
    }

    /** Says yes to the question and waits until FunctionsLib's done message has come and gone. */
    static void yes() throws Exception {
        DorlaToTest.run("command 21");
        // FunctionsLib's done message contains "заверш", so the first wait ends only after the
        // operation finishes.
        until(() -> DorlaToTest.top() instanceof NoticeDialog && ((NoticeDialog) DorlaToTest.top()).getText().contains("заверш"));
        until(() -> DorlaToTest.top() instanceof PhoneManager.manWindow);
    }

    /** Main list -> Phone Manager -> b/ -> pmtest/ (fresh), so the top is the pmtest window. */
    static PhoneManager.manWindow pmtest() throws Exception {
        DorlaToTest.startOnce();
        DorlaToTest.main();
        open("Phone Manager");
        assertTrue(items().containsAll(asList("a/", "b/", "c/")));
        open("b/");
        open("pmtest/");
        return (PhoneManager.manWindow) DorlaToTest.top();
    }

    @Before
    public void files() throws Exception {
        // Reverse order deletes children before their folders, because File.delete does not remove
        // a non-empty folder.
        if (DIR.exists()) Files.walk(DIR.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        put("src/f.txt", "hello\nworld");
        put("src/sub/deep/g.bin", "g");
        new File(DIR, "dst").mkdirs();
    }

    @Test
    public void browseBackAndExitToTheMainList() throws Exception {
        pmtest();
        open("dst/");
        PhoneManager.manWindow empty = (PhoneManager.manWindow) DorlaToTest.top();
        // In an empty folder neither the command nor key 48 leaves the window.
        empty.onCommand(-1); // no item to open or check in an empty folder
        empty.onKeyShortPress(48);
        assertSame(empty, DorlaToTest.top());
        // Key -8 goes up one folder.
        DorlaToTest.run("key -8");
        open("src/");
        assertEquals(asList("sub/", "f.txt"), items());
        DorlaToTest.run("key -8");
        assertEquals(asList("dst/", "src/"), items());
        // Three more key -8 presses lead from pmtest back out to DorlaTo's main list.
        DorlaToTest.run("key -8", "key -8", "key -8");
        assertTrue(items().contains("Phone Manager"));
    }

    @Test
    public void copyMoveAndDeleteTheCheckedEntries() throws Exception {
        pmtest();
        open("src/");
        DorlaToTest.run("key 48", "key -6", "key 48", "key -23", "key -6", "key -20"); // uncheck all
        DorlaToTest.run("key 49");
        assertFalse(DorlaToTest.top() instanceof NoticeDialog); // nothing checked
        DorlaToTest.run("key -1", "key 48", "key -6", "key 48", "key -8");
        open("dst/");
        DorlaToTest.run("key 49");
        yes();
        assertEquals(asList("sub/", "f.txt"), items());
        // A copy keeps the source, and the whole subtree of sub/ arrives in dst/.
        assertTrue(new File(DIR, "dst/sub/deep/g.bin").exists() && new File(DIR, "src/f.txt").exists());
        DorlaToTest.run("key 48", "key -8"); // check dst/sub/, move it into src/new/
        open("src/");
        // Key 52 makes a new folder; its name is typed into the text box that follows.
        DorlaToTest.run("key 52", "text new");
        open("new/");
        DorlaToTest.run("key 50");
        yes();
        assertEquals(asList("sub/"), items());
        assertFalse(new File(DIR, "dst/sub").exists());
        DorlaToTest.run("key 48", "key -8", "key -8");
        open("dst/");
        DorlaToTest.run("key -8", "longkey -8"); // checked src/new/sub/ goes
        yes();
        assertTrue(new File(DIR, "src/new").exists());
        assertFalse(new File(DIR, "src/new/sub").exists());
    }

    @Test
    public void newFolderRenameNewTextEditDeleteAndAttributes() throws Exception {
        pmtest();
        open("src/");
        DorlaToTest.run("key 56", "text note");
        // A new text file gets a number after the typed name and holds this default text in
        // windows-1251.
        assertEquals("Новый текст", new String(new CoreletFileSystem(T + "src/note 0.txt").read(), "windows-1251"));
        open("f.txt");
        // The typed "\r" is saved as "\n".
        DorlaToTest.run("text Привет\rмир");
        assertEquals("Привет\nмир", new String(new CoreletFileSystem(T + "src/f.txt").read(), "windows-1251"));
        ((UIListBase) DorlaToTest.top()).setCurrentItem(items().indexOf("note 0.txt"));
        // Key 53 renames the selected item to the typed name.
        DorlaToTest.run("key 53", "text renamed.txt");
        // Folders are listed first, then files.
        assertEquals(asList("sub/", "f.txt", "renamed.txt"), items());
        ((UIListBase) DorlaToTest.top()).setCurrentItem(2);
        // Key 55 opens the attributes, and the following steps set the system flag checked below.
        DorlaToTest.run("key 55", "key -20", "command 1");
        assertTrue(new CoreletFileSystem(T + "src/renamed.txt").isSystem());
        until(() -> DorlaToTest.top() instanceof PhoneManager.manWindow);
        ((UIListBase) DorlaToTest.top()).setCurrentItem(2);
        DorlaToTest.run("key 54");
        yes();
        assertEquals(asList("sub/", "f.txt"), items());
    }

    @Test
    public void savedSmsIsRestoredIntoItsFolderAndRootMenuShowsDiskInfo() throws Exception {
        pmtest();
        // The last message in the folder is saved as an .sms file so that opening it can restore
        // it.
        SMSFolder folder = new SMSFolder("PMTest");
        folder.receive("555", "keep me");
        int[] ids = folder.getList();
        Files.write(new File(DIR, "src/m.sms").toPath(), folder.getMessage(ids[ids.length - 1]));
        open("src/");
        open("m.sms");
        // Opening the file adds one message back to its folder.
        assertEquals(ids.length + 1, folder.getList().length);
        until(() -> DorlaToTest.top() instanceof PhoneManager.manWindow);
        // Back at the root, key -23 and the centre key show a notice with the disk size.
        DorlaToTest.run("key -8", "key -8", "key -8", "key -23", "key -20");
        assertTrue(((NoticeDialog) DorlaToTest.top()).getText().startsWith("Размер: "));
    }

    @Test
    public void functionsLibSkipsCopyIntoItselfAndMovesOnlyAfterAGoodCopy() throws Exception {
        PhoneManager.manWindow w = pmtest();
        Vector sel = new Vector();
        sel.addElement(T + "src/");
        // Copying src/ into its own subfolder is skipped, and the selection vector is emptied
        // anyway.
        new FunctionsLib(T + "src/sub/", null, sel, 0, w).copySelectedFiles();
        assertFalse(new File(DIR, "src/sub/src").exists());
        assertTrue(sel.isEmpty());
        sel.addElement(T + "src/f.txt");
        // The destination does not exist, so the copy fails and the source is kept.
        new FunctionsLib(T + "nowhere/", null, sel, 1, w).moveSelectedFiles();
        assertTrue(new File(DIR, "src/f.txt").exists()); // the copy failed
        sel.addElement(T + "src/f.txt");
        new FunctionsLib(T + "dst/", null, sel, 1, w).moveSelectedFiles();
        assertFalse(new File(DIR, "src/f.txt").exists());
        assertEquals("hello\nworld", new String(Files.readAllBytes(new File(DIR, "dst/f.txt").toPath())));
        // clearFolders removes src/ with everything inside it and leaves dst/ alone.
        new FunctionsLib(null, null, null, 3, w).clearFolders(T + "src/", 0);
        assertFalse(new File(DIR, "src").exists());
        assertTrue(new File(DIR, "dst").exists());
    }

    @Test
    public void aFileThatCannotBeCopiedIsReportedAndKeepsTheMovedFolder() throws Exception {
        PhoneManager.manWindow w = pmtest();
        // A folder sits where dst/src/f.txt would go, so copying that one file fails.
        put("dst/src/f.txt/x", "a folder where the copy of f.txt should go");
        // Type 0 copies and type 1 moves, as in the previous test; both must report the failure.
        for (int type = 0; type < 2; type++) {
            Vector sel = new Vector();
            sel.addElement(T + "src/");
            new FunctionsLib(T + "dst/", null, sel, type, w).run();
            // The notice shown is not the done message.
            assertFalse(((NoticeDialog) DorlaToTest.top()).getText().contains("заверш"));
            // Even when moving, src/f.txt stays, while the rest of the tree has been copied.
            assertTrue(new File(DIR, "src/f.txt").exists() && new File(DIR, "dst/src/sub/deep/g.bin").exists());
        }
    }
}
