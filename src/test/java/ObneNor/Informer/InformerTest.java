/*
 * Drives the informer idle screen through firmware.Launcher command lines and checks the results
 * through screenshots, reflected timer fields and captured standard output. The launcher and
 * informer are started once per JVM and shared with ForecastTest. Before each test the informer is
 * closed and reopened so its idle view is the top one. Pixel checks count exact RGB values in
 * fixed screen rectangles. Tests that change a setting put it back, often in a finally block, so
 * later tests see the defaults.
 */
package ObneNor.Informer;

import static org.junit.Assert.*;

import Modules.CoreletFileSystem;
import com.motorola.synerj.fw.EventManager;
import com.motorola.synerj.ui.PrimaryDisplay;
import firmware.Launcher;
import firmware.Phone;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The informer's jobs, driven through the firmware launcher (another test class may have started it already). */
public class InformerTest {

    @BeforeClass
    public static void startInformer() throws Exception {
        Launcher.setUp(new File("target/phone"));
        // The informer may already be running from another test class in this JVM, so a second
        // start is skipped by checking its static fw field.
        if (Informer.fw == null) {
            Launcher.start("ObneNor.Informer.Informer");
        }
        // The parent folder is made before its child, where ForecastTest keeps its files.
        new CoreletFileSystem("/a/mobile/").mkdir();
        new CoreletFileSystem("/a/mobile/wvim/").mkdir();
    }

    /** Shows the informer anew, so the idle display is the active one even if another display was started. */
    @Before
    public void show() throws Exception {
        line("event INFORMER_CLOSE 0");
        line("event INFORMER_OPEN 0");
    }

    static void line(String s) throws Exception {
        Launcher.line(s);
    }

    static BufferedImage screen() throws Exception {
        File f = new File("target/informer-test.png");
        // The launcher writes the screen to the PNG, which is read back at once, and every call
        // reuses the same file.
        line("screen " + f);
        return ImageIO.read(f);
    }

    /** Pixels of colour rgb in the screen rectangle. */
    static int count(BufferedImage img, int rgb, int x, int y, int w, int h) {
        int n = 0;
        // Alpha is masked off, so rgb is given as 0xRRGGBB. getRGB fills the w by h block row by
        // row.
        for (int p : img.getRGB(x, y, w, h, null, 0, w)) {
            n += (p & 0xFFFFFF) == rgb ? 1 : 0;
        }
        return n;
    }

    static Object timer(Class c) throws Exception {
        // MV_Timer is a private static field, and the tests take a null value as a stopped timer.
        Field f = c.getDeclaredField("MV_Timer");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void openCloseAndHide() throws Exception {
        PrimaryDisplay idle = PrimaryDisplay.getIdleDisplay();
        assertTrue(idle.isStarted());
        assertSame(Informer_IT.IDLE, idle.getTopView());
        assertNotNull(timer(Informer_IS.class));
        // Both ways of closing are tried in turn, each after a weather change event. The view is
        // reopened at the end of each pass so the next pass and the next test start from an open
        // informer.
        for (String close : new String[] { "longkey -20", "event INFORMER_HIDE 0" }) {
            line("event WHEATHER_CHANGED 0");
            line(close);
            assertFalse(close, idle.isStarted());
            assertNotSame(close, Informer_IT.IDLE, idle.getTopView());
            assertNull(timer(Informer_IS.class));
            assertNull(timer(Informer_Climat.class));
            line("event INFORMER_OPEN 0");
        }
    }

    @Test
    public void viewShowsShortcutIconsAndNetworkState() throws Exception {
        BufferedImage icons = screen();
        line("homescreen iconsmode 1");
        line("set network.status 0");
        BufferedImage bare = screen();
        // The settings are put back before the asserts, so a failure does not leave them changed.
        line("homescreen iconsmode 0");
        line("set network.status 1");
        assertTrue(count(icons, 0xC0C0C0, 0, 20, 240, 30) > 0);
        assertEquals(0, count(bare, 0xC0C0C0, 0, 20, 240, 30));
        // "Не обслуживается" is wider than the network name
        assertTrue(count(bare, 0xFFFFFF, 60, 150, 60, 80) > count(icons, 0xFFFFFF, 60, 150, 60, 80));
    }

    @Test
    public void clockShowsAndFollowsAppearanceAndTime() throws Exception {
        line("homescreen clock 1");
        BufferedImage digital = screen();
        assertTrue(count(digital, 0xFFFFFF, 60, 100, 120, 40) > 0);
        // In clock mode 1, white digits appear and this grey area stays empty. Mode 0 must then
        // draw grey there.
        assertEquals(0, count(digital, 0xC0C0C0, 70, 60, 100, 100));
        line("homescreen clock 0");
        assertTrue(count(screen(), 0xC0C0C0, 70, 60, 100, 100) > 0);
        line("homescreen clock 1");
        final Throwable[] died = { null };
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads after the time settings change are caught here. The
        // half-second sleep gives those threads time to fail before the old handler is restored.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died[0] = e);
        try {
            line("settings time");
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertNull(died[0]);
    }

    @Test
    public void digitalClockIsCentredAndUnderlined() throws Exception {
        line("homescreen clock 1");
        BufferedImage plain = screen();
        line("set skin.59 true");
        line("homescreen clock 1");
        BufferedImage lined;
        try {
            lined = screen();
        } finally {
            line("set skin.59 false");
            line("homescreen clock 1");
        }
        // the digit area is 60,100 120x40 on the screen
        int top = 100, bottom = 139;
        while (count(plain, 0xFFFFFF, 60, top, 120, 1) == 0) top++;
        while (count(plain, 0xFFFFFF, 60, bottom, 120, 1) == 0) bottom--;
        // The first and last rows holding white in the digit area mark the blank margins above and
        // below. Centred means the two margins differ by at most 4 pixels: for instance, top 110
        // and bottom 129 leave 10 rows on each side.
        assertTrue(top + "-" + bottom, Math.abs(top - 100 - (139 - bottom)) <= 4);
        // With skin.59 on, more than 30 white pixels must appear in the rows below the digits.
        assertTrue(count(lined, 0xFFFFFF, 60, bottom + 1, 120, 139 - bottom) > 30);
    }

    @Test
    public void keypadLockHidesSoftKeysAndStopsTimers() throws Exception {
        line("event svc.device.Keyboard.KEYBOARD_LOCK_EVENT 1");
        BufferedImage locked = screen();
        assertNull(timer(Informer_IS.class));
        assertNull(timer(Informer_Climat.class));
        line("event svc.device.Keyboard.KEYBOARD_LOCK_EVENT 0");
        assertNotNull(timer(Informer_IS.class));
        assertNotNull(timer(Informer_Climat.class));
        // The locked screenshot is compared with a fresh one taken after unlocking. The soft-key
        // corner has white only when the keypad is unlocked.
        assertEquals(0, count(locked, 0xFFFFFF, 0, 300, 60, 20));
        assertTrue(count(screen(), 0xFFFFFF, 0, 300, 60, 20) > 0);
    }

    @Test
    public void skinChangeReloadsTextColour() throws Exception {
        line("set skin.68 0xFF0000");
        try {
            // Setting the skin value alone changes nothing on screen. Only the skin command makes
            // the informer reload its text colour.
            assertEquals(0, count(screen(), 0xFF0000, 0, 150, 240, 150));
            line("skin");
            assertTrue(count(screen(), 0xFF0000, 0, 150, 240, 150) > 0);
        } finally {
            line("set skin.68 0xFFFFFF");
            line("skin");
        }
    }

    @Test
    public void idleShortcutsReachTheFirmwareApplications() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Launched applications report by printing to standard output. It is captured for the
        // whole key sequence and restored even if a line fails.
        System.setOut(new PrintStream(buf, true));
        try {
            for (String s : new String[] { "key 49", "longkey 48", "longkey 51", "key -6", "key -1", "key -102",
                    "key -23", "key -10", "key -103", "longkey -103", "key -100", "key -101", "command 1",
                    "command 2", "longkey 35", "longkey 35" }) {
                line(s);
            }
        } finally {
            System.setOut(old);
        }
        String log = buf.toString();
        // Some expected lines come from the homescreen.app settings, so they are read from Phone
        // rather than written out. Each one is only checked to appear somewhere in the log.
        for (String s : new String[] { "DialEditor: launch 49", "DialEditor: launch 43", "DialEditor: launchSpeedNo 51",
                "launch " + Phone.get("homescreen.app.1", ""), "launch " + Phone.get("homescreen.app.0", ""),
                "launch " + Phone.get("homescreen.app.6", ""), "MainMenu: launch", "RecentCalls: launch 2",
                "VoiceRecognition: launch", "VoiceNote: launch", "Volume: launch 0", "Volume: launch 1",
                "launch " + Phone.get("homescreen.app.4", ""), "launch " + Phone.get("homescreen.app.5", ""),
                "silent mode on", "silent mode off" }) {
            assertTrue(s, log.contains(s));
        }
    }

    @Test
    public void reInitViewShowsANewView() throws Exception {
        Informer_ID old = Informer_IT.IDLE;
        Informer_IT.reInitView(true);
        // The test waits for EventManager to go idle before comparing, so that the new view has
        // been shown.
        EventManager.waitIdle();
        assertNotSame(old, Informer_IT.IDLE);
        assertSame(Informer_IT.IDLE, PrimaryDisplay.getIdleDisplay().getTopView());
        // Taking a screenshot checks that the new view can be drawn.
        screen();
    }
}
