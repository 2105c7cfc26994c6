package Plugins.jMailAgent.agent;

import java.io.IOException;

/**
 * The connection's life: start connects in its own thread to the server named by the manifest
 * property JMA-Server ("host:port"; the system property of that name, if set, comes first), logs
 * in with the account in ByteCodec and then reads packets until stop or a broken connection.
 * Packets: 1 login (str login, str password; reply int 0 accepted, else refused and str reason),
 * 2 message (str address, str text; the same from the server for an incoming one), 4137 search.
 */
public class Network implements Runnable {
    /**
     * true once the server accepted the login.
     */
    static boolean connected = false;
    private static Thread reader = null;

    public static synchronized void start() {
        // Stopping first clears reader, so a thread from an earlier start sees it is no longer
        // current and ends.
        stop();
        String account = ByteCodec.getAccount();
        // A '|' is required because run splits the login from the password at it.
        if (account == null || account.indexOf('|') < 0) {
            Notifier.showAlert("Подключение", "Нет учетной записи");
            return;
        }
        SplashCanvas.showBusy();
        reader = new Thread(new Network());
        reader.start();
    }

    /**
     * Closes the connection; the reader then ends without a message.
     */
    public static synchronized void stop() {
        connected = false;
        reader = null;
        if (ServerConnection.connection != null) {
            ServerConnection.connection.close();
            ServerConnection.connection = null;
        }
        TrafficScreen.save();
    }

    static String address() {
        String address = System.getProperty("JMA-Server");
        return address != null ? address : JAgent.instance.getAppProperty("JMA-Server");
    }

    public void run() {
        ServerConnection c = null;
        try {
            String account = ByteCodec.getAccount();
            int bar = account.indexOf('|');
            c = ServerConnection.open(address());
            // If stop or another start ran while the socket was opening, this connection is closed
            // and never published.
            synchronized (Network.class) {
                if (reader != Thread.currentThread()) {
                    c.close();
                    return;
                }
                ServerConnection.connection = c;
            }
            Packet login = new Packet(1);
            // 8 + 5 - 1 = 12 bytes for "ab|cd": two 4-byte lengths and the four characters other
            // than '|'.
            login.payload = new byte[8 + account.length() - 1];
            int n = ByteCodec.writeString(login.payload, 0, account.substring(0, bar));
            ByteCodec.writeString(login.payload, 4 + n, account.substring(bar + 1));
            c.send(login);
            // Leaves only through an IOException: a broken read, or stop closing the socket.
            while (true) {
                dispatch(c.receive());
            }
        } catch (IOException e) {
            boolean current;
            synchronized (Network.class) {
                current = reader == Thread.currentThread();
            }
            if (c != null) {
                c.close();
            }
            // Only the current reader stops the session and shows an alert; a reader already
            // replaced ends silently.
            if (current) {
                stop();
                Notifier.showAlert("Соединение", "Нет связи с сервером: " + e.getMessage());
            }
        }
    }

    private static void dispatch(Packet p) {
        switch (p.msg) {
            case 1:
                if (ByteCodec.readInt(p.payload, 0) == 0) {
                    connected = true;
                    System.out.println("jMailAgent: logged in");
                    // While locked, the lock screen stays in front.
                    if (!SplashCanvas.isLocked()) {
                        Notifier.dismiss();
                    }
                } else {
                    stop();
                    Notifier.showAlert("Вход", ByteCodec.readString(p.payload, 8, ByteCodec.readInt(p.payload, 4)));
                }
                break;
            case 2:
                // Layout: address length, address, text length at 4 + n, text at 8 + n.
                int n = ByteCodec.readInt(p.payload, 0);
                String from = ByteCodec.readString(p.payload, 4, n);
                MailComposer.received(from, ByteCodec.readString(p.payload, 8 + n, ByteCodec.readInt(p.payload, 4 + n)));
                SplashCanvas.onMessage();
                break;
            case 4137:
                ContactSearch.parseResponse(p.payload);
                break;
        }
    }

    /**
     * Sends text to the address login; a null text logs in again instead (the account is already
     * in ByteCodec). Returns false when there is no connection.
     */
    public boolean send(String login, String text) {
        // A null text starts a new login and reports true without sending anything.
        if (text == null) {
            start();
            return true;
        }
        // Read once, so a concurrent stop cannot set it to null between the check and the send.
        ServerConnection c = ServerConnection.connection;
        if (c == null) {
            Notifier.showAlert("Сообщение", "Нет соединения");
            return false;
        }
        Packet p = new Packet(2);
        p.payload = new byte[8 + login.length() + text.length()];
        int n = ByteCodec.writeString(p.payload, 0, login);
        ByteCodec.writeString(p.payload, 4 + n, text);
        c.send(p);
        return true;
    }
}
