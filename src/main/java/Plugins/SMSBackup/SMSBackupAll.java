/*
 * Backs up the messages of every SMS folder, not just the Inbox, each time it is launched; unlike
 * SMSBackup it listens to no events. It reads the same JAR string resource, using index 10 as the
 * backup root and index 4 as the file suffix. Files go to root/<folder
 * name>/<year>-<month>-<day>/<HH-MM-SS><suffix>. A failure while listing folders or a folder's
 * messages stops the whole backup, while a failure on a single message skips only that message.
 */
package Plugins.SMSBackup;

import Modules.CoreletFileSystem;
import Modules.Message.Message;
import Modules.StringConverter;

import UIBase.UINullBase;

import com.motorola.smsaccess.SMSFolder;
import com.motorola.smsaccess.SMSMessage;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class SMSBackupAll extends UINullBase{
    private String sarrLang[];

    public SMSBackupAll(){
        CoreletFileSystem CFS = new CoreletFileSystem("/Plugins/SMSBackup/SMSBackup.txt");
        sarrLang = StringConverter.bytesToStrings(CFS.readFromJAR());
    }
    
    public void createBackup(){
        // sarrLang[10] is the root here, so this backup and SMSBackup (index 3) can write to
        // different places.
        String sBackupRootFolder = sarrLang[10];
        CoreletFileSystem dir = new CoreletFileSystem(sBackupRootFolder);
        if(!dir.exists()){
            dir.mkdir();
            if(!dir.exists()) return;
        }
        
        String sBackupTime, sFile1 = null, sDir1 = null, sCurrDate = null;
        int indList[], i, j;
        SMSFolder arrFolder[];
        SMSMessage msg;
        try{
            // Any IOException from here to the end of the folder loop, other than one inside a
            // single message, jumps to the outer catch and abandons every remaining folder.
            arrFolder = SMSFolder.getFolders();
            
            for(j=0; j<arrFolder.length; j++){
                sDir1 = sBackupRootFolder+arrFolder[j].getName()+'/';
                dir = new CoreletFileSystem(sDir1);
                // The per-folder directory is made before the date directories that are placed
                // inside it.
                if(!dir.exists()) dir.mkdir();
                indList = arrFolder[j].getList();
                for(i=0; i<indList.length; i++){
                    try{
                        msg = new SMSMessage(arrFolder[j].getMessage(indList[i]));
                        // Unlike SMSBackup, read status is ignored: every message of type 1 in
                        // every folder is saved.
                        if (msg.getType() == 1){
                            // Время
                            sCurrDate = msg.getTimestamp().toString();
                            // Same layout assumption as SMSBackup: "14:07:09" in the timestamp
                            // text becomes "14-07-09".
                            sBackupTime = sCurrDate.substring(11,13)+'-'+sCurrDate.substring(14,16)+'-'+sCurrDate.substring(17,19);

                            // Дата
                            sDir1 = sBackupRootFolder+arrFolder[j].getName()+'/'+ sCurrDate.substring(sCurrDate.length()-4)+'-'+ sCurrDate.substring(4,7)+'-'+ sCurrDate.substring(8,10)+'/';
                            dir = new CoreletFileSystem(sDir1);
                            if(!dir.exists()) dir.mkdir();

                            sFile1 = sDir1 + sBackupTime + sarrLang[4];
                            dir = new CoreletFileSystem(sFile1);
                            // Existing files are skipped, so a second run only adds messages not
                            // yet saved.
                            if(!dir.exists()){
                                dir.write(arrFolder[j].getMessage(indList[i]));
                            }
                        }
                    }catch(IOException ex){}
                    sFile1 = null;
                    sBackupRootFolder = sarrLang[10];
                }
                sBackupRootFolder = sarrLang[10];
            }

        }catch(IOException ex){
        }
        sBackupRootFolder = null;
        arrFolder = null;
    }

    public void destroySelf(){
        sarrLang = null;
    }

    public boolean checkSelf(){
        // No device version check here, unlike SMSBackup.
        return true;
    }

    public void launch(){
        // The popup has no timeout; the timer task below hides it once the backup finishes.
        Message.showMessage(sarrLang[0], sarrLang[1], Message.iTimeOutForever, 3);
        final Timer tBackup = new Timer();
        tBackup.schedule(new TimerTask() {
            public void run() {
                createBackup();
                Message.hideMessage();
                tBackup.cancel();
            }
        }, 500L);
    }
}
