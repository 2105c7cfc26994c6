package Plugins.InetTools_Translator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;

import dorvitra.rms.RecordStore;

/**
 * Keeps the font size and the extra screen height in the "settings" record store: record 1
 * holds a version string, record 2 the values.
 */
public final class SettingsStore
{
  public int fontSize = Font.SIZE_SMALL;
  public int extraHeight = 0;

  public final void load()
  {
    RecordStore recordstore = null;
    try {
      recordstore = RecordStore.openRecordStore("settings", true);

      // A missing or unreadable record 1 is treated like an unknown version and triggers a
      // rebuild.
      String ver = "";
      try {
        byte[] record = recordstore.getRecord(1);
        ver = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
      } catch (Exception e) {
        ver = "";
      }
      // Any other version discards the whole store and recreates it, losing stored values in
      // favour of the current fields.
      if (!ver.equals("0.2")) {
        recordstore.closeRecordStore();
        try {
          RecordStore.deleteRecordStore("settings");
        }
        catch (Exception e) {
        }
        recordstore = RecordStore.openRecordStore("settings", true);

        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        dataoutputstream.writeUTF("0.2");
        byte[] versionBytes = bytearrayoutputstream.toByteArray();
        dataoutputstream.close();
        recordstore.addRecord(versionBytes, 0, versionBytes.length);
        // An empty placeholder makes the next record id 2, which save overwrites with setRecord.
        byte[] ba = new byte[0];
        recordstore.addRecord(ba, 0, ba.length);

        // Writes the current field values, defaults on a fresh store, into record 2.
        save();
      } else {
        // Read order must match the write order in save: fontSize then extraHeight.
        DataInputStream db = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(2)));

        fontSize = db.readInt();
        extraHeight = db.readInt();

        db.close();
      }
      recordstore.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // A failed read would leave the store open.
      try {
        if (recordstore != null) recordstore.closeRecordStore();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Assumes record 2 already exists; before load has created it, setRecord fails, the error is
   * only printed and the store is closed again.
   */
  public final void save() {
    RecordStore recordstore = null;
    try {
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
      dataoutputstream.writeInt(fontSize);
      dataoutputstream.writeInt(extraHeight);

      byte[] bytes = bytearrayoutputstream.toByteArray();
      dataoutputstream.close();
      bytearrayoutputstream.close();

      recordstore = RecordStore.openRecordStore("settings", true);

      recordstore.setRecord(2, bytes, 0, bytes.length);
      recordstore.closeRecordStore();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // A failed write would leave the store open.
      try {
        if (recordstore != null) recordstore.closeRecordStore();
      }
      catch (Exception e) {
      }
    }
  }
}
