/*
 * Drives the translator plugin through DorlaTo's key and command script, and checks its screens,
 * tabs, stored settings, alerts and helper classes against a local proxy. The class setup starts
 * DorlaTo once and starts the web server as a proxy, keeping its port. Before each test, the JVM's
 * HTTP proxy properties are pointed at that port. The plugin is then opened from the main list,
 * and its Main instance is picked out of the loaded plugins. Every helper reads the screen through
 * that instance's Display, so each one depends on open having run. Translations finish on their
 * own thread, which is why the tests poll with waitFor.
 */
package Plugins.InetTools_Translator;

import static DorlaTo.DorlaToTest.run;
import static DorlaTo.DorlaToTest.top;
import static org.junit.Assert.*;

import DorlaTo.DorlaToTest;
import DorlaTo.Plugin.PluginLoader;
import UIBase.UIListBase;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.List;
import dorvitra.lcdui.TextBox;
import firmware.WebServer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Font;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The translator opened from DorlaTo's main list, translating through the stand-in service. */
public class TranslatorTest {
    /**
     * Kept as text because System.setProperty takes strings; serviceErrorShowsAnAlert points the
     * proxy at port 1 and then restores this value.
     */
    static String port;
    Main main;

    @BeforeClass
    public static void startOnce() throws Exception {
        DorlaToTest.startOnce();
        // The proxy's port is read from the bound address that startAsProxy returns.
        port = String.valueOf(WebServer.startAsProxy().getAddress().getPort());
    }

    @Before
    public void open() throws Exception {
        // System properties are shared by the whole JVM, so later HTTP connections go to the local
        // proxy, including those opened by translation threads.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        UIListBase list = DorlaToTest.main();
        int i = 0;
        while (!list.getString(i).equals("Translator")) i++;
        // Key -6 is pressed once per entry above Translator, so this reaches it only if the list
        // starts on its first entry.
        for (; i > 0; i--) run("key -6");
        run("key -20");
        // If several loaded plugins are Main instances, the last one found wins.
        for (Object p : PluginLoader.getPlugins()) if (p instanceof Main) main = (Main) p;
        // Every key script in this class starts from the plugin's main menu, so setup fails here
        // if another screen is showing.
        assertSame(Main.getMainMenu(main), current());
    }

    Displayable current() {
        return Main.getDisplay(main).getCurrent();
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        // Polls at most 250 times, 20 ms apart, for about five seconds. The final assert checks
        // once more, so a condition that turns true during the last sleep still passes.
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(c.getAsBoolean());
    }

    /** From the main menu: text, next, down to direction dir (the list keeps its selection); the new tab's view. */
    ScrollableText translate(String text, int dir) throws Exception {
        // The tab count is taken before submitting so the wait below can look for exactly one more
        // tab.
        MenuCanvas mc = Main.getMenuCanvas(main);
        int tabs = mc.getItemCount();
        run("key -20", "key -20", "text " + text, "command 101");
        // Counting starts from the current selection because the list keeps it between calls: with
        // selection 3 and dir 5, two down presses follow. If dir is at or below the selection,
        // nothing is pressed.
        for (int i = Main.getDirectionList(main).getSelectedIndex(); i < dir; i++) run("key -6");
        run("key -20");
        // Waits for both the new tab and the canvas being on screen, since the tab can be added
        // before the canvas is shown.
        waitFor(() -> mc.getItemCount() == tabs + 1 && current() == mc);
        // New tabs are appended, so the new tab's index equals the old count, and it must be the
        // selected one.
        assertEquals(tabs, mc.selected);
        return mc.getItem(tabs).view;
    }

    /**
     * Calls the canvas directly rather than through the script, holding the key for 100 ms. It
     * then waits 250 ms after release so the canvas has time to act.
     */
    void hold(MenuCanvas mc, int key) throws Exception {
        mc.keyPressed(key);
        Thread.sleep(100);
        mc.keyReleased(key);
        Thread.sleep(250);
    }

    String alertText() {
        return Main.getAlert(main).textArea.getItemText(0);
    }

    @Test
    public void translateAddsTabBackReturnsToItAndTrafficCountsBytes() throws Exception {
        // Direction 0 is the first entry of the direction list.
        ScrollableText view = translate("Hello world", 0);
        assertEquals("Англо-Русское", Main.getMenuCanvas(main).getItem(0).text);
        assertEquals("Привет мир", view.getItemText(0));
        run("key 35");
        assertSame(Main.getMainMenu(main), current());
        run("command 100");
        assertSame(Main.getMenuCanvas(main), current());
        run("key 35", "key -6", "key -6", "key -20");
        // 19 is the UTF-8 length of "Привет мир": twelve bytes for "Привет", one for the space and
        // six for "мир". 11 is the length of "Hello world".
        assertEquals(19, Main.getIncomingBytes(main)); // UTF-8
        assertEquals(11, Main.getOutgoingBytes(main));
        // Together the counts make 30 bytes, far below one kilobyte, so all three lines print 0.0
        // kb.
        assertEquals("Входящий: 0.0 кб\nИсходящий: 0.0 кб\nВсего: 0.0 кб", alertText());
    }

    @Test
    public void emptyTextAlertsAndClearEmptiesTheBox() throws Exception {
        // Submitting without typing anything gives the alert and no request.
        run("key -20", "command 101");
        assertEquals("Нечего переводить", alertText());
        run("key 35", "key -20", "text abc");
        assertEquals("abc", ((TextBox) current()).getString());
        // Key -23 followed by the centre key clears the box, so an empty string is expected after
        // it.
        run("key -23", "key -20");
        assertEquals("", ((TextBox) current()).getString());
    }

    @Test
    public void tabsScrollAndFireCopiesTheSelectedEntry() throws Exception {
        translate("cat", 0);
        MenuCanvas mc = Main.getMenuCanvas(main);
        // Starts a TranslationThread directly with text that mixes CRLF, LF and an empty line.
        new TranslationThread(main, "one\r\n\ndog\nhouse\nsun", "er").start();
        waitFor(() -> mc.getItemCount() == 2 && current() == mc);
        ScrollableText view = mc.getItem(1).view;
        // The four entries come from "one", "dog", "house" and "sun".
        assertEquals(4, view.items.size()); // blank lines are no entries
        // Held key 56 moves the selection from entry 0 to entry 1. The later asserts show key 55
        // jumping to the last entry (3) and key 49 jumping back to the first (0).
        hold(mc, 56);
        assertEquals(1, view.selectedIndex);
        run("key 55");
        assertEquals(3, view.selectedIndex);
        run("key 49");
        assertEquals(0, view.selectedIndex);
        hold(mc, -2);
        assertEquals(0, mc.selected);
        hold(mc, 52);
        // Key -2 goes from tab 1 to tab 0. Key 52 from tab 0 lands on tab 1, the last of the two
        // tabs.
        assertEquals(1, mc.selected); // wraps
        // Key -6 moves the selection to entry 1, the translation of "dog", and the centre key
        // copies it into a text box.
        hold(mc, -6);
        run("key -20");
        assertEquals("собака", ((TextBox) current()).getString());
    }

    @Test
    public void settingsAreSavedAndNewTabsUseTheFont() throws Exception {
        try {
            run("key -6", "key -20", "key -6", "key -6", "key -20", "key -6", "key -20", "text 20", "command 101");
            // A fresh SettingsStore is loaded so the assert reads what was saved, not an object
            // already in memory.
            SettingsStore s = new SettingsStore();
            s.load();
            assertEquals(Font.SIZE_LARGE, s.fontSize);
            assertEquals(20, s.extraHeight);
            // Key -1 returns to the main menu, where translate must start, and the new tab should
            // use the saved large font.
            run("key -1");
            assertEquals(Font.SIZE_LARGE, translate("dog", 0).fontSize);
        } finally {
            // Runs even if an assert fails, resetting the shared store to a small font and zero
            // extra height for the tests that follow.
            SettingsStore s = new SettingsStore();
            s.load();
            s.fontSize = Font.SIZE_SMALL;
            s.extraHeight = 0;
            s.save();
        }
    }

    @Test
    public void aboutAndExit() throws Exception {
        run("key -6", "key -6", "key -6", "key -20");
        assertTrue(alertText().contains("интернет-переводчик"));
        // Key 35 closes the alert, and the next entry is the exit, after which DorlaTo's list is
        // on top again.
        run("key 35", "key -6", "key -20");
        assertTrue(top() instanceof UIListBase);
    }

    @Test
    public void serviceErrorShowsAnAlert() throws Exception {
        // An empty direction code makes the service answer 400, and that status code appears in
        // the alert.
        new TranslationThread(main, "hello", "").start();
        waitFor(() -> current() instanceof AlertCanvas);
        assertEquals("Сервер не смог перевести текст (код 400)", alertText());
        // Port 1 makes the connection fail, giving an alert that starts with "Нет". The finally
        // block restores the real port even if the wait fails.
        System.setProperty("http.proxyPort", "1");
        try {
            new TranslationThread(main, "hello", "er").start();
            waitFor(() -> current() instanceof AlertCanvas && alertText().startsWith("Нет"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        run("key 35");
        assertSame(Main.getMainMenu(main), current());
        // Neither failed translation added a tab.
        assertEquals(0, Main.getMenuCanvas(main).getItemCount());
    }

    @Test
    public void eachDirectionSendsItsCode() throws Exception {
        // Row i holds the input and the expected output for direction i, in the direction list's
        // order.
        String[][] words = {{"hello", "привет"}, {"привет", "hello"}, {"hallo", "привет"}, {"привет", "hallo"},
                {"bonjour", "привет"}, {"привет", "bonjour"}, {"hola", "привет"}, {"привет", "hola"}, {"ciao", "привет"},
                {"hello", "hallo"}, {"hallo", "hello"}, {"hello", "hola"}, {"hola", "hello"}, {"hello", "bonjour"},
                {"bonjour", "hello"}, {"hello", "olá"}};
        List directions = Main.getDirectionList(main);
        for (int i = 0; i < words.length; i++) {
            // The direction's label is used as the assert message, so a failure names the
            // direction.
            assertEquals(directions.getString(i), words[i][1], translate(words[i][0], i).getItemText(0));
            run("key 35");
        }
    }

    /**
     * Counts live threads that have a frame from a nested or anonymous class of AlertCanvas, which
     * is how the marquee's thread is detected.
     */
    static long marquees() {
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
                .anyMatch(f -> f.getClassName().startsWith(AlertCanvas.class.getName() + "$"))).count();
    }

    @Test
    public void alertMarqueeStopsWhenLeftAndGoesOnWhenShownAgain() throws Exception {
        AlertCanvas a = new AlertCanvas(Main.getDisplay(main), Main.getMainMenu(main),
                "A title far too long to fit in the box of the alert on this screen", "text", 8, 0);
        // Runs twice to show that showing the alert again starts a marquee after the previous one
        // stopped.
        for (int i = 0; i < 2; i++) {
            a.showAlert();
            waitFor(() -> marquees() == 1);
            run("key 35");
            assertSame(Main.getMainMenu(main), current());
            waitFor(() -> marquees() == 0);
        }
    }

    @Test
    public void pageDownKeepsItsPlaceAndEmptyViewsPage() {
        ScrollableText v = new ScrollableText(100, 100, 8, 1, null);
        for (int i = 0; i < 20; i++) v.append("line " + i);
        v.pageDown();
        // Starting from the negated scroll offset and adding the heights of the blocks above
        // topIndex gives how far the view's top lies from the first line.
        int top = -v.scrollOffset;
        for (int i = 0; i < v.topIndex; i++) top += ((TextBlock) v.items.elementAt(i)).height;
        assertEquals(v.height + 1, top); // one page and the nudge further down, nothing skipped
        // An empty view must survive paging and scrolling with its selection left at 0.
        ScrollableText empty = new ScrollableText(100, 100, 8, 1, null);
        empty.pageUp();
        empty.scrollToEnd();
        empty.scrollDown();
        assertEquals(0, empty.selectedIndex);
    }

    @Test
    public void numberConverterRules() {
        assertEquals(-5, NumberConverter.parse("-5"));
        // Both the empty string and a lone minus sign parse as 0 instead of failing.
        assertEquals(0, NumberConverter.parse(""));
        assertEquals(0, NumberConverter.parse("-"));
        // 1536 / 1024 is exactly 1.5. 52 / 1024 is about 0.05, which shows as 0.1.
        assertEquals("1.5", NumberConverter.convert(1536));
        assertEquals("0.1", NumberConverter.convert(52));
        assertEquals("a\n\nb\n\n", NumberConverter.replace("a\r\nb\r\n", "\r\n", "\n\n"));
        // Matches are taken left to right without overlap, so "aaaa" holds two "aa" and becomes
        // "xx".
        assertEquals("xx", NumberConverter.replace("aaaa", "aa", "x"));
        // Empty pieces are kept between the two adjacent spaces and after the trailing one. A
        // string without the separator gives one piece.
        assertArrayEquals(new String[] {"a", "", "b", ""}, NumberConverter.split("a  b ", " "));
        assertArrayEquals(new String[] {"ab"}, NumberConverter.split("ab", "\n"));
        Font f = Font.getFont(0, 0, 8);
        String[] pieces = NumberConverter.splitToWidth("abcdefghijklmnopqrstuvwxyz", f, 30);
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", pieces));
        // Each piece is non-empty and fits in 30 pixels, unless it is a single character that is
        // wider on its own.
        for (String p : pieces) assertTrue(p.length() > 0 && (f.stringWidth(p) <= 30 || p.length() == 1));
        // Splitting is greedy: the first piece plus the next character would no longer fit.
        assertTrue(pieces.length > 1 && f.stringWidth(pieces[0] + pieces[1].charAt(0)) > 30);
        // At 1 pixel wide no character fits, so each one becomes its own piece.
        assertEquals(3, NumberConverter.splitToWidth("mmm", f, 1).length);
    }
}
