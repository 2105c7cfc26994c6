/* Stand-in for the phone firmware (SMS access); not the real firmware. */
package com.motorola.smsaccess;

import java.io.IOException;
import java.util.Date;

/**
 * One stored SMS. The raw bytes are the stand-in's own UTF-8 text: lines folder, type, unread (1/0),
 * time in milliseconds, sender, then the text.
 */
public class SMSMessage {
    private final String[] fields;

    public SMSMessage(byte[] raw) throws IOException {
        fields = new String(raw, "UTF-8").split("\n", 6);
        if (fields.length < 6) {
            throw new IOException("not a stored SMS");
        }
    }

    static byte[] build(String folder, int type, boolean unread, long time, String sender, String text) throws IOException {
        return (folder + "\n" + type + "\n" + (unread ? 1 : 0) + "\n" + time + "\n" + sender + "\n" + text).getBytes("UTF-8");
    }

    public int getType() {
        return Integer.parseInt(fields[1]);
    }

    public boolean isUnread() {
        return fields[2].equals("1");
    }

    public Date getTimestamp() {
        return new Date(Long.parseLong(fields[3]));
    }

    public String getFolder() {
        return fields[0];
    }

    public String getText() {
        return fields[5];
    }
}
