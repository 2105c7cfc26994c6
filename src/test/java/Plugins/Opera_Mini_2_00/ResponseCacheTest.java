/*
 * Exercises ResponseCache's page cache in target/phone/b/Cache: storing a Request, reading it back
 * as a PageView, listing, updating view state, removing, evicting and clearing. Before each test
 * the folder is emptied and the static settings are reset, since statics carry over between tests,
 * and a new cache is built. Pages go into files named opr plus four digits with the .omc
 * extension, listed in dcache4.url. page builds a Request holding size zero bytes, view state top
 * 10, focus 2, cursor 3, and pageInfo of URL and title.
 */
package Plugins.Opera_Mini_2_00;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import firmware.Launcher;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResponseCacheTest {

    private static final File PHONE = new File("target/phone");
    private static final File DIR = new File(PHONE, "b/Cache");

    private ResponseCache cache;

    @BeforeClass
    public static void setUpPhone() {
        Launcher.setUp(PHONE);
        DIR.mkdirs();
    }

    @Before
    public void emptyCache() {
        // Only files directly in the folder are deleted; setUpPhone has created it, so the listing
        // is not null.
        File[] files = DIR.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        ResponseCache.basePath = "b/Cache/";
        ResponseCache.maxSizeKb = 100;
        CacheSettings.maxPageIndexSize = 5;
        CacheSettings.normalizeUrls = false;
        cache = new ResponseCache();
    }

    private static Request page(String refUrl, String nextUrl, int size) throws Exception {
        Request r = new Request(refUrl, nextUrl);
        r.content.write(new byte[size]);
        r.content.title = "";
        // The title comes back from pageInfo[1] on reading, even though content.title is left
        // empty here.
        r.pageInfo = new Object[]{refUrl, "Страница " + refUrl};
        r.mimeType = "text/html";
        r.charset = "utf-8";
        r.viewState.top = 10;
        r.viewState.focus = 2;
        r.viewState.cursor = 3;
        return r;
    }

    private boolean cached(String file) {
        return new File(DIR, file).exists();
    }

    @Test
    public void cachesPageAndReadsItBack() throws Exception {
        Request r = page("http://a/1", "http://a/1", 300);
        // Replaces the zero bytes with UTF-8 text so the read-back check can compare real content.
        r.content.reset();
        r.content.write("<p>Привет</p>".getBytes("UTF-8"));
        assertTrue(cache.cacheResponse(r));
        assertTrue(cached("opr0000.omc") && cached("dcache4.url"));
        PageView t = cache.getEntry("http://a/1", "http://a/1", true);
        assertEquals("Страница http://a/1", t.content.title);
        assertEquals("text/html", t.mimeType);
        assertEquals("utf-8", t.charset);
        assertEquals("<p>Привет</p>", new String(t.content.toByteArray(), "UTF-8"));
        // The same pageInfo array object is handed back, not a copy.
        assertSame(r.pageInfo, t.pageInfo);
        assertEquals(10, t.top);
        assertEquals(2, t.focus);
        assertEquals(3, t.cursor);
    }

    @Test
    public void listsPagesAndOpensTheIth() throws Exception {
        cache.cacheResponse(page("http://a/1", "http://a/1", 100));
        cache.cacheResponse(page("http://a/2", "http://a/2", 100));
        assertEquals(2, cache.entries.size());
        // Element 1 of an entry holds its URL, and the newest entry comes last.
        assertEquals("http://a/2", ((Object[]) cache.entries.elementAt(1))[1]);
        assertEquals("Страница http://a/2", cache.getEntryAt(1).content.title);
        assertNull(cache.getEntryAt(2));
    }

    @Test
    public void updatesViewState() throws Exception {
        Request r = page("http://a/1", "http://a/1", 100);
        cache.cacheResponse(r);
        r.viewState.top = 70;
        r.viewState.cursor = 9;
        // storeEntry rewrites only the view state, and only for a page already cached.
        assertTrue(cache.storeEntry(r));
        PageView t = cache.getEntry("http://a/1", "http://a/1", true);
        assertEquals(70, t.top);
        assertEquals(9, t.cursor);
    }

    @Test
    public void removesPageWithAndWithoutFile() throws Exception {
        cache.cacheResponse(page("http://a/1", "http://a/1", 100));
        // With false, the file stays and the page can still be found, but its view state is gone,
        // so top reads 0.
        assertTrue(cache.removeEntry("http://a/1", "http://a/1", false));
        assertTrue(cached("opr0000.omc"));
        assertEquals(0, cache.getEntry("http://a/1", "http://a/1", true).top);
        assertTrue(cache.removeEntry("http://a/1", "http://a/1", true));
        assertFalse(cached("opr0000.omc"));
        assertNull(cache.getEntry("http://a/1", "http://a/1", true));
        // A fresh cache reads the index from disk, so zero entries shows the removal was saved.
        assertEquals(0, new ResponseCache().entries.size());
    }

    @Test
    public void keepsIndexAcrossNewCache() throws Exception {
        cache.cacheResponse(page("http://a/1", "http://a/1/next", 100));
        // A new cache reads the index back, but not the view state: top is 0 and pageInfo[4] holds
        // the next URL.
        PageView t = new ResponseCache().getEntryAt(0);
        assertEquals("Страница http://a/1", t.content.title);
        assertEquals("http://a/1", t.pageInfo[0]);
        assertEquals("Страница http://a/1", t.pageInfo[1]);
        assertEquals("http://a/1/next", t.pageInfo[4]);
        assertEquals(0, t.top);
    }

    @Test
    public void evictsOldestPastMaxSize() throws Exception {
        // 8 KB is 8192 bytes. Three 3000-byte pages make 9000 bytes, which is too many, while two
        // make 6000, so the oldest page must go.
        ResponseCache.maxSizeKb = 8;
        for (int i = 1; i <= 3; i++) {
            assertTrue(cache.cacheResponse(page("http://a/" + i, "http://a/" + i, 3000)));
            Thread.sleep(5);
        }
        assertFalse(cached("opr0000.omc"));
        assertTrue(cached("opr0001.omc") && cached("opr0002.omc"));
        assertNull(cache.getEntry("http://a/1", "http://a/1", true));
        assertEquals(2, new ResponseCache().entries.size());
    }

    @Test
    public void clearsEverything() throws Exception {
        cache.cacheResponse(page("http://a/1", "http://a/1", 100));
        cache.cacheResponse(page("http://a/2", "http://a/2", 100));
        cache.clear();
        assertEquals(0, DIR.list().length);
        assertEquals(0, cache.entries.size());
        assertNull(cache.getEntryAt(0));
    }

    @Test
    public void findsByExactRefUrlElseEmptyRefUrlWithSameNextUrl() throws Exception {
        cache.cacheResponse(page("http://a/1", "http://n/1", 100));
        cache.cacheResponse(page(null, "http://n/2", 200));
        // An exact ref URL match wins whatever the next URL is. Otherwise, only an entry with a
        // null ref URL and the same next URL matches, which is why "a/x" with "n/1" finds nothing.
        assertEquals(100, cache.getEntry("http://a/1", "http://n/x", true).content.length());
        assertEquals(200, cache.getEntry("http://a/x", "http://n/2", true).content.length());
        assertNull(cache.getEntry("http://a/x", "http://n/1", true));
        cache.cacheResponse(page(null, "http://n/3", 300));
        assertEquals(300, cache.getEntry(null, "http://n/3", true).content.length());
    }

    @Test
    public void viewStateOfUncachedPageIsNotKept() throws Exception {
        // A page that was never cached gets no view state stored.
        assertFalse(cache.storeEntry(page("http://a/2", "http://a/2", 100)));
        assertTrue(cache.cacheResponse(page("http://a/1", "http://a/1", 100)));
    }

    @Test
    public void truncatedFileGivesNoPage() throws Exception {
        cache.cacheResponse(page("http://a/1", "http://a/1", 3000));
        Path f = new File(DIR, "opr0000.omc").toPath();
        // The page file is cut to 1000 of its bytes, so reading it must yield no page instead of
        // partial content.
        Files.write(f, Arrays.copyOf(Files.readAllBytes(f), 1000));
        assertNull(cache.getEntry("http://a/1", "http://a/1", true));
    }

    @Test
    public void namesFilesWithFirstUnusedNumber() throws Exception {
        cache.cacheResponse(page("http://a/1", "http://a/1", 100));
        cache.cacheResponse(page("http://a/2", "http://a/2", 100));
        cache.removeEntry("http://a/1", "http://a/1", true);
        cache.cacheResponse(page("http://a/3", "http://a/3", 100));
        cache.cacheResponse(page("http://a/4", "http://a/4", 100));
        // After opr0000 is freed, a/3 takes number 0000 and a/4 takes 0002, the first unused
        // number each time.
        assertEquals("opr0000.omc", ((Object[]) cache.entries.elementAt(1))[0]);
        assertEquals("opr0002.omc", ((Object[]) cache.entries.elementAt(2))[0]);
    }
}
