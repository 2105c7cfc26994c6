/*
 * Backs up SMS messages from the Inbox into files, either only unread ones whenever a new SMS
 * arrives or every Inbox message when the user launches it. The constructor registers the object
 * as a messages listener and loads its strings from a text resource inside the JAR; createBackup
 * reads the root folder and file suffix from those strings. Each message goes to
 * root/<year>-<month>-<day>/<HH-MM-SS><suffix>. destroySelf must run to remove the listener.
 */
package Plugins.SMSBackup;

import Modules.CoreletFileSystem;
import Modules.Message.Message;
import Modules.StringConverter;

import UIBase.UINullBase;

import com.motorola.smsaccess.SMSFolder;
import com.motorola.smsaccess.SMSMessage;
import com.motorola.synerj.svc.auf.Messages;
import com.motorola.synerj.svc.auf.MessagesListener;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class SMSBackup extends UINullBase implements MessagesListener{
    /**
     * Lines of the bundled SMSBackup.txt: indexes 0 and 1 are the popup title and text, 3 the
     * backup root folder and 4 the file name suffix.
     */
    private String sarrLang[];

    public SMSBackup(){
        // From here on, every incoming SMS calls smsReceived and so runs an unread-only backup.
        Messages.getInstance().addListener(this);
        CoreletFileSystem CFS = new CoreletFileSystem("/Plugins/SMSBackup/SMSBackup.txt");
        sarrLang = StringConverter.bytesToStrings(CFS.readFromJAR());
    }

    public void mmsReceived() {
    }

    public void cbsReceived() {
    }

    public void emailNumberChanged() {
    }

    public void memoryStatusChanged(boolean full) {
    }

    public void smsReceived() {
        createBackup(false);
    }

    public void messageListChanged(int folder) {
    }

    /**
     * With bAll false only unread messages are saved, which is how smsReceived uses it; launch
     * passes true to save every type-1 Inbox message.
     */
    public void createBackup(boolean bAll){
        String sBackupRootFolder = sarrLang[3];
        CoreletFileSystem dir = new CoreletFileSystem(sBackupRootFolder);
        if(!dir.exists()){
            dir.mkdir();
            // If the root folder still cannot be made, the backup ends before any message is read.
            if(!dir.exists()) return;
        }

        String sBackupTime, sFile1 = null, sDir1 = null, sCurrDate = null;
        int indList[], i;
        SMSFolder fldInbox = null;
        SMSMessage msg;
        try{
            fldInbox = new SMSFolder("Inbox");
            // getList gives message indexes; an IOException here or on opening the folder ends the
            // backup with nothing written.
            indList = fldInbox.getList();
        }catch(IOException ex){
            return;
        }

        // An IOException on one message skips only that message; later messages are still tried.
        for(i=0; i<indList.length; i++){
            try{
                msg = new SMSMessage(fldInbox.getMessage(indList[i]));
                if (msg.getType() == 1 && (msg.isUnread() || bAll)){
                    // Время
                    sCurrDate = msg.getTimestamp().toString();
                    // The indexes assume a layout like java.util.Date.toString ("EEE MMM dd
                    // HH:mm:ss zzz yyyy"), so a time of "14:07:09" becomes "14-07-09", usable in a
                    // file name.
                    sBackupTime = sCurrDate.substring(11,13)+'-'+sCurrDate.substring(14,16)+'-'+sCurrDate.substring(17,19);

                    // Дата
                    sDir1 = sBackupRootFolder+ sCurrDate.substring(sCurrDate.length()-4)+'-'+ sCurrDate.substring(4,7)+'-'+ sCurrDate.substring(8,10)+'/';
                    // The directory name uses the last four characters as the year, characters 4–7
                    // as the month abbreviation and 8–10 as the day, giving year-Mon-dd.
                    dir = new CoreletFileSystem(sDir1);
                    if(!dir.exists()) dir.mkdir();

                    sFile1 = sDir1 + sBackupTime + sarrLang[4];
                    dir = new CoreletFileSystem(sFile1);
                    // An existing file is left untouched, so backing up the same messages again
                    // writes nothing new.
                    if(!dir.exists()){
                        dir.write(fldInbox.getMessage(indList[i]));
                    }
                }
            }catch(IOException ex){
                continue;
            }
            sFile1 = null;
            sBackupRootFolder = sarrLang[3];
        }

        sBackupRootFolder = null;
        fldInbox = null;
    }

    public void destroySelf(){
        Messages.getInstance().removeListener(this);
        sarrLang = null;
    }

    public boolean checkSelf(){
        String sM = System.getProperty("device.software.version");
        // Returns false when the last three characters of the device software version start with
        // "75" or "79", and true otherwise.
        if(sM.substring(sM.length()-3).startsWith("75") || sM.substring(sM.length()-3).startsWith("79")) return false;
        return true;
    }

    public void launch(){
        Message.showMessage(sarrLang[0], sarrLang[1], Message.iTimeOutForever, 3);
        final Timer tBackup = new Timer();
        // The task runs once, 500 ms later, on the Timer's own thread; cancelling inside run ends
        // that thread after the single backup.
        tBackup.schedule(new TimerTask() {
            public void run() {
                createBackup(true);
                Message.hideMessage();
                tBackup.cancel();
            }
        }, 500L);
    }
}
