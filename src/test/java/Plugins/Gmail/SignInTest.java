/*
 * Opens the mail plugin from DorlaTo's main list and signs in against a local web server reached
 * through the http.proxyHost and http.proxyPort properties. The server is started once per class
 * and its port is kept. Before each test, forget resets the proxy, the LoginStore record store and
 * LoginPage's static state. The helpers here are shared with MailboxTest: open selects the plugin,
 * signIn types both fields and submits, and idle waits until no thread named Mail request remains.
 */
package Plugins.Gmail;

import static DorlaTo.DorlaToTest.run;
import static org.junit.Assert.*;

import DorlaTo.DorlaToTest;
import Plugins.Gmail.com.google.gm.MiniGMail;
import UIBase.UIListBase;
import dorvitra.lcdui.Alert;
import dorvitra.lcdui.Displayable;
import dorvitra.rms.RecordStore;
import firmware.WebServer;
import java.io.EOFException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The mail plugin opened from DorlaTo's main list, signing in to the mail stand-in. */
public class SignInTest {
    static String port;

    @BeforeClass
    public static void startOnce() throws Exception {
        DorlaToTest.startOnce();
        // Keeps the proxy port as a string so forget can point the properties back at it after a
        // test redirects them.
        port = String.valueOf(WebServer.startAsProxy().getAddress().getPort());
    }

    /** A phone with no stored account and no error of a last session. */
    @Before
    public void forget() throws Exception {
        DorlaToTest.main();
        proxy(port);
        try {
            // The store is missing on a first run, so the exception from deleting it is ignored.
            RecordStore.deleteRecordStore("LoginStore");
        } catch (Exception absent) {
        }
        LoginPage.setLastError(null);
        LoginPage.setCaptchaToken(null);
        LoginPage.clearPassword();
    }

    static void proxy(String p) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
    }

    /** Selects the mail plugin in a fresh main list; returns once the start has been answered. */
    static MainController open() throws Exception {
        UIListBase list = DorlaToTest.main();
        int i = 0;
        while (!list.getString(i).equals("Gmail")) i++;
        for (; i > 0; i--) run("key -6");
        run("key -20");
        idle();
        return MiniGMail.getController();
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        // Polls every 20 ms for up to 250 tries, about five seconds, then asserts, so a condition
        // that never holds fails the test.
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(c.getAsBoolean());
    }

    static void idle() throws Exception {
        // The test treats the last fetch as answered once no thread named Mail request is alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Mail request")));
    }

    /** Into the focused field: its editor screen, the phone's editor, OK. */
    static void type(String text) throws Exception {
        run("key -20", "key -20", "text " + text, "command 101");
    }

    static void signIn(String user, String password) throws Exception {
        type(user);
        run("key -6");
        type(password);
        run("command 100");
        idle();
    }

    static Displayable current() {
        return MiniGMail.currentDisplay().getCurrent();
    }

    static boolean shows(Frame page, String text) {
        // Walks the shown items from 0 until getShown returns null, comparing each item's text
        // exactly.
        for (int i = 0; page.getShown(i) != null; i++) if (text.equals(page.getShown(i).text)) return true;
        return false;
    }

    @Test
    public void firstRunShowsTheSignInPageAndRefusesABlankField() throws Exception {
        MainController c = open();
        assertEquals(5, c.getPage());
        assertSame(c, current());
        run("command 100");
        assertTrue(shows(c.currentFrame(), "Required field cannot be left blank."));
        assertNull(Storage.load("LoginStore"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        MainController c = open();
        signIn("user@example", "guess");
        assertEquals(5, c.getPage());
        assertTrue(shows(c.currentFrame(), "Username and password do not match."));
        assertEquals("", LoginPage.getPassword());
    }

    @Test
    public void pictureTestShowsTheImageAndTakesTheAnswer() throws Exception {
        MainController c = open();
        signIn("robot@example", "secret");
        assertNotNull(LoginPage.getCaptchaToken());
        boolean picture = false;
        // Looks among the shown items for an image 40 pixels tall, the picture that comes with
        // this sign-in answer.
        for (int i = 0; c.currentFrame().getShown(i) != null; i++)
            picture |= c.currentFrame().getShown(i) instanceof ImageItem && c.currentFrame().getShown(i).getHeight() == 40;
        assertTrue(picture);
        run("key -6");
        type("k7px");
        run("command 100");
        idle();
        assertEquals(1, c.getPage());
    }

    @Test
    public void accountIsKeptSoALaterRunSignsInAfterExit() throws Exception {
        MainController c = open();
        signIn("user@example", "secret");
        assertEquals(1, c.getPage());
        // The password is cleared in memory first, so the values checked next can only come from
        // what loadDetails loads.
        LoginPage.clearPassword();
        LoginPage.loadDetails();
        assertEquals("user@example", LoginPage.getUsername());
        assertEquals("secret", LoginPage.getPassword());
        run("command 101");
        assertTrue(MiniGMail.getInstance().getIsStopped());
        // After command 101 stops the plugin, opening it again signs in with the kept account and
        // lands on page 1.
        assertEquals(1, open().getPage());
    }

    @Test
    public void manifestSwitchKeepsThePasswordOut() throws Exception {
        MainController c = open();
        Field f = Platform.class.getDeclaredField("passwordStorageDisabled");
        f.setAccessible(true);
        // Switches Platform's private flag on by reflection. The finally block switches it off so
        // later tests store the password again.
        f.set(null, true);
        try {
            signIn("user@example", "secret");
            assertEquals(1, c.getPage());
            assertNull(Storage.load("LoginStore"));
        } finally {
            f.set(null, false);
        }
    }

    @Test
    public void failedStartShowsTheErrorAlert() throws Exception {
        open();
        signIn("user@example", "secret");
        // Binding port 0 gets a free port, and closing it leaves nothing listening there, so the
        // next open cannot connect.
        ServerSocket closed = new ServerSocket(0);
        proxy(String.valueOf(closed.getLocalPort()));
        closed.close();
        MainController c = open();
        assertTrue(current() instanceof Alert);
        assertEquals("Network Error", current().getTitle());
        run("command 101");
        assertSame(c, current());
        assertEquals(5, c.getPage());
    }

    @Test
    public void requestReadsRecordsToTheEndAndAPicture() throws Exception {
        Request r = Request.fetch(Request.getBaseUrl(), "username=robot%40example&password=secret");
        assertEquals("ERROR", r.readString());
        assertEquals("Type the characters you see in the picture below.", Util.readText(r));
        assertTrue(r.readString().length() > 0);
        // The answer to the robot sign-in is read in order: a status word, a text, a token string
        // and a picture 120 pixels wide.
        assertEquals(120, r.readImage().getWidth());
        r = Request.fetch(Request.getBaseUrl(), "username=" + Request.urlEncode("user@example") + "&password=secret");
        assertEquals("OK", r.readString());
        int rows = 0;
        try {
            // ThreadRow.read is called until the answer runs out, and the EOFException ends the
            // count, which must reach seven rows.
            for (;; rows++) ThreadRow.read(r);
        } catch (EOFException end) {
        }
        assertEquals(7, rows);
    }
}
