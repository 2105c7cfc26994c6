package Plugins.SMSSender;

import static DorlaTo.DorlaToTest.run;
import static DorlaTo.DorlaToTest.top;
import static org.junit.Assert.*;

import DorlaTo.DorlaToTest;
import Modules.Message.Message;
import Modules.TelephoneBook.TelephoneBook;
import UIBase.UIListBase;
import com.motorola.synerj.ui.dialog.NoticeDialog;
import com.sun.net.httpserver.HttpServer;
import firmware.Phone;
import firmware.SmsGatewayHost;
import firmware.WebServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SMS sender opened from DorlaTo's main list, sending through the gateway stand-in. */
public class SMSSenderTest {
    static String gatewayPort;
    /** A gateway in front of the stand-in that keeps each request until released (or answers with status). */
    static HttpServer held;
    /**
     * These three are written by the server thread and read by the test thread, hence volatile.
     */
    static volatile String body;
    static volatile int status = 200;
    static volatile CountDownLatch arrived, release;

    @BeforeClass
    public static void startOnce() throws Exception {
        DorlaToTest.startOnce();
        new File(Phone.getPhoneDir(), "a/mobile/settings").mkdirs();
        gatewayPort = String.valueOf(WebServer.startAsProxy().getAddress().getPort());
        held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the body as ISO-8859-1, which maps one byte to one char so the
        // Base64 text survives. It signals `arrived` and blocks until `release`. It then replays
        // the bytes it already consumed as the request body, so `SmsGatewayHost` can read them
        // again. If `status` is not 200 it answers with that status and an empty body instead.
        held.createContext("/", ex -> {
            byte[] b = ex.getRequestBody().readAllBytes();
            body = new String(b, "ISO-8859-1");
            arrived.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
            }
            ex.setStreams(new ByteArrayInputStream(b), null);
            if (status == 200) new SmsGatewayHost().handle(ex);
            else WebServer.answer(ex, status, "text/plain", new byte[0]);
        });
        held.start();
    }

    @Before
    public void fresh() {
        // Every test starts out routed directly, not through `held`.
        System.setProperty("http.proxyPort", gatewayPort);
        // Deleting the saved login file makes each `open` start with empty fields.
        new File(Phone.getPhoneDir(), "a/mobile/settings/SMSSender.lpn").delete();
        // A latch cannot be reset after counting down, so each test gets new ones.
        arrived = new CountDownLatch(1);
        release = new CountDownLatch(1);
        status = 200;
    }

    static SMSSender open() throws Exception {
        UIListBase m = DorlaToTest.main();
        // Each down key moves the selection one item, which keeps `i` in step with the highlighted
        // entry.
        for (int i = 0; !m.getString(i).equals("SMS@Sender"); i++) run("key -6");
        run("key -20");
        return (SMSSender) top();
    }

    /**
     * Key -6 moves the cursor down and key -1 moves it up until it reaches `field`.
     */
    static void go(SMSSender s, int field) throws Exception {
        while (s.getCurrentItemIdx() < field) run("key -6");
        while (s.getCurrentItemIdx() > field) run("key -1");
    }

    static void edit(SMSSender s, int field, String text) throws Exception {
        go(s, field);
        // Key -20 opens the field's editor and the text command types into it.
        run("key -20", "text " + text);
    }

    static SMSSender filled(String number) throws Exception {
        SMSSender s = open();
        String[] v = {"demo", "secret", number, "Ваня", "Привет", "мир"};
        for (int i = 0; i < v.length; i++) edit(s, i, v[i]);
        return s;
    }

    static void waitState(SMSSender s, String state) throws Exception {
        // Polls field 7 for up to 100 × 50 ms. The notice dialog shows the same text with '|'
        // replaced by a newline, and it is closed so the next step starts on the sender.
        for (int i = 0; i < 100 && !s.getEditableString(7).equals(state); i++) Thread.sleep(50);
        assertEquals(state, s.getEditableString(7));
        assertEquals(state.replace('|', '\n'), ((NoticeDialog) top()).getText());
        Message.hideMessage();
    }

    @Test
    public void fieldsCountTheLengthAndOptionsAreSet() throws Exception {
        SMSSender s = filled("+79121234567");
        // The count is the length of fields 3 to 5 without spaces. Here that is Ваня 4 + Привет 6
        // + мир 3 = 13. After the edit below it is 4 + Здравствуй 10 + 3 = 17.
        assertEquals("13", s.getEditableString(6));
        edit(s, 4, "Здравствуй");
        assertEquals("Здравствуй", s.getEditableString(4));
        assertEquals("17", s.getEditableString(6));
        go(s, 8);
        // Opens option field 8, moves to its second entry, selects it and confirms with command 1.
        run("key -20", "key -6", "key -20", "command 1");
        assertEquals("Разбивать", s.getEditableString(8));
        assertTrue(s.getIsOptionSelected(8, 1) && !s.getIsOptionSelected(8, 0));
    }

    @Test
    public void phoneBookKeyFillsNumberFieldsOnly() throws Exception {
        SMSSender s = open();
        go(s, 1);
        // On the password field the phone-book key does nothing. On the number field it opens the
        // phone book.
        run("key -23");
        assertSame(s, top());
        go(s, 2);
        run("key -23");
        assertTrue(top() instanceof TelephoneBook);
        // Picking the second phone-book entry copies its number into field 2.
        run("key -6", "key -20");
        assertSame(s, top());
        assertEquals("+79007654321", s.getEditableString(2));
    }

    @Test
    public void sendHidesBusyMessageThenGatewayRecordsTheMessage() throws Exception {
        SMSSender s = filled("+79121234567");
        go(s, 8);
        // Selects option 0 of field 8 before sending.
        run("key -20", "key -20", "command 1");
        System.setProperty("http.proxyPort", String.valueOf(held.getAddress().getPort()));
        // The request is parked in `held`, so the busy notice is still showing.
        run("command 101");
        assertEquals("Отправка сообщения", ((NoticeDialog) top()).getText());
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // Command 102 closes the busy notice while the request is still pending. The state field
        // then shows the send as in progress.
        run("command 102");
        assertSame(s, top());
        assertEquals("Отправка", s.getEditableString(7));
        release.countDown();
        waitState(s, "Сообщение отправлено");
        List<String> sent = Files.readAllLines(new File(System.getProperty("smsgateway.sent", "target/smsgateway/sent.txt")).toPath());
        // The gateway log line starts with its own 1-based line number. It carries the login, the
        // number and a fixed operator and count, with the text transliterated and the signature
        // appended.
        assertTrue(sent.get(sent.size() - 1).matches(sent.size() + "\t.*\tdemo\t\\+79121234567\tMTS\t1\tPrivet mir Vanya"));
        // the body: key=Base64(UTF-8 value)&..., not form-encoded
        assertTrue(body.endsWith("&") && body.matches("[A-Za-z0-9+/=&]*"));
        Map<String, String> form = new TreeMap<>();
        // The split is at the first '=', because a key holds none while Base64 padding can end the
        // value with '='.
        for (String p : body.split("&")) form.put(p.substring(0, p.indexOf('=')), new String(Base64.getDecoder().decode(p.substring(p.indexOf('=') + 1)), "UTF-8"));
        // `TreeMap` sorts the keys so the whole form can be compared as a single string.
        assertEquals("{act=send, mess=Привет мир Ваня, pass=secret, rcpt=+79121234567!AUTO!yes!no!user@sms-gateway.example!160!70!0;, user=demo}", form.toString());
    }

    @Test
    public void gatewayVerdictsShowInTheStateField() throws Exception {
        SMSSender s = filled("+79121234567");
        // Each case sets field c[0] to c[1]. A null verdict means the edit only restores a valid
        // value for the cases that follow. The last case fills field 4 with 160 characters.
        String[][] cases = {{"0", "nobody", "Неправильный логин"}, {"0", "demo", null}, {"1", "x", "Неправильный пароль"},
                {"1", "secret", null}, {"2", "+74951112233", "Неизвестный оператор"}, {"2", "12345", "Неправильный номер|телефона"},
                {"2", "+7912!1", "Неизвестный ответ"}, {"2", "+79031234567", null}, {"4", "x".repeat(160), "Сообщение|не отправлено"}};
        for (String[] c : cases) {
            edit(s, Integer.parseInt(c[0]), c[1]);
            if (c[2] == null) continue;
            // Clears the state so `waitState` cannot match the verdict of the case before.
            s.setState("");
            run("command 101");
            waitState(s, c[2]);
        }
    }

    @Test
    public void httpErrorAndTimeoutAreReported() throws Exception {
        SMSSender s = filled("+79121234567");
        System.setProperty("http.proxyPort", String.valueOf(held.getAddress().getPort()));
        status = 503;
        // Released in advance, so the 503 answer comes back without blocking.
        release.countDown();
        run("command 101");
        waitState(s, "Неправильный ответ|сервера");
        // no answer: what the watcher does after 60 s
        arrived = new CountDownLatch(1);
        release = new CountDownLatch(1);
        // Drives the send object directly, with one recipient, so the timeout check can run while
        // the request is still held.
        SMSSender_PS ps = new SMSSender_PS(s);
        ps.setUrlPrefix("sms-gateway.example/1021/");
        ps.addRcpt(new SMSSender_C());
        ps.start();
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // `checkTimeOut` is called while the request is still parked, so the timeout state is set
        // before any answer.
        ps.checkTimeOut();
        release.countDown();
        // The late answer arrives after release. The state must stay at the timeout text.
        Thread.sleep(500);
        assertEquals("Ожидание отправки|таймаут", s.getEditableString(7));
        waitState(s, "Ожидание отправки|таймаут");
    }

    @Test
    public void answerNeedsASpaceAfterEveryWordAndTheLastCodeDecides() throws Exception {
        SMSSender s = open();
        SMSSender_PS ps = new SMSSender_PS(s);
        ps.addRcpt(new SMSSender_C());
        ps.addRcpt(new SMSSender_C());
        // There are two recipients, so the answer carries a code for each, and every word ends in
        // a space. With codes 17 then "u" the state is an unknown operator. With "f" then 18 it is
        // sent.
        ps.doAnswer("ok 17 u ");
        waitState(s, "Неизвестный оператор");
        ps.doAnswer("ok f 18 ");
        waitState(s, "Сообщение отправлено");
        try {
            // A word with no trailing space makes the parsing throw.
            ps.doAnswer("wrong");
            fail();
        } catch (StringIndexOutOfBoundsException e) {
        }
    }

    @Test
    public void keysBackgroundClearAndCloseSession() throws Exception {
        SMSSender s = filled("+79121234567");
        // Key '0' empties both message fields, leaving only the signature's 4 characters in the
        // count.
        run("key 48");
        assertEquals("", s.getEditableString(4) + s.getEditableString(5));
        assertEquals("4", s.getEditableString(6));
        // Key '5' puts the sender in the background. The notice it raises is closed.
        run("key 53");
        Message.hideMessage();
        assertTrue(s.getIsBackgrounded());
        run("command 100");
        assertNotSame(s, top());
        // Picking the entry on the main list brings back the same backgrounded instance with its
        // fields intact.
        run("key -20");
        assertSame(s, top());
        assertEquals("demo", s.getEditableString(0));
        run("key 53");
        Message.hideMessage();
        assertFalse(s.getIsBackgrounded());
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // `System.out` is swapped to capture what key '#' prints, and is restored in `finally`
        // even if the run throws.
        System.setOut(new PrintStream(out, true));
        try {
            run("key 35");
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString().contains("data session closed"));
    }

    @Test
    public void exitSavesLoginPasswordNumberSignatureForTheNextStart() throws Exception {
        SMSSender s = filled("+79121234567");
        // The password is emptied before exit, and the saved file holds "Empty" in its place.
        edit(s, 1, "");
        run("command 100");
        assertNotSame(s, top());
        byte[] lpn = Files.readAllBytes(new File(Phone.getPhoneDir(), "a/mobile/settings/SMSSender.lpn").toPath());
        // The file is read as windows-1251, with one line each for login, password, number and
        // signature.
        assertEquals("demo\nEmpty\n+79121234567\nВаня", new String(lpn, "windows-1251"));
        s = open();
        assertEquals("demo||+79121234567|Ваня||", s.getEditableString(0) + "|" + s.getEditableString(1) + "|" + s.getEditableString(2) + "|"
                + s.getEditableString(3) + "|" + s.getEditableString(4) + "|" + s.getEditableString(5));
        // On reopening, the password and message fields are empty and the cursor starts on the
        // first message field.
        assertEquals(4, s.getCurrentItemIdx());
    }
}
