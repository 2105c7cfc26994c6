/*
 * Holds the running byte totals for the server connection. start reads them back from the record
 * store, ServerConnection adds to the two fields as packets pass, and Network.stop calls save.
 * show builds a fresh read-only list of the received, sent and total counts, and its back command
 * drops that screen and returns to the main menu.
 */
package Plugins.jMailAgent.agent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.rms.RecordStore;

import Plugins.jMailAgent.lib.config.Preferences;

/**
 * Bytes received and sent over all sessions, headers included. ServerConnection counts them; they are
 * kept in record 1 of the store "JMA-Traffic" (two longs) and saved whenever the connection stops.
 */
public class TrafficScreen implements CommandListener {
    static long bytesIn = 0;
    static long bytesOut = 0;
    private static ListScreen screen = null;

    /**
     * Loads the saved counters.
     */
    public static void start() {
        try {
            RecordStore rs = RecordStore.openRecordStore("JMA-Traffic", true);
            try {
                // An empty store, as on the first run, leaves both counters at zero.
                if (rs.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                    bytesIn = in.readLong();
                    bytesOut = in.readLong();
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("TrafficScreen: " + e);
        }
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(bytesIn);
            out.writeLong(bytesOut);
            byte[] record = bytes.toByteArray();
            Preferences.writeRecord("JMA-Traffic", record);
        } catch (Exception e) {
            System.out.println("TrafficScreen.save: " + e);
        }
    }

    public static void show() {
        screen = new ListScreen("Трафик", false);
        // With any mode other than 0 the list has no focus, so up and down scroll; no select
        // command is set, so fire does nothing.
        screen.setMode(2);
        screen.setCommandListener(new TrafficScreen());
        screen.addCommand(Notifier.backCommand);
        screen.addItem("Принято: " + bytesIn + " байт", 0);
        screen.addItem("Отправлено: " + bytesOut + " байт", 1);
        // The total is worked out when the screen is built. For example, 1200 in and 300 out shows
        // 1500. Because show builds a new list each time, the figures are current.
        screen.addItem("Всего: " + (bytesIn + bytesOut) + " байт", 2);
        screen.show();
    }

    public void commandAction(Command c, Displayable d) {
        // The only command added is back, and it returns to the main menu with its focus kept.
        screen = null;
        Notifier.showMainMenu(false);
    }
}
