/*
 * Works inside the mail plugin after a fresh sign-in as user@example in every test, driving it
 * with DorlaTo key and command lines. Pages are told apart by MainController.getPage numbers. Any
 * step that fetches is followed by idle, which waits for the background mail request to finish.
 * Link handling is checked through what the firmware prints, captured by log, and by switching
 * MiniGMail's platform flags through reflection.
 */
package Plugins.Gmail;

import static DorlaTo.DorlaToTest.run;
import static Plugins.Gmail.SignInTest.current;
import static Plugins.Gmail.SignInTest.idle;
import static org.junit.Assert.*;

import Plugins.Gmail.com.google.gm.MiniGMail;
import dorvitra.lcdui.Alert;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** After signing in as user@example: the thread list, search, attachments, notices and links. */
public class MailboxTest {
    MainController c;

    @BeforeClass
    public static void startOnce() throws Exception {
        SignInTest.startOnce();
    }

    @Before
    public void home() throws Exception {
        // forget clears the stored account and resets the proxy, so every test signs in from the
        // same start.
        new SignInTest().forget();
        c = SignInTest.open();
        SignInTest.signIn("user@example", "secret");
        assertEquals(1, c.getPage());
    }

    /** Opens the conversation in row n of the thread list and focuses its message m. */
    void openThread(int n, int m) throws Exception {
        for (int i = 0; i < n; i++) run("key -6");
        run("key -20");
        // Waits for the conversation's fetch to end before the following presses are sent.
        idle();
        for (int i = 0; i < m; i++) run("key -6");
        assertEquals(2, c.getPage());
    }

    /** What the firmware logs while the lines run. */
    static String log(String... lines) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes every print reach the buffer at once, and System.out is restored even
        // when a line throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            run(lines);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void threadListShowsTheRowsAndScrollsWithTheFocus() throws Exception {
        Frame home = c.currentFrame();
        ThreadRow first = ((ThreadItem) home.getFocused()).row;
        assertEquals("Me, Anna Petrova", first.senders);
        assertEquals("3:41pm", first.date);
        assertTrue(!first.read && first.hasAttachment && !first.starred);
        assertTrue(((ThreadItem) home.getShown(1)).row.starred);
        assertNotNull(Util.getIcon(5));
        // Six moves reach the last row. The list must then show that row whole and have scrolled
        // the first row out of view.
        for (int i = 0; i < 6; i++) run("key -6");
        ThreadItem last = (ThreadItem) home.getFocused();
        assertEquals("Map of the coast", last.row.subject);
        assertTrue(home.isShown(last, 0, last.getHeight()));
        assertFalse(home.isShown(home.getShown(0), 0, 1));
    }

    @Test
    public void searchListsMatchesToCheckAndCancelReturnsHome() throws Exception {
        run("command 100");
        assertTrue(current() instanceof SearchBox);
        run("key -20", "text friday", "command 101");
        idle();
        assertEquals(2, c.getPage());
        MessageItem m = (MessageItem) c.currentFrame().getFocused();
        assertEquals("Lunch on Friday", m.message.getSubject());
        assertNull(c.currentFrame().getShown(2));
        run("key -20");
        assertTrue(m.checked);
        run("command 101", "command 100", "command 100");
        assertSame(c, current());
        assertEquals(1, c.getPage());
    }

    @Test
    public void attachmentOpensFromTheMessageMenu() throws Exception {
        openThread(0, 1);
        run("key -23", "key -20");
        idle();
        assertEquals(9, c.getPage());
        assertEquals(160, ((ImageItem) c.currentFrame().getShown(0)).image.getWidth());
        // Each command 101 steps back one page: from the attachment to the conversation, then from
        // the conversation to the list.
        run("command 101");
        assertEquals(2, c.getPage());
        run("command 101");
        assertEquals(1, c.getPage());
    }

    @Test
    public void attachmentAnswersShowTextErrorsAndTheUpgradeNotice() throws Exception {
        AttachmentPage page = new AttachmentPage();
        // Each pair is an attachment id and the text expected in the first shown item: two text
        // attachments, an unreadable image, and the message for an attachment that cannot be
        // displayed.
        String[][] cases = {{"m8-0", "Trip notes\n\nDay 1"}, {"m5-0", "Day 14"},
            {"m6-0", "The image could not be read."}, {"m2-0", "Attachment could not be displayed"}};
        for (String[] x : cases) {
            page.openAttachment("attid=" + x[0], "attid=" + x[0]);
            idle();
            assertTrue(x[0], page.getShown(0).text.contains(x[1]));
        }
        page.onResponse(Request.fetch(Request.getBaseUrl(), "attid=m8-0"));
        assertNull(page.getShown(1)); // that answer is not for the page's address: nothing added
        try {
            // A thread answer handed to the attachment page must throw.
            page.onResponse(Request.fetch(Request.getBaseUrl(), "thread=t1"));
            fail();
        } catch (RuntimeException expected) {
        }
        assertFalse(page.onError(404));
        page.openAttachment("attid=m7-0", "attid=m7-0");
        idle();
        // m7-0 leads to the notice on page 11 instead of an attachment page.
        assertEquals(11, c.getPage());
        assertEquals("New version needed", c.currentFrame().title);
    }

    @Test
    public void noticeLinksDialAndBrowseUnlessTheManifestSwitchesThemOff() throws Exception {
        openThread(5, 0);
        run("command 100");
        assertEquals(11, c.getPage());
        assertTrue(c.currentFrame().getShown(0).text.startsWith("From: Mail Team"));
        // Each log call moves on to the next link and selects it, and the launch shows up in the
        // printed output.
        assertTrue(log("key -6", "key -20").contains("Browser: launch http://mail.example/help"));
        assertTrue(log("key -6", "key -20").contains("Calling: launch 8-800-555-0199"));
        Field call = MiniGMail.class.getDeclaredField("noPlatformCall");
        Field web = MiniGMail.class.getDeclaredField("noPlatformWeb");
        call.setAccessible(true);
        web.setAccessible(true);
        // With both flags set, selecting a link must raise an alert instead of launching. The
        // finally block clears the flags so other tests keep working links.
        call.set(null, true);
        web.set(null, true);
        try {
            assertFalse(log("key -20").contains("Calling"));
            assertTrue(current() instanceof Alert);
            // Dismisses the alert before the second link is tried.
            run("command 101", "key -1");
            assertFalse(log("key -20").contains("Browser"));
            assertEquals("Error", current().getTitle());
        } finally {
            call.set(null, false);
            web.set(null, false);
        }
        // Backs out of the alert and the notice, then goes from the conversation to the list.
        run("command 101", "command 101");
        assertEquals(2, c.getPage());
        run("command 101");
        assertEquals(1, c.getPage());
    }
}
