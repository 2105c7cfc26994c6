/*
 * Stand-in for the messaging server the jMailAgent plugin connects to: a socket server on this
 * machine. Accounts come from stubs/data/messaging/accounts.txt ("login|password" lines), people
 * to search from stubs/data/messaging/people.txt (tab-separated, UTF-8, first line the field
 * names), and every message a client sends is appended to messagesFile and passed on to the
 * addressee if it is logged in. The plugin finds the server through its manifest property
 * JMA-Server (127.0.0.1:5190) or the system property of that name, which the tests set.
 *
 * Packets: int type, int sequence, int payload length, then the payload; ints are 4 bytes low
 * byte first, strings an int byte length and Windows-1251 bytes. A reply has the type and
 * sequence of its request.
 *   1 login    str login, str password -> int 0, or int 1 and str reason (then the server hangs up)
 *   2 message  str to, str text (from a logged-in client) -> to the addressee: str from, str text
 *   4137 search  repeated int field, str value: 0 user, 1 domain, 2 nickname, 3 first name,
 *              4 last name, 5 sex, 7 minimum age, 8 maximum age; every field given must match
 *              -> int status (0 nothing found, 1 found, 2 bad request, 3 too many requests),
 *              int N, 8 zero bytes, N field names, then N values per person found
 */
package firmware;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagingServer {
    private static final Charset WIRE = Charset.forName("windows-1251");
    /** Field ids of a search and the people.txt column each compares with. */
    private static final String[] FIELDS = {"Username", "Domain", "Nickname", "FirstName", "LastName", "Sex"};
    /** More searches than this within a minute on one connection are refused with status 3. */
    static final int SEARCHES_PER_MINUTE = 10;

    /** Where the messages are recorded, one "from TAB to TAB text" line each. */
    public static File messagesFile = new File(new File(WebServer.dataDir, "messaging"), "messages.txt");

    private final ServerSocket socket;
    private final Map<String, Client> online = new HashMap<>();

    private MessagingServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Starts the server on port of 127.0.0.1 (0 = a free one). */
    public static MessagingServer start(int port) throws IOException {
        MessagingServer server = new MessagingServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread t = new Thread(server::accept, "messaging-server");
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** "127.0.0.1:PORT", the value of JMA-Server. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Client c = new Client(socket.accept());
                Thread t = new Thread(c, "messaging-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // the socket failed
        }
    }

    private static List<String> read(String name) throws IOException {
        return Files.readAllLines(new File(new File(WebServer.dataDir, "messaging"), name).toPath());
    }

    static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(WIRE);
        writeInt(out, b.length);
        out.write(b, 0, b.length);
    }

    /** The strings of a payload made only of strings; null when it is not. */
    static List<String> strings(byte[] p) {
        List<String> list = new ArrayList<>();
        int off = 0;
        while (off < p.length) {
            if (p.length - off < 4 || readInt(p, off) < 0 || readInt(p, off) > p.length - off - 4) {
                return null;
            }
            list.add(new String(p, off + 4, readInt(p, off), WIRE));
            off += 4 + readInt(p, off);
        }
        return list;
    }

    /** The answer to a search payload, computed from people.txt and today's date. */
    static byte[] search(byte[] p, Calendar today) throws IOException {
        Map<Integer, String> query = new HashMap<>();
        int off = 0;
        while (off < p.length) {
            if (p.length - off < 8 || readInt(p, off + 4) < 0 || readInt(p, off + 4) > p.length - off - 8) {
                return status(2);
            }
            query.put(readInt(p, off), new String(p, off + 8, readInt(p, off + 4), WIRE));
            off += 8 + readInt(p, off + 4);
        }
        List<String> lines = read("people.txt");
        String[] names = lines.get(0).split("\t");
        List<String[]> found = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] person = line.split("\t", -1);
            if (person.length == names.length && matches(query, names, person, today)) {
                found.add(person);
            }
        }
        if (found.isEmpty()) {
            return status(0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 1);
        writeInt(out, names.length);
        out.write(new byte[8], 0, 8);
        for (String n : names) {
            writeString(out, n);
        }
        for (String[] person : found) {
            for (String v : person) {
                writeString(out, v);
            }
        }
        return out.toByteArray();
    }

    private static boolean matches(Map<Integer, String> query, String[] names, String[] person, Calendar today) {
        for (Map.Entry<Integer, String> q : query.entrySet()) {
            int id = q.getKey();
            if (id < FIELDS.length) {
                if (!q.getValue().equalsIgnoreCase(value(names, person, FIELDS[id]))) {
                    return false;
                }
            } else if (id == 7 || id == 8) {
                int age = age(value(names, person, "Birthday"), today);
                int bound;
                try {
                    bound = Integer.parseInt(q.getValue());
                } catch (NumberFormatException e) {
                    return false;
                }
                if (age < 0 || (id == 7 ? age < bound : age > bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String value(String[] names, String[] person, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return person[i];
            }
        }
        return "";
    }

    /** Full years from a YYYY-MM-DD birthday to today; -1 for a date it cannot read. */
    static int age(String birthday, Calendar today) {
        String[] d = birthday.split("-");
        if (d.length != 3) {
            return -1;
        }
        try {
            int y = Integer.parseInt(d[0]), m = Integer.parseInt(d[1]), day = Integer.parseInt(d[2]);
            int age = today.get(Calendar.YEAR) - y;
            int month = today.get(Calendar.MONTH) + 1;
            if (month < m || (month == m && today.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            return age;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] status(int status) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, status);
        return out.toByteArray();
    }

    private class Client implements Runnable {
        private final Socket s;
        private final OutputStream out;
        private String login;
        private final List<Long> searches = new ArrayList<>();

        Client(Socket s) throws IOException {
            this.s = s;
            this.out = s.getOutputStream();
        }

        synchronized void send(int type, int seq, byte[] payload) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            writeInt(b, type);
            writeInt(b, seq);
            writeInt(b, payload.length);
            b.write(payload, 0, payload.length);
            out.write(b.toByteArray());
            out.flush();
        }

        public void run() {
            try (Socket closing = s) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] header = new byte[12];
                while (true) {
                    in.readFully(header);
                    int type = readInt(header, 0), seq = readInt(header, 4), length = readInt(header, 8);
                    if (length < 0 || length > 1 << 20) {
                        return;
                    }
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    if (!handle(type, seq, payload)) {
                        return;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (online) {
                    if (login != null && online.get(login) == this) {
                        online.remove(login);
                    }
                }
            }
        }

        /** false hangs up. */
        private boolean handle(int type, int seq, byte[] payload) throws IOException {
            switch (type) {
            case 1: {
                List<String> p = strings(payload);
                if (p != null && p.size() == 2 && read("accounts.txt").contains(p.get(0) + "|" + p.get(1))) {
                    login = p.get(0);
                    synchronized (online) {
                        online.put(login, this);
                    }
                    System.out.println("messaging: " + login + " logged in");
                    send(1, seq, status(0));
                    return true;
                }
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                writeInt(b, 1);
                writeString(b, "Неверное имя или пароль");
                send(1, seq, b.toByteArray());
                return false;
            }
            case 2: {
                List<String> p = strings(payload);
                if (login == null || p == null || p.size() != 2) {
                    return true;
                }
                synchronized (MessagingServer.class) {
                    try (Writer w = new OutputStreamWriter(new FileOutputStream(messagesFile, true), "UTF-8")) {
                        w.write(login + "\t" + p.get(0) + "\t" + p.get(1).replace('\n', ' ') + "\n");
                    }
                }
                System.out.println("messaging: " + login + " -> " + p.get(0) + ": " + p.get(1));
                Client to;
                synchronized (online) {
                    to = online.get(p.get(0));
                }
                if (to != null) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    writeString(b, login);
                    writeString(b, p.get(1));
                    to.send(2, 0, b.toByteArray());
                }
                return true;
            }
            case 4137: {
                long now = System.currentTimeMillis();
                searches.removeIf(t -> now - t > 60000);
                searches.add(now);
                send(4137, seq, searches.size() > SEARCHES_PER_MINUTE ? status(3) : search(payload, Calendar.getInstance()));
                return true;
            }
            default:
                return true;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        MessagingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 5190);
        System.out.println("messaging stand-in on " + server.address() + " (data " + new File(WebServer.dataDir, "messaging")
                + "); run the plugin with -DJMA-Server=" + server.address() + " unless that is the manifest's");
        Thread.currentThread().join();
    }
}
