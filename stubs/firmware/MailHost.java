/*
 * Stand-in for the mail server of the mail plugin Plugins/Gmail (mail.example): sign-in (with a
 * picture test for accounts that have one), the thread list, the messages of a conversation,
 * search and attachments, computed from the plain files under stubs/data/mail/:
 *   accounts.txt           "username password [picture-text]" lines;
 *   USER/messages.txt      one message a line, newest first, tab-separated: id, thread, date,
 *                          flags (r read, s starred, - none), sender, subject, attachment file
 *                          names (comma-separated, - for none), text ("\n" starts a new line);
 *   USER/FILE              the attachments (.png/.jpg/.gif pictures, .txt texts; other types
 *                          need a newer client; a missing file is a server error);
 *   USER/captcha.png       the picture test of the account, showing its picture-text.
 * The client posts form parameters; every answer is a sequence of DataOutputStream.writeUTF
 * records (texts the client reads as text start with "b"), a picture as the bytes after them.
 * The session is the SID cookie set at sign-in.
 */
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MailHost implements HttpHandler {
    /** Longer texts are sent as long text attachments ("A"). */
    static final int SHORT_TEXT_LINES = 20;

    private final Map<String, String> sessions = new HashMap<>();
    /** Picture test token -> the username it was given to. */
    private final Map<String, String> tests = new HashMap<>();

    public synchronized void handle(HttpExchange ex) throws IOException {
        String raw = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        if (raw.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
            raw = ex.getRequestURI().getRawQuery();
        }
        Map<String, String> p = params(raw);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (p.containsKey("username")) {
            signIn(ex, p, out);
        } else {
            String user = sessions.get(cookie(ex));
            if (user == null) {
                WebServer.answer(ex, 403, "text/plain", "not signed in".getBytes("UTF-8"));
                return;
            }
            List<String[]> messages = messages(user);
            if (p.containsKey("attid")) {
                if (!attachment(user, messages, p.get("attid"), raw, out)) {
                    WebServer.answer(ex, 500, "text/plain", new byte[0]);
                    return;
                }
            } else if ("q".equals(p.get("s")) && p.containsKey("q")) {
                String q = p.get("q").toLowerCase();
                for (String[] m : messages) {
                    if (String.join("\t", m[4], m[5], m[6], m[7]).toLowerCase().contains(q)) {
                        writeMessage(out, m);
                    }
                }
            } else if (p.containsKey("thread")) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i)[1].equals(p.get("thread"))) {
                        writeMessage(out, messages.get(i));
                    }
                }
            } else {
                WebServer.answer(ex, 404, "text/plain", new byte[0]);
                return;
            }
        }
        WebServer.answer(ex, 200, "application/octet-stream", bytes.toByteArray());
    }

    private void signIn(HttpExchange ex, Map<String, String> p, DataOutputStream out) throws IOException {
        String user = p.get("username");
        String[] account = null;
        for (String line : lines(new File(WebServer.dataDir, "mail/accounts.txt"))) {
            String[] a = line.split("\\s+");
            if (a.length >= 2 && a[0].equalsIgnoreCase(user)) {
                account = a;
            }
        }
        if (account == null || !account[1].equals(p.get("password"))) {
            out.writeUTF("ERROR");
            out.writeUTF("bUsername and password do not match.");
            out.writeUTF("");
            return;
        }
        String token = p.get("captchaToken");
        if (account.length > 2 && !(token != null && account[0].equals(tests.remove(token))
                && account[2].equalsIgnoreCase(p.getOrDefault("captchaAnswer", "").trim()))) {
            token = UUID.randomUUID().toString();
            tests.put(token, account[0]);
            out.writeUTF("ERROR");
            out.writeUTF("bType the characters you see in the picture below.");
            out.writeUTF(token);
            out.write(Files.readAllBytes(new File(WebServer.dataDir, "mail/" + account[0] + "/captcha.png").toPath()));
            return;
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, account[0]);
        ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        out.writeUTF("OK");
        // One row per conversation, in the order of its latest message
        Map<String, List<String[]>> threads = new LinkedHashMap<>();
        for (String[] m : messages(account[0])) {
            threads.computeIfAbsent(m[1], k -> new ArrayList<>()).add(m);
        }
        for (List<String[]> t : threads.values()) {
            List<String> senders = new ArrayList<>();
            boolean read = true, attachment = false, starred = false;
            for (int i = t.size() - 1; i >= 0; i--) {
                String[] m = t.get(i);
                if (!senders.contains(m[4])) {
                    senders.add(m[4]);
                }
                read &= m[3].contains("r");
                starred |= m[3].contains("s");
                attachment |= !m[6].equals("-");
            }
            String[] latest = t.get(0);
            out.writeUTF(latest[1]);
            out.writeUTF(read ? "1" : "0");
            out.writeUTF(attachment ? "1" : "0");
            out.writeUTF(starred ? "1" : "0");
            out.writeUTF("b" + String.join(", ", senders));
            out.writeUTF("b" + latest[2]);
            out.writeUTF("b" + t.get(t.size() - 1)[5]);
            String snippet = latest[7].replace("\\n", " ");
            out.writeUTF("b" + (snippet.length() > 60 ? snippet.substring(0, 60) : snippet));
        }
    }

    /** A message: sender, subject, text, attachments (name, "attid=ID-N"). */
    private static void writeMessage(DataOutputStream out, String[] m) throws IOException {
        out.writeUTF("b" + m[4]);
        out.writeUTF("b" + m[5]);
        out.writeUTF("b" + m[7].replace("\\n", "\n"));
        String[] files = m[6].equals("-") ? new String[0] : m[6].split(",");
        out.writeUTF(String.valueOf(files.length));
        for (int i = 0; i < files.length; i++) {
            out.writeUTF("b" + files[i]);
            out.writeUTF("attid=" + m[0] + "-" + i);
        }
    }

    /** Writes the attachment answer; false for a server error (unknown or missing file). */
    private static boolean attachment(String user, List<String[]> messages, String id, String raw,
            DataOutputStream out) throws IOException {
        String[] ref = id.split("-");
        for (String[] m : messages) {
            if (ref.length != 2 || !m[0].equals(ref[0]) || m[6].equals("-")) {
                continue;
            }
            String[] files = m[6].split(",");
            int n = Integer.parseInt(ref[1]);
            File f = new File(WebServer.dataDir, "mail/" + user + "/" + (n < files.length ? files[n] : ""));
            if (n >= files.length || !f.isFile()) {
                return false;
            }
            String name = f.getName();
            String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (type.matches("png|jpg|jpeg|gif")) {
                out.writeUTF("i");
                out.writeUTF(raw);
                out.write(Files.readAllBytes(f.toPath()));
            } else if (type.equals("txt")) {
                List<String> text = Files.readAllLines(f.toPath());
                boolean shortText = text.size() <= SHORT_TEXT_LINES;
                out.writeUTF(shortText ? "t" : "A");
                out.writeUTF("b" + name);
                if (shortText) {
                    out.writeUTF(String.valueOf(f.length()));
                }
                out.writeUTF(raw);
                for (String line : text) {
                    out.writeUTF(":" + line);
                }
            } else {
                out.writeUTF("ERROR:NEED_UPGRADE");
                out.writeUTF("bNew version needed");
                out.writeUTF("bThis version cannot show ." + type + " attachments such as " + name
                        + ". Get the new version at http://mail.example/download");
            }
            return true;
        }
        return false;
    }

    private static List<String[]> messages(String user) throws IOException {
        List<String[]> result = new ArrayList<>();
        for (String line : lines(new File(WebServer.dataDir, "mail/" + user + "/messages.txt"))) {
            String[] m = line.split("\t");
            if (m.length == 8) {
                result.add(m);
            }
        }
        return result;
    }

    /** The lines of a data file without blank and "#" comment lines. */
    private static List<String> lines(File f) throws IOException {
        List<String> result = new ArrayList<>();
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath())) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    result.add(line);
                }
            }
        }
        return result;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String c : header.split(";")) {
                if (c.trim().startsWith("SID=")) {
                    return c.trim().substring(4);
                }
            }
        }
        return null;
    }
}
