/* Stand-in for the phone firmware (SMS access); not the real firmware. */
package com.motorola.smsaccess;

import firmware.Phone;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** An SMS folder: one file per message, named by its index, in NAME/ of the phone's message store. */
public class SMSFolder {
    private final String name;
    private final File dir;

    public SMSFolder(String name) throws IOException {
        this.name = name;
        dir = new File(store(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no SMS folder " + name);
        }
    }

    public static SMSFolder[] getFolders() throws IOException {
        File root = store();
        root.mkdirs();
        String[] names = root.list();
        Arrays.sort(names);
        SMSFolder[] folders = new SMSFolder[names.length];
        for (int i = 0; i < names.length; i++) {
            folders[i] = new SMSFolder(names[i]);
        }
        return folders;
    }

    /** The message store: a hidden folder of the phone folder, so it is no file system root. */
    private static File store() {
        return new File(Phone.getPhoneDir(), ".sms");
    }

    public String getName() {
        return name;
    }

    public int[] getList() throws IOException {
        String[] names = dir.list();
        int[] list = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            list[i] = Integer.parseInt(names[i]);
        }
        Arrays.sort(list);
        return list;
    }

    public byte[] getMessage(int index) throws IOException {
        return Files.readAllBytes(new File(dir, String.valueOf(index)).toPath());
    }

    /** Stores a raw message as the next index. */
    public synchronized void append(byte[] rawMessage) throws IOException {
        new SMSMessage(rawMessage);
        int[] list = getList();
        int next = list.length == 0 ? 0 : list[list.length - 1] + 1;
        Files.write(new File(dir, String.valueOf(next)).toPath(), rawMessage);
    }

    /** A new unread text SMS arrives in this folder. */
    public void receive(String sender, String text) throws IOException {
        append(SMSMessage.build(name, 1, true, System.currentTimeMillis(), sender, text));
    }
}
