/*
 * Caches page responses on disk under pairs of URLs, a referring URL and a next URL. The index
 * file "dcache4.url" holds entries, each a four-slot array of file name, referring URL, next URL
 * and last-use time in milliseconds, while each response body sits in its own file under basePath.
 * A second list, pageIndex, holds view state per file name in memory only, and saveIndex never
 * writes it. cacheResponse writes a file, records it and evicts the least recently used entries
 * while the folder exceeds maxSizeKb, and getEntry reads a file back and overlays any view state
 * kept for it. All file access goes through one shared store whose path is set before each use.
 */
package Plugins.Opera_Mini_2_00;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ResponseCache {

    /**
     * Prefix joined straight onto every file name with no separator added; getSizeKb measures this
     * path as a whole, so the size limit covers everything under it.
     */
    public static String basePath = "";
    /**
     * Limit in kilobytes, checked after each cacheResponse. getSizeKb rounds down, so with the
     * default 100 a folder of 103424 bytes (101 KB) triggers eviction but one of 103423 bytes (100
     * KB after rounding) does not.
     */
    public static int maxSizeKb = 100;

    /**
     * Shared by every method; its path is mutable state, so each read, write, delete or size check
     * sets the path immediately before using it.
     */
    private FileStore store;

    /**
     * Persistent index in insertion order, each element an Object[4] of file name, referring URL,
     * next URL and a Long last-use time. findEntry returns the earliest qualifying element, and
     * evictOldest removes by the smallest time.
     */
    public final Vector entries;

    /**
     * In-memory view state keyed by file name, each element an Object[4] of file name, pageInfo
     * array, PageData array and an int[4] of top, left, focus and cursor. It is capped at
     * CacheSettings.maxPageIndexSize by dropping the front element and is not persisted.
     */
    private final Vector pageIndex;
    /**
     * Set when findEntry refreshes a timestamp and cleared only by a successful saveIndex; no
     * method here saves because of it, so callers must call saveIndex to persist refreshed times.
     */
    public boolean modified;

    public ResponseCache() {
        // Order matters: ensureStore and loadIndex both use store, and loadIndex appends to
        // entries, so both vectors must exist before it runs.
        openStore();
        ensureStore();
        entries = new Vector(0);
        pageIndex = new Vector(0);
        loadIndex();
    }

    private void openStore() {
        // A null store turns caching off in Config, reports through TextCodec.handleFatalError and
        // throws Error, so construction never finishes without a store.
        store = CacheSettings.openStore(store);
        if (store == null) {
            Config.cacheEnabled = false;
            TextCodec.handleFatalError();
            throw new Error();
        }
    }

    private synchronized void ensureStore() {
        // Creates the index file when missing so loadIndex has a file to open; an existing index
        // is left as it is.
        store.setPath(basePath + "dcache4.url");
        if (!store.exists()) {
            store.create();
        }
    }

    private synchronized void loadIndex() {
        try {
            // Layout: an int count, then for each entry three UTF strings (file name, referring
            // URL, next URL) and a long time. Any failure, such as an empty or truncated file, is
            // swallowed, and entries read before it stay in the list.
            store.setPath(basePath + "dcache4.url");
            byte[] data = store.readBytes();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                Object[] entry = new Object[4];
                entry[0] = dis.readUTF();
                entry[1] = dis.readUTF();
                entry[2] = dis.readUTF();
                entry[3] = new Long(dis.readLong());
                entries.addElement(entry);
            }
            dis.close();
            bis.close();
        } catch (Throwable e) {
        }
    }

    /**
     * Rewrites the whole index in the layout loadIndex reads, with one store.write. Null strings
     * are written as "" so they load back as empty strings, and a missing timestamp throws and
     * makes the call return false. modified is cleared only after the write succeeds.
     */
    public final synchronized boolean saveIndex() {
        try {
            store.setPath(basePath + "dcache4.url");
            ByteArrayStream baos = new ByteArrayStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int count = entries.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                Object[] entry = (Object[]) entries.elementAt(i);
                String key = (String) entry[0];
                dos.writeUTF(key == null ? "" : key);
                key = (String) entry[1];
                dos.writeUTF(key == null ? "" : key);
                key = (String) entry[2];
                dos.writeUTF(key == null ? "" : key);
                Long timestamp = (Long) entry[3];
                dos.writeLong(timestamp.longValue());
            }
            store.write(baos.toByteArray());
            dos.close();
            baos.close();
            modified = false;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Updates only the in-memory view state. A page with no cached file is not stored. A known key
     * is replaced in place. Otherwise items are dropped from the front until there is room, then
     * the new one is appended.
     */
    public final boolean storeEntry(Request request) {
        try {
            // findKey also refreshes the matched entry's timestamp and sets modified, so even a
            // view-state update counts as a use of the page.
            String refUrl = request.getRefUrl(false);
            String nextUrl = request.getNextUrl();
            String key = findKey(refUrl, nextUrl);
            if (key == null) {
                return false;
            }
            Object[] entry = new Object[4];
            entry[0] = key;
            entry[1] = request.pageInfo;
            entry[2] = request.pageData;
            // Copies the four view-state numbers into a fresh array, so later scrolling of the
            // live viewState does not alter what is kept.
            entry[3] = new int[]{
                request.viewState.top, request.viewState.left,
                request.viewState.focus, request.viewState.cursor};
            int index = -1;
            for (int i = 0; i < pageIndex.size(); i++) {
                Object[] e = (Object[]) pageIndex.elementAt(i);
                String t = (String) e[0];
                if (t.equals(key)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                pageIndex.setElementAt(entry, index);
            }
            // Trimming runs only for a new key: with maxPageIndexSize 3 and three items held, the
            // first is dropped and the new item goes last, while a known key keeps its position.
            while (index == -1 && pageIndex.size() >= CacheSettings.maxPageIndexSize) {
                pageIndex.removeElement(pageIndex.firstElement());
            }
            if (index == -1) {
                pageIndex.addElement(entry);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public final boolean cacheResponse(Request request) {
        boolean fileWasWritten = false;
        try {
            String refUrl = request.getRefUrl(false);
            String nextUrl = request.getNextUrl();
            String key = findKey(refUrl, nextUrl);
            // For a known URL pair, writeEntry reuses its file name and rewrites the file only
            // when request.forceWrite is set or the file is gone; the index itself is not saved
            // here.
            if (key != null) {
                fileWasWritten = writeEntry(request, key);
            } else {
                // A new pair gets the first free file name; the index entry is added and saved
                // only after the file write succeeds, and the result then reflects whether
                // saveIndex succeeded.
                key = nextFileName();
                if (writeEntry(request, key)) {
                    fileWasWritten = addEntry(key, refUrl, nextUrl);
                }
            }
            // Each round removes the entry with the oldest timestamp, file included, and the loop
            // stops as soon as evictOldest reports false.
            while (getSizeKb() > maxSizeKb) {
                if (!evictOldest()) {
                    break;
                }
            }
            return fileWasWritten;
        } catch (Exception e) {
            return false;
        }
    }

    public final PageView getEntry(String refUrl, String nextUrl, boolean saveHistory) {
        // findEntry refreshes the matched entry's timestamp and sets modified before the file is
        // read; no entry, a missing file or any read error gives null.
        Object[] entry = findEntry(refUrl, nextUrl);
        try {
            return readEntry(entry);
        } catch (Exception e) {
            return null;
        }
    }

    public final PageView getEntryAt(int index) {
        if (index < 0 || entries == null || index >= entries.size()) {
            return null;
        }
        // Looks the entry up again by its URL pair, so findEntry's matching rules decide which
        // file is read, and the matched entry's timestamp is refreshed.
        Object[] entry = (Object[]) entries.elementAt(index);
        String refUrl = (String) entry[1];
        String nextUrl = (String) entry[2];
        return getEntry(refUrl, nextUrl, true);
    }

    /**
     * The file and the saved index change only when deleteRecord is true, and the index is saved
     * only after the file delete succeeds. Returns true even when only pageIndex changed.
     */
    public final boolean removeEntry(String refUrl, String nextUrl, boolean deleteRecord) {
        boolean removed = false;
        Object[] entry = findEntry(refUrl, nextUrl);
        if (entry != null) {
            if (deleteRecord) {
                if (entries.removeElement(entry)) {
                    if (deleteRecord((String) entry[0])) {
                        removed = saveIndex();
                    }
                }
            }
            // Runs whatever deleteRecord is, dropping view state filed under the matched entry's
            // file name; this alone is enough to make the result true.
            for (int i = 0; i < pageIndex.size(); i++) {
                Object[] e = (Object[]) pageIndex.elementAt(i);
                String t = (String) e[0];
                if (t.equals(entry[0])) {
                    pageIndex.removeElementAt(i);
                    removed = true;
                }
            }
        }
        return removed;
    }

    private boolean addEntry(String key, String refUrl, String nextUrl) {
        Object[] entry = new Object[4];
        entry[0] = key;
        // Null URLs become "" so findEntry's equals calls and saveIndex's writeUTF never meet
        // null; the current time makes the new entry the most recently used.
        entry[1] = refUrl == null ? "" : refUrl;
        entry[2] = nextUrl == null ? "" : nextUrl;
        entry[3] = new Long(System.currentTimeMillis());
        entries.addElement(entry);
        return saveIndex();
    }

    private String nextFileName() {
        // Tries file names built from a counter as four lowercase hex digits and returns the first
        // one no entry uses, checking entries only and not files on disk. For i = 26, "000" + "1a"
        // is "0001a", the delete keeps the last four characters "001a", and the key is
        // "opr001a.omc".
        StringBuffer key = new StringBuffer();
        StringBuffer t = new StringBuffer();
        int i = 0;
        boolean used;
        do {
            t.setLength(0);
            t.append("000").append(Integer.toHexString(i).toLowerCase());
            t = t.delete(0, t.length() - 4);
            key.setLength(0);
            key.append("opr").append(t).append(".omc");
            used = findEntryByKey(key.toString()) != null;
        } while (used && ++i < 65535);
        return key.toString();
    }

    private synchronized boolean
            writeEntry(Request request, String key) throws Exception {
        // File layout: a short byte count and the title encoded by TextCodec, then mimeType and
        // charset as UTF with null stored as the text "null", then an int length and the content
        // bytes. readEntry reads the same fields in the same order.
        store.setPath(basePath + key);
        // An existing file is kept unless forceWrite is set; the view-state update below runs
        // either way, and the method returns true whenever nothing throws.
        if (request.forceWrite || !store.exists()) {
            ByteArrayStream baos = new ByteArrayStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // An empty title is replaced by pageInfo[1], changing the request's content in place.
            if (request.content.title == null || request.content.title.length() == 0) {
                request.content.title = (String) request.pageInfo[1];
            }
            char[] chars = request.content.title.toCharArray();
            // The first encode call, with no output buffer, is used only for its returned byte
            // count, which sizes the array the second call fills.
            byte[] bytes = new byte[TextCodec.encode(chars, 0, chars.length, null, 0, true)];
            TextCodec.encode(chars, 0, chars.length, bytes, 0, false);
            // The count is written as a short, matching the readShort in readEntry.
            dos.writeShort(bytes.length);
            dos.write(bytes);
            dos.writeUTF(request.mimeType == null ? "null" : request.mimeType);
            dos.writeUTF(request.charset == null ? "null" : request.charset);
            dos.writeInt(request.content.length());
            dos.write(request.content.getBytes(), 0, request.content.length());
            store.write(baos.toByteArray());
            dos.close();
            baos.close();
        }
        Object[] entry = new Object[4];
        entry[0] = key;
        entry[1] = request.pageInfo;
        entry[2] = request.pageData;
        entry[3] = new int[]{
            request.viewState.top, request.viewState.left,
            request.viewState.focus, request.viewState.cursor};
        // Unlike storeEntry, a known key is removed and re-added, so it moves to the end of
        // pageIndex and is the last to be trimmed.
        for (int i = 0; i < pageIndex.size(); i++) {
            Object[] e = (Object[]) pageIndex.elementAt(i);
            String t = (String) e[0];
            if (t.equals(key)) {
                pageIndex.removeElementAt(i);
                break;
            }
        }
        while (pageIndex.size() >= CacheSettings.maxPageIndexSize) {
            pageIndex.removeElement(pageIndex.firstElement());
        }
        pageIndex.addElement(entry);
        return true;
    }

    private synchronized PageView readEntry(Object[] entry) throws Exception {
        if (entry == null) {
            return null;
        }
        String key = (String) entry[0];
        store.setPath(basePath + key);
        DataInputStream dis = new DataInputStream(store.openInputStream());
        PageView response = new PageView();
        // Mirrors writeEntry's layout; the char buffer is sized to the byte count, and decode's
        // result says how many chars were filled.
        int length = dis.readShort();
        byte[] inBytes = new byte[length];
        dis.readFully(inBytes);
        char[] chars = new char[length];
        int charsLength =
                TextCodec.decode(inBytes, 0, inBytes.length, chars, 0);
        response.content.title = new String(chars, 0, charsLength);
        response.mimeType = dis.readUTF();
        // The text "null" written for a missing value is turned back into null.
        if (response.mimeType.equals("null")) {
            response.mimeType = null;
        }
        response.charset = dis.readUTF();
        if (response.charset.equals("null")) {
            response.charset = null;
        }
        length = dis.readInt();
        inBytes = new byte[length];
        dis.readFully(inBytes);
        response.content.setBytes(inBytes);
        // A read failure above propagates to getEntry, which turns it into null.
        dis.close();
        int index = -1;
        for (int i = 0, count = pageIndex.size(); i < count; i++) {
            Object[] e = (Object[]) pageIndex.elementAt(i);
            String t = (String) e[0];
            if (t.equals(key)) {
                index = i;
                response.pageInfo = (Object[]) e[1];
                response.pageData = (PageData[]) e[2];
                response.top = ((int[]) e[3])[0];
                response.focus = ((int[]) e[3])[2];
                response.cursor = ((int[]) e[3])[3];
                break;
            }
        }
        if (index == -1) {
            // Without stored view state, a fresh nine-slot pageInfo is built: slot 0 gets the
            // referring URL, slot 1 the title and slot 4 the next URL, with the rest left null.
            response.pageInfo = new Object[9];
            response.pageInfo[0] = entry[1];
            response.pageInfo[1] = response.content.title;
            response.pageInfo[4] = entry[2];
        }
        return response;
    }

    private Object[] findEntryByKey(String key) {
        // Linear scan; entries whose name is null are skipped rather than compared.
        if (entries != null && !entries.isEmpty()) {
            for (int i = 0, count = entries.size(); i < count; i++) {
                Object[] entry = (Object[]) entries.elementAt(i);
                String k = (String) entry[0];
                if (k != null && k.equals(key)) {
                    return entry;
                }
            }
        }
        return null;
    }

    // An exact refUrl match wins; otherwise the first entry with an empty refUrl
    // and the same nextUrl is used. Matched entries get a fresh timestamp.
    private Object[] findEntry(String refUrl, String nextUrl) {
        // Null URLs count as empty. An empty refUrl matches only through the second test.
        if (refUrl == null) {
            refUrl = "";
        }
        if (nextUrl == null) {
            nextUrl = "";
        }
        // Both sides are normalized for comparison only; the stored URLs stay as they were saved.
        if (CacheSettings.normalizeUrls) {
            refUrl = TextCodec.normalize(refUrl, true);
            nextUrl = TextCodec.normalize(nextUrl, true);
        }
        Object[] match = null;
        for (int i = 0, count = entries.size(); i < count; i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            String ru = (String) entry[1];
            String nu = (String) entry[2];
            if (CacheSettings.normalizeUrls) {
                ru = TextCodec.normalize(ru, true);
                nu = TextCodec.normalize(nu, true);
            }
            // An exact referring-URL match returns at once even after an empty-ref match was
            // recorded, and both get fresh times. With entries ("", n) then (r, x) and a lookup of
            // (r, n), the first is recorded, then the second is returned.
            if (refUrl.length() != 0 && ru.equals(refUrl)) {
                entry[3] = new Long(System.currentTimeMillis());
                entries.setElementAt(entry, i);
                modified = true;
                return entry;
            } else if (nu.equals(nextUrl) && match == null
                    && ru.length() == 0) {
                entry[3] = new Long(System.currentTimeMillis());
                entries.setElementAt(entry, i);
                modified = true;
                match = entry;
            }
        }
        return match;
    }

    private String findKey(String refUrl, String nextUrl) {
        // Returns only the file name; findEntry's timestamp refresh and modified flag still take
        // effect.
        Object[] entry = findEntry(refUrl, nextUrl);
        if (entry != null) {
            return (String) entry[0];
        }
        return null;
    }

    private synchronized long getSizeKb() {
        // Measures the whole basePath folder; the shift by 10 divides by 1024 rounding down, so
        // 2047 bytes count as 1 KB.
        store.setPath(basePath);
        return store.getSize(true) >> 10; 
    }

    private synchronized boolean evictOldest() {
        // Picks the entry with the smallest time strictly below now, the first among equal times;
        // an entry stamped in the current millisecond is not chosen, and with no entries the
        // result is false.
        int count = entries.size();
        Object[] oldest = null;
        long timestamp = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            if (entry != null) {
                long t = ((Long) entry[3]).longValue();
                if (timestamp > t) {
                    oldest = entry;
                    timestamp = t;
                }
            }
        }
        if (oldest != null) {
            // Removal goes by the entry's URL pair with deleteRecord set, so the file, the index
            // entry and its view state go together, and the index is saved when the file delete
            // succeeds.
            if (removeEntry((String) oldest[1], (String) oldest[2], true)) {
                return true;
            }
        }
        return false;
    }

    private synchronized boolean deleteRecord(String key) {
        // Deletes one response file and reports the store's result.
        store.setPath(basePath + key);
        return store.delete();
    }
    
    public final synchronized void clear() {
        // Deletes every response file from last to first, ignoring failures, then the index file,
        // then empties both lists; modified is left as it was.
        for (int i = entries.size(); --i >= 0;) {
            deleteRecord((String) ((Object[]) entries.elementAt(i))[0]);
        }
        store.setPath(basePath + "dcache4.url");
        store.delete();
        entries.removeAllElements();
        pageIndex.removeAllElements();
    }
}
