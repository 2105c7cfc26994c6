/*
 * Tests contact search in the messaging plugin, with each test logged in as ivan through
 * `JAgentTest`'s helpers and its shared server. UI tests walk from the main menu into the search
 * form and wait for titled result screens. Protocol tests swap `ServerConnection.connection` for a
 * socket to a local `ServerSocket`, so the raw request bytes can be read and compared as hex.
 * `reply` builds fake server answers to feed `ContactSearch.parseResponse` directly.
 */
package Plugins.jMailAgent.agent;

import static DorlaTo.DorlaToTest.run;
import static Plugins.jMailAgent.agent.JAgentTest.*;
import static org.junit.Assert.*;

import dorvitra.lcdui.Alert;
import dorvitra.lcdui.Form;
import dorvitra.lcdui.TextBox;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Contact search, writing to a found contact and the traffic screen, logged in as ivan. */
public class ContactSearchTest {
    @BeforeClass
    public static void startOnce() throws Exception {
        JAgentTest.startOnce();
    }

    @Before
    public void loggedIn() throws Exception {
        // Stopping first makes each test log in on a fresh connection.
        Network.stop();
        login();
    }

    /** From the main menu through the search menu to the form. */
    static Form form() throws Exception {
        run("key -20");
        assertSame(Notifier.searchMenu, current());
        run("key -20");
        return (Form) current();
    }

    static ListScreen result(String title) throws Exception {
        // Results arrive asynchronously, so this polls until a list screen with the expected page
        // title is current.
        await(() -> current() instanceof ListScreen && title.equals(current().getTitle()));
        return (ListScreen) current();
    }

    @Test
    public void searchByFieldsPagesThroughTheResults() throws Exception {
        form();
        // Moves down the form, picks options in two fields and sends with command 101.
        run("key -6", "key -6", "key -6", "key -6", "key -20", "key -6", "key -6", "key -20", "command 101");
        ListScreen r = result("Поиск 1 из 2");
        assertEquals("Ник: Annie", item(r, 0));
        assertEquals("Пол: Ж", item(r, 5));
        // Command 1 shows the next result page.
        run("command 1");
        assertEquals("Адрес: maria@mail.ru", item(result("Поиск 2 из 2"), 1));
        // From the last page, command 1 then command 2 lands back on page 1.
        run("command 1", "command 2");
        result("Поиск 1 из 2");
        run("command 100");
        assertSame(Notifier.mainMenu, current());
    }

    @Test
    public void emailWithoutAtSignFindsNothing() throws Exception {
        form();
        // The email field is the first item. A value without '@' ends in an error alert rather
        // than results.
        run("key -20", "text ivan", "command 101");
        await(() -> current() instanceof Alert);
        assertEquals("Ошибка поиска", current().getTitle());
    }

    @Test
    public void writeToAFoundContactSendsAndKeepsHistory() throws Exception {
        form();
        run("key -20", "text petr@example.org", "command 101");
        ListScreen r = result("Поиск 1 из 1");
        // Command 101 on a result opens a text box titled with the contact's nick.
        run("command 101");
        assertEquals("Petya", ((TextBox) current()).getTitle());
        run("key -20", "text Привет, Петя", "command 101");
        assertSame(r, current());
        // The server appends sender, recipient and text to `messages.txt`. A missing or unreadable
        // file just counts as not yet.
        await(() -> {
            try {
                return Files.readString(Paths.get("target/messages.txt")).contains("ivan@example.org\tpetr@example.org\tПривет, Петя\n");
            } catch (Exception e) {
                return false;
            }
        });
        // Sent lines are kept in the history with a "> " prefix.
        Vector h = (Vector) MailComposer.history.get("petr@example.org");
        assertEquals("> Привет, Петя", h.lastElement());
        HistoryConfig.maxEntries = 1;
        // With the limit at 1, adding trims the same vector down to one entry. The limit is
        // restored before the assertion so that later tests see 20.
        MailComposer.add("petr@example.org", "> 2");
        HistoryConfig.maxEntries = 20;
        assertEquals(1, h.size());
    }

    @Test
    public void trafficScreenShowsBytesInAndOut() throws Exception {
        run("key -6", "key -6", "key -20");
        ListScreen t = (ListScreen) current();
        // Login traffic alone already exceeds these byte counts, so the screen can be checked
        // against the live counters.
        assertTrue(TrafficScreen.bytesIn >= 16 && TrafficScreen.bytesOut >= 12 + 8 + 22);
        assertEquals("Принято: " + TrafficScreen.bytesIn + " байт", item(t, 0));
        assertEquals("Отправлено: " + TrafficScreen.bytesOut + " байт", item(t, 1));
    }

    @Test
    public void searchRequestPayloads() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            // Requests now go to this local socket instead of the server, so their raw bytes can
            // be read.
            ServerConnection.connection = ServerConnection.open("127.0.0.1:" + s.getLocalPort());
            Socket in = s.accept();
            ContactSearch.searchByEmail("ivan@example.org");
            String[] fields = new String[15];
            fields[2] = "Ivan";
            fields[5] = "1";
            ContactSearch.searchByFields(fields);
            // Each request is a 12-byte header plus a payload, 31 bytes for the email search and
            // 21 for the field search. The cut offsets split the buffer so that every int and
            // every string is compared as its own hex group.
            byte[] b = new byte[12 + 31 + 12 + 21];
            new DataInputStream(in.getInputStream()).readFully(b);
            assertEquals("29100000 01000000 1f000000 00000000 04000000 6976616e 01000000 0b000000 6578616d706c652e6f7267"
                    + " 29100000 02000000 15000000 02000000 04000000 4976616e 05000000 01000000 31",
                    hex(b, 0, 4, 8, 12, 16, 20, 24, 28, 32, 43, 47, 51, 55, 59, 63, 67, 71, 75, 76));
            ServerConnection.connection.close();
        }
    }

    @Test
    public void searchFormSendsCityAndZodiac() throws Exception {
        form();
        for (int i = 0; i < 7; i++) run("key -6");
        run("key -20", "text Kazan", "key -6", "key -20", "key -6", "key -6", "key -20");
        // The live connection is saved and put back in `finally`, so later tests keep their login.
        ServerConnection live = ServerConnection.connection;
        try (ServerSocket s = new ServerSocket(0)) {
            ServerConnection.connection = ServerConnection.open("127.0.0.1:" + s.getLocalPort());
            Socket in = s.accept();
            // If the request never comes, the read times out after 3 s instead of hanging.
            in.setSoTimeout(3000);
            run("command 101");
            byte[] b = new byte[12 + 22];
            new DataInputStream(in.getInputStream()).readFully(b);
            // Only the 22 payload bytes after the 12-byte header are compared.
            assertEquals("0b000000 05000000 4b617a616e 0c000000 01000000 32", hex(b, 12, 16, 20, 25, 29, 33, 34));
            ServerConnection.connection.close();
        } finally {
            ServerConnection.connection = live;
        }
    }

    /**
     * Joins the bytes between each pair of neighbouring cuts as lowercase hex, with groups
     * separated by spaces. For example, cuts 0, 4, 8 give two 8-digit groups.
     */
    static String hex(byte[] b, int... cuts) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i + 1 < cuts.length; i++) {
            if (i > 0) s.append(' ');
            for (int j = cuts[i]; j < cuts[i + 1]; j++) s.append(String.format("%02x", b[j]));
        }
        return s.toString();
    }

    /**
     * The status goes at offset 0 and the field count at 4. Strings start at offset 16, each
     * taking 4 bytes plus the length `writeString` reports. With no strings `off` stays 16, so
     * `reply(s, 0)` is 16 bytes long.
     */
    static byte[] reply(int status, int fields, String... strings) {
        byte[] b = new byte[4000];
        ByteCodec.writeInt(b, 0, status);
        ByteCodec.writeInt(b, 4, fields);
        int off = 16;
        for (String s : strings) off += 4 + ByteCodec.writeString(b, off, s);
        return java.util.Arrays.copyOf(b, Math.max(off, 8));
    }

    @Test
    public void parseResponseStatusesAndMalformedAnswers() throws Exception {
        for (int status : new int[] {0, 2, 3}) {
            JAgent.display.setCurrent(Notifier.mainMenu);
            // Truncating to 4 bytes leaves only the status. For 0, 2 and 3 that alone is enough
            // for the error alert.
            ContactSearch.parseResponse(java.util.Arrays.copyOf(reply(status, 0), 4));
            assertEquals("Ошибка поиска", current().getTitle());
        }
        JAgent.display.setCurrent(Notifier.mainMenu);
        // Both malformed answers are ignored without changing the screen, which the check after
        // the second one shows.
        ContactSearch.parseResponse(reply(1, 50, "Nickname")); // more fields than bytes
        byte[] cut = reply(1, 2, "Nickname", "Sex", "Bob", "1");
        ContactSearch.parseResponse(java.util.Arrays.copyOf(cut, cut.length - 1)); // row cut short
        assertSame(Notifier.mainMenu, current());
        // Two fields give the header row Nickname/Sex followed by two result rows, which are paged
        // as two results.
        ContactSearch.parseResponse(reply(1, 2, "Nickname", "Sex", "Bob", "1", "Eve", "2"));
        assertEquals("Поиск 1 из 2", current().getTitle());
    }

    @Test
    public void pagedListStartsAtTheLastPage() throws Exception {
        PagedResultList p = new PagedResultList("x");
        for (int i = 0; i < 200; i++) p.addItem("" + i, i);
        p.show();
        // After `show` the list is scrolled to the end, so the first visible item is 200 minus the
        // visible count.
        assertEquals(200 - p.visibleCount, p.firstVisible);
        assertTrue(p.visibleCount > 0 && p.visibleCount < 200);
        // The visible items, placed in columns of `rowsPerColumn`, each `rowHeight + 2` wide, must
        // fit the screen width.
        assertTrue((p.visibleCount + p.rowsPerColumn - 1) / p.rowsPerColumn * (p.rowHeight + 2) <= p.screenWidth);
        JAgent.display.setCurrent(Notifier.mainMenu);
    }
}
