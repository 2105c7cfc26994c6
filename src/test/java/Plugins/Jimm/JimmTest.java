/*
 * Starts Jimm from DorlaTo's main list before each test, after writing files under
 * target/phone/b/jimmtest: folder z, a.txt holding "hello", and B.bin with 5000 zero bytes. The
 * folder is not emptied first; files are overwritten and z is recreated because one test deletes
 * it. menu, to and open navigate by script keys. names and shown cast the current screen, so each
 * is only valid while a ListForm or a TextCanvas is showing.
 */
package Plugins.Jimm;

import static org.junit.Assert.*;

import DorlaTo.DorlaToTest;
import Plugins.Jimm.jimm.Jimm;
import UIBase.UIListBase;
import dorvitra.lcdui.List;
import dorvitra.lcdui.TextBox;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/** Jimm started from DorlaTo's main list and driven by keys; files under /b/jimmtest/. */
public class JimmTest {
    static void run(String... lines) throws Exception {
        DorlaToTest.run(lines);
    }

    static Object current() {
        // Reads Jimm's own static display rather than DorlaTo's top window.
        return Jimm.display.getCurrent();
    }

    /** Main menu entry n (0 Write, 1 Files, 2 Folder). */
    static void menu(int n) throws Exception {
        run("command 100");
        for (int i = 0; i < n; i++) run("key -6");
        run("key -20");
    }

    static ArrayList<String> names() {
        ArrayList<String> r = new ArrayList<>();
        // Each entry's value is its displayed name, with folders ending in "/".
        for (Object e : ((ListForm) current()).entries) r.add((String) ((ListEntry) e).value);
        return r;
    }

    /** Moves the browser's cursor down to the entry. */
    static void to(String name) throws Exception {
        // Gives up after 50 down presses, and the assert then fails with the name that was not
        // reached.
        for (int i = 0; i < 50 && !name.equals(((ListForm) current()).getSelected().value); i++) run("key -6");
        assertEquals(name, ((ListForm) current()).getSelected().value);
    }

    static void open(String... path) throws Exception {
        for (String p : path) {
            to(p);
            run("command 100");
        }
    }

    static String shown(int piece) {
        // Each piece is an Object[] whose first element is its text; for a smile, the second
        // element is the image.
        return (String) ((Object[]) ((TextCanvas) current()).pieces.elementAt(piece))[0];
    }

    @Before
    public void startJimm() throws Exception {
        File dir = new File("target/phone/b/jimmtest");
        new File(dir, "z").mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes());
        // 5000 bytes is about 4.9 KB, which the browser shows as "BIN, 4Kb".
        Files.write(new File(dir, "B.bin").toPath(), new byte[5000]);
        DorlaToTest.startOnce();
        UIListBase main = DorlaToTest.main();
        int i = 0;
        while (!main.getString(i).equals("Jimm")) i++;
        // Jumps straight to the entry instead of pressing down through the list.
        main.setCurrentItem(i);
        run("key -20");
        assertTrue(current() instanceof TextCanvas);
    }

    @Test
    public void browseFoldersOpenGoUpPickAFileAndGoBack() throws Exception {
        menu(1);
        assertEquals(Arrays.asList("a/", "b/", "c/"), names());
        assertTrue(((ListForm) current()).info.startsWith("Total: "));
        run("command 101"); // Back with nothing chosen: the options
        assertTrue(current() instanceof List);
        run("command 100");
        menu(1);
        open("b/", "jimmtest/");
        // "../" comes first, then folders, then files.
        assertEquals(Arrays.asList("../", "z/", "a.txt", "B.bin"), names());
        assertEquals("/b/", ((ListForm) current()).info);
        to("B.bin");
        assertEquals("BIN, 4Kb", ((ListForm) current()).info);
        // Three up presses move from B.bin at index 3 back to "../" at index 0.
        run("key -1", "key -1", "key -1");
        open("../");
        assertTrue(names().contains("jimmtest/"));
        open("jimmtest/", "a.txt");
        // The picked file's full path appears on the main screen followed by a blank line.
        assertEquals("/b/jimmtest/a.txt\n\n", shown(0));
        menu(1);
        run("command 101"); // Back after a choice: the main screen
        assertTrue(current() instanceof TextCanvas);
    }

    @Test
    public void aFolderThatCannotBeListedShowsAnEmptyList() throws Exception {
        menu(1);
        open("b/", "jimmtest/");
        to("z/");
        // The folder is deleted while the cursor is on it, so opening it has nothing to list.
        new File("target/phone/b/jimmtest/z").delete();
        run("command 100", "sleep 2200", "command 100");
        assertEquals(Arrays.asList(), names());
        run("command 101");
    }

    @Test
    public void pickAFolderThroughTheSelectPopup() throws Exception {
        menu(2);
        open("b/");
        to("jimmtest/");
        run("command 100", "key -6", "key -20"); // Select opens [Select, Open]
        // The folder picker lists only folders, so a.txt and B.bin are missing.
        assertEquals(Arrays.asList("../", "z/"), names());
        to("z/");
        run("command 100", "key -20");
        assertEquals("/b/jimmtest/z/\n\n", shown(0));
    }

    @Test
    public void smileMenuInsertsTheSmileAndTheTextShowsItsImage() throws Exception {
        menu(0);
        run("key -20", "text hi");
        run("command 100", "key -5");
        assertEquals(":-(", SmileChooser.selectedSmile);
        run("key -20");
        // The inserted smile has a space on each side.
        assertEquals("hi :-( ", ((TextBox) current()).getString());
        run("command 101");
        // The text before the smile is piece 0, and the smile itself is piece 1 with a non-null
        // image.
        assertEquals("hi", shown(0).trim());
        Object[] smile = (Object[]) ((TextCanvas) current()).pieces.elementAt(1);
        assertEquals(":-(", smile[0]);
        assertNotNull(smile[1]);
    }
}
