package Plugins.jMailAgent.agent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.TextBox;
import dorvitra.lcdui.TextField;
import dorvitra.rms.RecordStore;

import Plugins.jMailAgent.lib.config.Preferences;

/**
 * Writing messages, and the message history of the current account: per contact address the
 * last HistoryConfig.maxEntries messages, "> text" sent and "< text" received. The history lives
 * in the store "JMA-History-" + login: an int contact count, then per contact its address, an int
 * message count and the messages, all strings written with writeUTF. It is saved on each change.
 */
public class MailComposer implements CommandListener {
    static final Command sendCommand = new Command("Отправить", Command.OK, 1);

    private static String account = null;
    static Hashtable history = new Hashtable();
    private static TextBox editor = null;
    private static String address = null;
    private static Displayable previous = null;

    /**
     * Loads the history of the account in ByteCodec.
     */
    public static synchronized void load() {
        // Reset before the account check so the history of an earlier account never survives a
        // switch.
        history = new Hashtable();
        String text = ByteCodec.getAccount();
        // The account is the text before the first '|': "user|pw" gives "user". Without a '|', or
        // with '|' first, there is no account and the history stays empty.
        account = text != null && text.indexOf('|') > 0 ? text.substring(0, text.indexOf('|')) : null;
        if (account == null) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("JMA-History-" + account, true);
            try {
                // Only record 1 is read; an empty store leaves the history empty.
                if (rs.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                    for (int contacts = in.readInt(); contacts > 0; contacts--) {
                        String contact = in.readUTF();
                        Vector messages = new Vector();
                        for (int n = in.readInt(); n > 0; n--) {
                            messages.addElement(in.readUTF());
                        }
                        history.put(contact, messages);
                    }
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("MailComposer: " + e);
        }
    }

    public static synchronized void close() {
        // Saves before account is cleared, because save writes nothing without an account.
        save();
        history = new Hashtable();
        account = null;
    }

    private static void save() {
        // Without an account, changes stay in memory only.
        if (account == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The contact count comes first; load reads exactly that many contacts.
            out.writeInt(history.size());
            for (Enumeration e = history.keys(); e.hasMoreElements();) {
                String contact = (String) e.nextElement();
                Vector messages = (Vector) history.get(contact);
                out.writeUTF(contact);
                out.writeInt(messages.size());
                for (int i = 0; i < messages.size(); i++) {
                    out.writeUTF((String) messages.elementAt(i));
                }
            }
            byte[] record = bytes.toByteArray();
            Preferences.writeRecord("JMA-History-" + account, record);
        } catch (Exception e) {
            System.out.println("MailComposer.save: " + e);
        }
    }

    /**
     * Adds a message to the contact's history, dropping the oldest beyond maxEntries.
     */
    static synchronized void add(String contact, String entry) {
        Vector messages = (Vector) history.get(contact);
        if (messages == null) {
            messages = new Vector();
            history.put(contact, messages);
        }
        messages.addElement(entry);
        // The oldest messages go first: with maxEntries 20, adding a 21st message drops the first
        // one.
        while (messages.size() > HistoryConfig.maxEntries) {
            messages.removeElementAt(0);
        }
        save();
    }

    static void received(String from, String text) {
        add(from, "< " + text);
    }

    /**
     * A text editor titled nick; "Отправить" sends the text to address, "Назад" drops it. Both
     * return to the screen shown before.
     */
    public static void compose(String address, String nick) {
        MailComposer.address = address;
        // Taken before the editor replaces it, so both commands can go back to it.
        previous = JAgent.display.getCurrent();
        editor = new TextBox(nick, "", 500, TextField.ANY);
        editor.addCommand(Notifier.backCommand);
        editor.addCommand(sendCommand);
        editor.setCommandListener(new MailComposer());
        JAgent.display.setCurrent(editor);
    }

    public void commandAction(Command c, Displayable d) {
        // The text is read before the screen changes.
        String text = editor.getString();
        JAgent.display.setCurrent(previous);
        // Empty text is never sent, and a message is added to the history only when send returns
        // true.
        if (c == sendCommand && text.length() > 0 && Notifier.sender.send(address, text)) {
            add(address, "> " + text);
        }
    }
}
