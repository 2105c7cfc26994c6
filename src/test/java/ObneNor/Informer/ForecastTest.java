/*
 * Checks how Informer_Climat reads a forecast file from /a/mobile/wvim/, picks the record for the
 * current day and quarter, lets keys browse records and fetches a fresh forecast through a local
 * proxy. Every test runs with the default time zone moved so that local time is about 09:00, and
 * the zone is restored afterwards. Forecasts are written by load and picked up by sending the
 * WHEATHER_CHANGED event, after which the static fields of Informer_Climat are read directly.
 */
package ObneNor.Informer;

import static org.junit.Assert.*;

import Modules.CoreletFileSystem;
import com.sun.net.httpserver.HttpServer;
import firmware.WebServer;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Forecast file parsing, record selection, browsing and the download from the weather stand-in. */
public class ForecastTest {
    static final String FILE = "/a/mobile/wvim/Forecast_CC.txt";
    private TimeZone zone;

    @BeforeClass
    public static void startInformer() throws Exception {
        InformerTest.startInformer();
    }

    /** A zone where it is now about 09:00, the morning quarter (1). */
    @Before
    public void morning() throws Exception {
        zone = TimeZone.getDefault();
        int h = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        // Hours to add to GMT to reach 09:00. With GMT at 20 the result is 13, which the next line
        // turns into GMT-11, since 20 - 11 = 9. At GMT 05 it is 4, giving GMT+4.
        int off = (9 - h + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (off > 12 ? "-" + (24 - off) : "+" + off)));
        new InformerTest().show();
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    static String date(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Day and month are zero-padded, matching the dd.mm.yyyy form asserted for
        // Informer_Climat.data.
        return String.format("%02d.%02d.%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    /** Writes a forecast of daysAgo starting at slot, record k: icon, +k, 74k, wind k%9, speed k, 6k, and reloads it. */
    static void load(int daysAgo, int slot) throws Exception {
        // The header is the date followed by one slot digit. Each of the ten records is then 26
        // characters: a one-character icon, temperature and pressure padded to 8, a wind digit, a
        // two-wide speed, and humidity padded to 6.
        StringBuilder sb = new StringBuilder(date(daysAgo) + slot);
        for (int k = 0; k < 10; k++) {
            sb.append(String.format("%c%-8s%-8s%d%2d%-6s", "123456789a".charAt(k), "+" + k, "74" + k, k % 9, k, "6" + k));
        }
        new CoreletFileSystem(FILE).write(sb.toString().getBytes());
        // The event makes the informer reload the file just written.
        InformerTest.line("event WHEATHER_CHANGED 0");
    }

    @Test
    public void fileIsParsedIntoHeaderAndRecords() throws Exception {
        load(0, 1);
        assertEquals(date(0), Informer_Climat.data);
        assertEquals("1", Informer_Climat.tm);
        assertEquals(0, Informer_Climat.day);
        InformerTest.screen();
        assertEquals("+0      ", Informer_Climat.temperatura);
        assertEquals("740     мм.рт.ст", Informer_Climat.davlenie);
        assertEquals("Штиль  0м/с", Informer_Climat.skorost);
        assertEquals("60    %", Informer_Climat.vlaznost);
    }

    @Test
    public void recordFollowsDayAndQuarter() throws Exception {
        load(0, 0);
        // The expected indices step by four per day and back by the starting slot. Today from slot
        // 0 gives 1 and yesterday gives 5. Three or more days ago, or no file at all, give 10, one
        // past the last of the ten records.
        assertEquals(1, Informer_Climat.day);
        load(1, 0);
        assertEquals(5, Informer_Climat.day);
        load(3, 0);
        assertEquals("outdated", 10, Informer_Climat.day);
        load(4, 0);
        assertEquals("4 days", 10, Informer_Climat.day);
        load(31, 0);
        assertEquals("a month", 10, Informer_Climat.day);
        new CoreletFileSystem(FILE).delete();
        InformerTest.line("event WHEATHER_CHANGED 0");
        assertEquals("missing", 10, Informer_Climat.day);
    }

    @Test
    public void clockPassingTheLastRecordShowsThePrompt() throws Exception {
        load(2, 0);
        assertEquals(9, Informer_Climat.day);
        // Moves local time from 09:00 to 13:00 on the same day, so the record index moves past 9
        // to 10.
        int off = TimeZone.getDefault().getRawOffset() / 3600000 + 4; // 13:00 the same day
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (off < 0 ? "" : "+") + off));
        InformerTest.screen();
        assertEquals(10, Informer_Climat.day);
    }

    @Test
    public void recordDateRollsOverTheMonthEnd() throws Exception {
        Method m = Informer_Climat.class.getDeclaredMethod("tekdata", String.class, int.class);
        m.setAccessible(true);
        // Twelve steps from a date near the year end must carry over both the month and the year.
        assertEquals("02.01.2027", m.invoke(null, "30.12.2026", 12));
    }

    @Test
    public void forecastStartingAheadShowsItsFirstRecord() throws Exception {
        load(0, 3);
        // A forecast whose slot lies after the current quarter starts at its first record rather
        // than at a negative index.
        assertEquals(0, Informer_Climat.day);
        InformerTest.screen();
        assertEquals("+0      ", Informer_Climat.temperatura);
    }

    @Test
    public void keysBrowseRecordsWhileAutoUpdateIsOff() throws Exception {
        load(0, 1);
        boolean update = Informer_Climat.update;
        InformerTest.line("key -20");
        assertEquals(!update, Informer_Climat.update);
        // If the first press turned auto-update on, a second press turns it off so the keys browse
        // records instead.
        if (Informer_Climat.update) {
            InformerTest.line("key -20");
        }
        try {
            InformerTest.line("key -2");
            assertEquals(9, Informer_Climat.day);
            InformerTest.line("key -5");
            InformerTest.line("key -5");
            assertEquals(1, Informer_Climat.day);
            InformerTest.screen();
            assertEquals("+1      ", Informer_Climat.temperatura);
        } finally {
            // One more press toggles auto-update again on the way out.
            InformerTest.line("key -20");
        }
    }

    @Test
    public void outdatedForecastIsDownloadedForTheTownCode() throws Exception {
        // Both saved forms of the town code must lead to the same download. The proxy properties
        // and the town-code file are removed after each pass so that later requests no longer go
        // through the proxy.
        for (String code : new String[] { "0", "28411\n" }) { // looked up; as an editor saves it
            new CoreletFileSystem(FILE).delete();
            InformerTest.line("event WHEATHER_CHANGED 0");
            new CoreletFileSystem("/a/mobile/wvim/Gismeteo.txt").write(code.getBytes());
            HttpServer server = WebServer.startAsProxy();
            try {
                InformerTest.line("key -5");
            } finally {
                server.stop(0);
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
                new CoreletFileSystem("/a/mobile/wvim/Gismeteo.txt").delete();
            }
            assertTrue(new CoreletFileSystem(FILE).exists());
            assertEquals(date(0), Informer_Climat.data);
            assertEquals(0, Informer_Climat.day);
            InformerTest.screen();
            // The downloaded forecast has its own first temperature, which tells it apart from
            // anything load writes.
            assertEquals("-5      ", Informer_Climat.temperatura);
        }
    }
}
