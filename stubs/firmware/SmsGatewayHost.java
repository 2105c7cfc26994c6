/*
 * Stand-in for the SMS web gateway (sms-gateway.example): takes the form the SMS sender posts to
 * /1021/ (key=Base64(UTF-8 value)&...), checks the login and password against
 * stubs/data/smsgateway/users.txt ("login password" lines) and each recipient of
 * rcpt ("addr!oper!translit!break!backaddr!len1!len2!encod;...") against
 * stubs/data/smsgateway/operators.txt ("number-prefix operator" lines), records each accepted
 * message as one line of a plain file (-Dsmsgateway.sent, default target/smsgateway/sent.txt) and
 * answers "ok <code> " with one code per recipient (the message's line number in that file, or
 * f not sent, u unknown operator, i wrong number), "login " (unknown login), "wrong " (wrong
 * password) or "rcpt " (a recipient it cannot read).
 */
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsGatewayHost implements HttpHandler {
    private static final String LOWER = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "yo", "zh", "z", "i", "y", "k", "l", "m", "n", "o",
            "p", "r", "s", "t", "u", "f", "h", "c", "ch", "sh", "sch", "'", "y", "'", "e", "yu", "ya"};

    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/1021/")) {
            WebServer.answer(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // The values are Base64 and not form-encoded: split on '&' and the first '=', no '+' to space.
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), new String(Base64.getDecoder().decode(pair.substring(eq + 1)), StandardCharsets.UTF_8));
            }
        }
        for (String key : new String[] {"user", "pass", "mess", "act", "rcpt"}) {
            if (!form.containsKey(key)) {
                WebServer.answer(ex, 400, "text/plain", ("no " + key).getBytes(StandardCharsets.US_ASCII));
                return;
            }
        }
        if (!form.get("act").equals("send")) {
            WebServer.answer(ex, 400, "text/plain", "unknown act".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        WebServer.answer(ex, 200, "text/plain", send(form).getBytes(StandardCharsets.US_ASCII));
    }

    /** The gateway's answer to a well-formed send request; accepted messages are recorded. */
    static synchronized String send(Map<String, String> form) throws IOException {
        String password = null;
        for (String line : read("users.txt")) {
            String[] p = line.trim().split("\\s+");
            if (p.length == 2 && p[0].equals(form.get("user"))) {
                password = p[1];
            }
        }
        if (password == null) {
            return "login ";
        }
        if (!password.equals(form.get("pass"))) {
            return "wrong ";
        }
        String rcpt = form.get("rcpt");
        String[] recipients = rcpt.split(";");
        if (!rcpt.endsWith(";")) {
            return "rcpt ";
        }
        StringBuilder answer = new StringBuilder("ok ");
        for (String r : recipients) {
            String[] f = r.split("!", -1);
            if (f.length != 8 || !f[2].matches("yes|no") || !f[3].matches("yes|no") || !f[5].matches("\\d+") || !f[6].matches("\\d+")
                    || !f[7].matches("\\d+")) {
                return "rcpt ";
            }
            answer.append(sendOne(form.get("user"), f, form.get("mess"))).append(' ');
        }
        return answer.toString();
    }

    /** One recipient: its code, or the recorded message's number. */
    private static String sendOne(String user, String[] f, String mess) throws IOException {
        if (!f[0].matches("\\+?\\d{10,15}")) {
            return "i";
        }
        String operator = null;
        int matched = 0;
        for (String line : read("operators.txt")) {
            String[] p = line.trim().split("\\s+");
            if (p.length != 2) {
                continue;
            }
            String prefix = p[0].replace("+", "");
            if (f[1].equals("AUTO") ? f[0].replace("+", "").startsWith(prefix) && prefix.length() > matched : f[1].equalsIgnoreCase(p[1])) {
                operator = p[1];
                matched = prefix.length();
            }
        }
        if (operator == null) {
            return "u";
        }
        String text = mess.trim().replace('\n', ' ').replace('\r', ' ');
        if (f[2].equals("yes")) {
            text = translit(text);
        }
        // Plain Latin text fits len1 characters a part, any other text len2.
        int partLength = Integer.parseInt(text.matches("[\\x20-\\x7e]*") ? f[5] : f[6]);
        int parts = partLength == 0 ? 0 : (text.length() + partLength - 1) / partLength;
        if (parts == 0 || parts > 1 && f[3].equals("no")) {
            return "f";
        }
        File sent = new File(System.getProperty("smsgateway.sent", "target/smsgateway/sent.txt"));
        sent.getAbsoluteFile().getParentFile().mkdirs();
        int number = sent.isFile() ? Files.readAllLines(sent.toPath(), StandardCharsets.UTF_8).size() + 1 : 1;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(sent, true), StandardCharsets.UTF_8)) {
            w.write(number + "\t" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + user + "\t" + f[0] + "\t"
                    + operator + "\t" + parts + "\t" + text + "\n");
        }
        return String.valueOf(number);
    }

    static String translit(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            int i = LOWER.indexOf(Character.toLowerCase(c));
            if (i < 0) {
                sb.append(c);
            } else if (Character.isUpperCase(c)) {
                sb.append(Character.toUpperCase(LATIN[i].charAt(0))).append(LATIN[i].substring(1));
            } else {
                sb.append(LATIN[i]);
            }
        }
        return sb.toString();
    }

    private static List<String> read(String name) throws IOException {
        return Files.readAllLines(new File(WebServer.dataDir, "smsgateway/" + name).toPath(), StandardCharsets.UTF_8);
    }
}
