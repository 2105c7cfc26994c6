package Plugins.SMSBackup;

import static Plugins.PhoneManager.PhoneManagerTest.open;
import static Plugins.PhoneManager.PhoneManagerTest.until;
import static org.junit.Assert.*;

import DorlaTo.DorlaToTest;
import com.motorola.smsaccess.SMSFolder;
import com.motorola.smsaccess.SMSMessage;
import com.motorola.synerj.ui.dialog.NoticeDialog;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;

/** Backups land in ROOT/yyyy-Mon-dd/HH-mm-ss.sms, ROOT being line 3 (inbox) or line 10 (all, one folder each). */
public class SMSBackupTest {
    /**
     * A whole-second time three days in the past, so stored messages never share a second with the
     * SMS that arrives during the test.
     */
    static final long T = System.currentTimeMillis() / 1000 * 1000 - 3 * 86400000L;

    static File file(String root, long time) {
        // The date becomes a folder and the time of day becomes the file name, at one-second
        // resolution. `Locale.US` keeps the month abbreviation the same whatever the default
        // locale is. Two times in the same second therefore give the same file.
        return new File("target/phone/b/" + root + new SimpleDateFormat("yyyy-MMM-dd/HH-mm-ss", Locale.US).format(time) + ".sms");
    }

    /** A stored message as the firmware stand-in keeps it: folder, type, unread, time, sender, text. */
    static byte[] stored(String folder, int type, long time, String text) throws Exception {
        // The six newline-separated fields are folder, type, unread, time, sender and text. Unread
        // is always 0 and the sender is always 100.
        byte[] raw = (folder + "\n" + type + "\n0\n" + time + "\n100\n" + text).getBytes("UTF-8");
        // The same raw bytes are returned so that a test can compare the backup with exactly what
        // the folder received.
        new SMSFolder(folder).append(raw);
        return raw;
    }

    static void launch(String name) throws Exception {
        open(name);
        // The busy notice must appear first. The backup counts as finished once the notice is
        // gone.
        assertEquals("Создание\nрезервной копии", ((NoticeDialog) DorlaToTest.top()).getText());
        until(() -> !(DorlaToTest.top() instanceof NoticeDialog));
    }

    @Before
    public void mainList() throws Exception {
        DorlaToTest.startOnce();
        DorlaToTest.main();
    }

    @Test
    public void incomingSmsBacksUpUnreadInboxMessagesOnly() throws Exception {
        stored("Inbox", 1, T, "read");
        DorlaToTest.run("sms Inbox 4242 hello");
        SMSFolder inbox = new SMSFolder("Inbox");
        int[] ids = inbox.getList();
        // The last id is taken as the message that just arrived.
        byte[] raw = inbox.getMessage(ids[ids.length - 1]);
        File f = file("SMSBackup/", new SMSMessage(raw).getTimestamp().getTime());
        assertArrayEquals(raw, Files.readAllBytes(f.toPath()));
        // The read message stored at `T` must not have been backed up.
        assertFalse(file("SMSBackup/", T).exists());
    }

    @Test
    public void launchBacksUpTheWholeInboxKeepingTheFirstOfOneSecond() throws Exception {
        byte[] first = stored("Inbox", 1, T + 1000, "first");
        // This message has the same second as `first`, so both map to one file, and the check
        // below expects the first one's bytes.
        stored("Inbox", 1, T + 1000, "second");
        launch("SMS Backup");
        assertArrayEquals(first, Files.readAllBytes(file("SMSBackup/", T + 1000).toPath()));
    }

    @Test
    public void launchAllBacksUpTextMessagesOfEveryFolder() throws Exception {
        byte[] draft = stored("Drafts", 1, T + 2000, "draft");
        // Type 2 is not a text message, so no file may be written for it.
        stored("Drafts", 2, T + 3000, "not a text");
        byte[] sent = stored("Sent", 1, T + 2000, "sent");
        launch("SMS Backup All");
        assertArrayEquals(draft, Files.readAllBytes(file("SMSBackupAll/Drafts/", T + 2000).toPath()));
        assertArrayEquals(sent, Files.readAllBytes(file("SMSBackupAll/Sent/", T + 2000).toPath()));
        assertFalse(file("SMSBackupAll/Drafts/", T + 3000).exists());
        // The Inbox folder gets a directory even though this test stored nothing there.
        assertTrue(Arrays.asList(new File("target/phone/b/SMSBackupAll").list()).contains("Inbox"));
    }
}
