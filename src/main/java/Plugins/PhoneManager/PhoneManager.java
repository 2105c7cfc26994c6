/*
 * Browses the phone's file system one folder level at a time, with each level shown as a list
 * window. At "/" the windows list the storage roots; deeper windows list sorted subfolders first,
 * then files, each with an icon chosen from its name suffix. A set of checked full paths is shared
 * by every window, so marks survive navigation and feed the bulk copy, cut and delete operations
 * handed to FunctionsLib. Folders changed by an operation are queued for refresh and rebuilt in
 * place once their window is refreshed or comes back to the top after Back. Selecting an .sms file
 * restores it into the message folder named in its own data, and selecting a .txt file of at most
 * 256 bytes opens it in the text editor, with textEdited writing the result back.
 */
package Plugins.PhoneManager;

import Modules.CoreletFileSystem;
import Modules.Message.Message;
import Modules.StringConverter;
import Modules.TextEditor.TextEditor;
import Modules.TextEditor.TextEditorListener;

import UIBase.UIInterface;
import UIBase.UIListBase;

import DorlaTo.DisplayListener;
import DorlaTo.List.ListElements;
import DorlaTo.List.OptionsList.OptionsList;
import DorlaTo.List.OptionsList.OptionsListListener;
import DorlaTo.Plugin.PluginLoader;

import com.motorola.smsaccess.SMSFolder;
import com.motorola.smsaccess.SMSMessage;
import com.motorola.synerj.ui.Adjuster;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.widget.ListAdjustments;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * File manager plugin for DorlaTo: each folder level is a manWindow kept on stWindowStack,
 * so the top of the stack is always the folder being shown and Back pops it.
 */
public final class PhoneManager implements UIInterface {

    /**
     * One manWindow per opened folder level; getWindow pushes a filled window, and popWindow
     * removes only the top entry, and only when the caller's window is that top entry.
     */
    private Stack stWindowStack;
    /**
     * vSelected holds the full paths of checked entries (folder path plus item name) and is shared
     * by all windows; vFoldersForRefresh holds folder paths ending in "/" whose listings must be
     * rebuilt the next time afterCloseFin sees them.
     */
    private Vector vSelected,vFoldersForRefresh;
    /**
     * bIAmStarted keeps start() from rebuilding the stack twice; stopWithoutCatch and the Back and
     * Exit commands clear it.
     */
    private boolean bIAmStarted=false,bIAmBackground=false;
    /**
     * Select is -1 and Exit is 1; prepareWindow passes Exit or Back as the left soft key command, so the
     * root window exits and deeper windows go Back.
     */
    private final int manCommand_Select=-1,manCommand_Exit=1,manCommand_Back=2,manCommand_Check=10,manCommand_Uncheckall=11,
                manCommand_Rename=12,manCommand_Delete=13,manCommand_Copy=14,manCommand_Cut=15,manCommand_DeleteChecked=16,
                manCommand_MakeDir=17,manCommand_FileInfo=18,manCommand_About=19,manCommand_DiskInfo=20,manCommand_Yes=21,
                manCommand_Not=22,manCommand_CreateTXT=23;
    /**
     * Tracks the deepest opened folder; getWindow sets it, Back moves it to the parent, and
     * start() uses it to choose between a fresh root window and restoring the stack.
     */
    private String sCurrentFolder="/";
    /**
     * Loaded once in the constructor; imSelect is drawn over a type icon to mark checked entries.
     */
    private Image imAnyfile,imAudio,imDisk,imFolder,imPicture,imTextfile,imVideo,imSelect,imSMS;

    //Конструктор
    public PhoneManager(){
        //Конструктор
        vSelected=new Vector();
        stWindowStack=new Stack();
        vFoldersForRefresh=new Vector();

        // If any image fails to load, the exception is swallowed, so that image and every image
        // after it in this block stay null.
        try{
            imAnyfile=Image.createImage("/Plugins/PhoneManager/anyfile.png");
            imAudio=Image.createImage("/Plugins/PhoneManager/audio.png");
            imDisk=Image.createImage("/Plugins/PhoneManager/disk.png");
            imFolder=Image.createImage("/Plugins/PhoneManager/folder.png");
            imPicture=Image.createImage("/Plugins/PhoneManager/picture.png");
            imTextfile=Image.createImage("/Plugins/PhoneManager/textfile.png");
            imVideo=Image.createImage("/Plugins/PhoneManager/video.png");
            imSelect=Image.createImage("/Plugins/PhoneManager/selfile.png");
            imSMS=Image.createImage("/Plugins/PhoneManager/sms.png");
        }
        catch (IOException e){}        
    }

    //Подготовка окна листинга определённой папки
    private manWindow prepareWindow(String folder, manWindow win){
        //Подготовка окна листинга определённой папки
        String sBackText="Назад", sPath=folder.substring(0,folder.lastIndexOf('/')),
                sTitle=sPath.substring(sPath.lastIndexOf('/')+1);
        // The left soft key command is Back; it becomes Exit only at the root.
        int iLeftSoftKey=manCommand_Back;
        // The title is the last path segment: for "/C/docs/", sPath is "/C/docs" and sTitle is
        // "docs". For "/", both are empty, so the root gets a fixed title and the left key exits.
        if(folder.equals("/")){
            sTitle="Phone Manager";
            sBackText="Выход";
            iLeftSoftKey=manCommand_Exit;
        }
        // Passing an existing window refills it in place, so it keeps its stack position; only its
        // items are cleared, and its title and soft keys stay as they were.
        if(win==null)
            //Если чистое окошко
            win= new manWindow(sTitle,sBackText,iLeftSoftKey,this,folder);
        else
            //Если на ещё существующем чистим
            win.deleteAll();
        
        // sDirList stays null at the root, and only the non-root branch reads it.
        String[] sDirList=null,sFileList=null;
        boolean isRoot=true;
        if(folder.equals("/"))
            sFileList=CoreletFileSystem.listRoots();
        else{
            // Entries ending in "/" are folders. A first pass counts them so both arrays get exact
            // sizes, and a second pass fills them; for example, three entries with two folders
            // give two dirs and one file.
            String[] sList=new CoreletFileSystem(folder).list();
            //Считаем, сколько папок
            int iFolders=0;
            for(int i=0;i<sList.length;i++)
                if(sList[i].endsWith("/"))
                    iFolders++;
            //Заполняем
            sDirList=new String[iFolders];
            sFileList=new String[sList.length-iFolders];
            // The folder counter is reset and reused as the write index into sDirList.
            iFolders=0;
            int iFiles=0;
            for(int i=0;i<sList.length;i++){
                if(sList[i].endsWith("/")){
                    sDirList[iFolders]=sList[i];
                    iFolders++;
                }
                else{
                    sFileList[iFiles]=sList[i];
                    iFiles++;
                }
            }
            sList=null;
            isRoot=false;
        }

        // isRoot records which branch filled the arrays; at the root every entry gets the disk
        // icon.
        if(isRoot){
            //Если листаем просто корень, аля диски
            for(int i=0;i<sFileList.length;i++)
                win.appendWithIcon(sFileList[i], imDisk);
            sFileList=null;
        }
        else{
            //Сортировка
            if(sDirList.length>0)
                StringConverter.sortList(sDirList, 0,sDirList.length-1,null);
            // sortList receives the last index rather than a length, so empty arrays are skipped
            // and an end index of -1 is never passed.
            if(sFileList.length>0)
                StringConverter.sortList(sFileList, 0,sFileList.length-1,null);

            //Подготавливаем папки (отрезаем пути, добавляя в конце слеш и ставя иконку)
            String sDirName="";
            // Folders are appended before files, so item indexes run through all folders first and
            // then all files.
            for(int i=0;i<sDirList.length;i++){
                // The trailing slash is cut, the last segment taken, and the slash added back:
                // "/C/docs/photos/" gives "/C/docs/photos", then "photos/". The slash lets
                // onCommand tell folders from files by endsWith("/").
                sDirName=sDirList[i].substring(0,sDirList[i].lastIndexOf('/'));
                sDirName=sDirName.substring(sDirName.lastIndexOf('/')+1)+"/";
                if(isChecked(sDirList[i]))
                    win.appendWithIcon(sDirName,getSelectedEntryIcon(sDirList[i]));
                else
                    win.appendWithIcon(sDirName,getEntryIcon(sDirList[i]));
                sDirName=null;
            }
            sDirList=null;
            
            //Подготавливаем файлы (отрезаем пути, ставим иконку)
            for(int i=0;i<sFileList.length;i++){
                // A file's display name is the text after its last slash, so "/C/a/readme.txt"
                // shows as "readme.txt".
                String sName=sFileList[i].substring(sFileList[i].lastIndexOf('/')+1);
                if(isChecked(sFileList[i]))
                    win.appendWithIcon(sName,getSelectedEntryIcon(sFileList[i]));
                else
                    win.appendWithIcon(sName, getEntryIcon(sFileList[i]));
            }
            sFileList=null;
        }
        // The window is not pushed here; getWindow pushes new windows, and afterCloseFin reuses
        // the one it passed in.
        return win;
    }

    //Получает нужное окно, которое уже заполняет
    private manWindow getWindow(String sFold){
        //Получает нужное окно, которое уже заполняет
        manWindow win;
        // The current folder is updated before building, so start() and refreshes later see the
        // deepest folder.
        sCurrentFolder=sFold;
        win=prepareWindow(sCurrentFolder,null);
        // The window is pushed already filled, and the caller must still call start() on it.
        stWindowStack.push(win);
        return win;
    }

    //Убирает одно окно со стека (если win=null, то то, которое сверху), и уничтожает его
    private void popWindow(manWindow win){
        //Убирает одно окно со стека (если win=null, то то, которое сверху), и уничтожает его
        if(!stWindowStack.empty())
            if(win==null){
                ((manWindow) stWindowStack.pop()).destroyPlugin();
                win=null;
            }
            else if(stWindowStack.peek().equals(win)){
                ((manWindow) stWindowStack.pop()).destroyPlugin();
                win=null;
            }
    }
    
    //Вызывается после закрытия одного из окошек
    private void afterClose(){
        //Вызывается после закрытия одного из окошек
        if(!stWindowStack.empty())
            afterCloseFin((manWindow)stWindowStack.peek());
    }
    
    //Решает, что делать - рефрешить или сканить изменения
    private void afterCloseFin(manWindow win){
        //Решает, что делать - рефрешить или сканить изменения
        if(vFoldersForRefresh.contains(win.getMyPath())){
            // The entry is removed before rebuilding, so each queued request causes one reload;
            // windows that are not queued only rescan their marks and icons.
            vFoldersForRefresh.removeElement(win.getMyPath());
            // Rebuilds from sCurrentFolder, not from win's own path, so it relies on
            // sCurrentFolder matching the window on top; Back sets it to the parent path for
            // exactly that case.
            manWindow w=prepareWindow(sCurrentFolder, win);
            // launch re-adds the menu commands for the refilled window.
            w.launch();
            w.repaint();
        }
        else
            win.scanSelectChanges();
        
    }

    //Переотрисовывает окошки из стека
    private void restoreWindows(){
        //Переотрисовывает окошки из стека
        if(!stWindowStack.empty()){
            // copyInto yields the stack bottom first, so windows are pushed to the display from
            // the root to the deepest, leaving the deepest window visible.
            Object[] wIt=new Object[stWindowStack.size()];
            stWindowStack.copyInto(wIt);
            for(int i=0;i<wIt.length;i++)
                DisplayListener.pushView((manWindow)wIt[i]);
            wIt=null;
        }
    }

    //Проверяет, не выделен ли
    private boolean isChecked(String sPath){
        //Проверяет, не выделен ли
        if(vSelected.size()>0 && vSelected.contains(sPath))
            return true;
        else return false;
    }

    //Ставит/убирает метку
    private void checkUnheck(String sPath, manWindow win,int iNumber,String sName){
        //Ставит/убирает метку
        if(isChecked(sPath)){
            // Toggles membership and redraws only the row at iNumber, using the plain or the
            // marked icon.
            vSelected.removeElement(sPath);
            win.replaceWithIcon(iNumber,sName,getEntryIcon(sPath));
        }
        else{
            vSelected.addElement(sPath);
            win.replaceWithIcon(iNumber, sName, getSelectedEntryIcon(sPath));
        }
    }

    //Убирает все пометки
    private void unCheckAll(){
        //Убирает все пометки
        vSelected.removeAllElements();
    }

    //Пустое ли выделение
    private boolean isCheckEmpty(){
        //Пустое ли выделение
        if(vSelected.size()==0)
            return true;
        else
            return false;
    }

    //Возвращает инфу об иконках
    private Image getEntryIcon(String sPath){
        //Возвращает инфу об иконках
        if(sPath.endsWith("/"))
            return imFolder;
        else{
            // Matching is a case-insensitive suffix test without a dot, and the first match wins:
            // "Song.MP3" gives imAudio, "clip.3gp" gives imVideo, and any name ending in "txt"
            // gets imTextfile. mp4 maps to the audio icon.
            if(sPath.toLowerCase().endsWith("jpg"))
                return imPicture;
            else if(sPath.toLowerCase().endsWith("jpeg"))
                return imPicture;
            else if(sPath.toLowerCase().endsWith("mp3"))
                return imAudio;
            else if(sPath.toLowerCase().endsWith("mp4"))
                return imAudio;
            else if(sPath.toLowerCase().endsWith("m4a"))
                return imAudio;
            else if(sPath.toLowerCase().endsWith("3gp"))
                return imVideo;
            else if(sPath.toLowerCase().endsWith("txt"))
                return imTextfile;
            else if(sPath.toLowerCase().endsWith("doc"))
                return imTextfile;
            else if(sPath.toLowerCase().endsWith("rtf"))
                return imTextfile;
            else if(sPath.toLowerCase().endsWith("png"))
                return imPicture;
            else if(sPath.toLowerCase().endsWith("gif"))
                return imPicture;
            else if(sPath.toLowerCase().endsWith("bmp"))
                return imPicture;
            else if(sPath.toLowerCase().endsWith("mid"))
                return imAudio;
            else if(sPath.toLowerCase().endsWith("midi"))
                return imAudio;
            else if(sPath.toLowerCase().endsWith("mmf"))
                return imAudio;
            else if(sPath.toLowerCase().endsWith("sms"))
                return imSMS;
            else
                return imAnyfile;
        }
    }

    //Возвращает иконку с избирательностью
    private Image getSelectedEntryIcon(String sPath){
        //Возвращает иконку с избирательностью
        Image imIcon=getEntryIcon(sPath);
        // A new mutable image the size of the type icon is built on every call, so each checked
        // row gets its own composite.
        Image imMutable=Image.createImage(imIcon.getWidth(),imIcon.getHeight());
        UIGraphics uig=UIGraphics.getImageGraphics(imMutable,null);
        uig.setDrawMode(false);
        // The background is filled, the type icon is drawn, and the select marker is drawn last at
        // the same origin, so the marker sits on top.
        uig.fillRect(0,0,imIcon.getWidth(),imIcon.getHeight());
        uig.drawImage(imIcon,0,0,0);
        uig.drawImage(imSelect,0,0,0);
        imIcon=null;
        // The mutable composite is copied into an immutable image with transform 0, which leaves
        // the pixels unflipped and unrotated.
        Image imFinished=Image.createImage(imMutable,0,0,imMutable.getWidth(),imMutable.getHeight(),0);
        imMutable=null;
        uig=null;
        return imFinished;
    }

    //Добавляет папку к перечню рефрешимых
    public void appendFolder(String sFolder){
        //Добавляет папку к перечню рефрешимых
        if(!vFoldersForRefresh.contains(sFolder))
            vFoldersForRefresh.addElement(sFolder);
    }
    
    //Собственно функция
    private void choice(String sEntry,manWindow win){
        //Собственно функция
        if(sEntry.toLowerCase().endsWith("sms")){
            //Если sms
            try{
                // The raw file bytes are parsed only to learn the target folder; the same bytes
                // are then appended there. Any exception in reading, parsing or appending shows
                // the failure message, and the .sms file itself is left in place.
                byte[] bData=(new CoreletFileSystem(sEntry)).read();
                String sFolder=(new SMSMessage(bData)).getFolder();
                (new SMSFolder(sFolder)).append(bData);
                sFolder=null;
                bData=null;
                Message.showMessage("","Сообщение|восстановлено",Message.iTimeOutStandart,1);
            }
            catch(Exception e){Message.showMessage("","Сообщение|не восстановлено",Message.iTimeOutStandart,2);}
        }
        else if(sEntry.toLowerCase().endsWith("txt")){
            //Если текст
            if((int)(new CoreletFileSystem(sEntry)).fileSize()<=256){
                // Only files of at most 256 bytes open; larger files are ignored with no message.
                // The path is kept in the window so that textEdited with id 256 knows where to
                // save.
                win.myEditTextPath=sEntry;
                // The bytes become lines, are joined into one string and have their line breaks
                // converted with flipBreaks(false); saving applies flipBreaks(true) to reverse
                // this.
                TextEditor.startEdit(win, 256,StringConverter.flipBreaks(StringConverter.stringsToString(StringConverter.bytesToStrings((new CoreletFileSystem(sEntry)).read())), false),"Введите текст",0,256,false);
            }
        }
    }
    

    ////////////////////////////////////////////////////////////////////////////
    //////////UIInterface
    ////////////////////////////////////////////////////////////////////////////

    //Включение плагина
    public void start() {
        //Включение плагина
        if(! bIAmStarted){
            // There are three cases. At the root, the stack is cleared and a root window opened.
            // With an empty stack away from the root, the folder is reset to "/". Otherwise the
            // existing windows are restored to the display.
            if(sCurrentFolder.equals("/") || stWindowStack.empty())
                if(sCurrentFolder.equals("/")){
                    //Корень: начинаем с чистого стека
                    stWindowStack.removeAllElements();
                    // getWindow sets the folder and pushes the window before start() shows it.
                    getWindow(sCurrentFolder).start();
                }
                else{
                    //Стек пуст: сбрасываем на корень
                    sCurrentFolder="/";
                    getWindow(sCurrentFolder).start();
                }
            else
                restoreWindows();
            // Set after every branch, so start() does nothing until something clears the flag.
            bIAmStarted=true;
        }
    }

    //Выключение плагина
    public void stop() {
        //Выключение плагина
        if(bIAmStarted)
            PluginLoader.catchStopPlugin(this);
    }

    //Выключение плагина (без вызова catchStopPlugin)
    public void stopWithoutCatch() {
        //Выключение плагина (без вызова catchStopPlugin)
        if(bIAmStarted)
            bIAmStarted=false;
    }

    //Остановлен ли плагин
    public boolean getIsStopped() {
        //Остановлен ли плагин
        return !bIAmStarted;
    }

    //Запущен ли на фоне
    public boolean getIsBackgrounded() {
        //Запущен ли на фоне
        return bIAmBackground;
    }

    //Установка режима Background
    public void setMyBackgroundMode(boolean backgrounded) {
        //Установка режима Background
        bIAmBackground=backgrounded;
    }

    //Уничтожение плагина
    public void destroyPlugin() {
        //Уничтожение плагина
        for(int i=0;i<stWindowStack.size();i++)
            ((manWindow)stWindowStack.elementAt(i)).destroyPlugin();
        // The windows are destroyed first, while the stack is still usable; then every collection
        // and image is nulled, so no other method of this instance can run afterwards.
        vSelected.removeAllElements();
        vSelected=null;
        vFoldersForRefresh.removeAllElements();
        vFoldersForRefresh=null;
        stWindowStack.removeAllElements();
        stWindowStack=null;
        imAnyfile=null;
        imAudio=null;
        imDisk=null;
        imFolder=null;
        imPicture=null;
        imTextfile=null;
        imVideo=null;
        imSelect=null;
        imSMS=null;
    }

    /**
     * The UIInterface hooks from here down have empty bodies; this plugin does its work through
     * its manWindow instances.
     */
    public void launch() {
    }

    public void gainFocus(PrimaryDisplay pd) {
    }

    public void loseFocus(PrimaryDisplay pd) {
    }

    public void destroyed(PrimaryDisplay pd) {
    }

    public void idleStart() {
    }

    public void idleStop(boolean force) {
    }



    ////////////////////////////////////////////////////////////////////////////
    //////////UIListBase
    ////////////////////////////////////////////////////////////////////////////
    
    protected class manWindow extends UIListBase implements TextEditorListener,OptionsListListener{

        //Конструктор
        private manWindow(String sTitle,String sBackText,int iLeftSoftKey,PhoneManager manager,String sFolder){
            //Конструктор
            super(Adjuster.getDecorator(2),ListAdjustments.getAdjustments(0));
            // myFolderPath always ends in "/", for example "/" or "/C/docs/", so adding an item
            // name gives a full path.
            manParent=manager;
            myFolderPath=sFolder;
            setTitle(sTitle);
            setLeftSoftKeyString(sBackText,iLeftSoftKey);
            // The right soft key carries Select, which enters a folder or acts on a file.
            setRightSoftKeyString("Выбрать",manCommand_Select);
            setMenuCommandsTitle("Меню Phone Manager");
        }

        /**
         * Set only while the attribute dialog is open, and hidden and cleared in destroyExtend.
         */
        private OptionsList myOptionsList;
        /**
         * Remembers which confirmed operation is pending: 0 copy, 1 cut, 2 single delete, 3 delete
         * checked. It is passed on to FunctionsLib.
         */
        private int iCurrentFunction;
        /**
         * myEditTextPath names the text file opened for editing and is set to "" after it is
         * saved.
         */
        private String myFolderPath,myEditTextPath;
        private PhoneManager manParent;
        
        
        ///////////////////////////////////////////////
        /////////////////////////////////////////////// События UIListBase
        ///////////////////////////////////////////////

        public void onCommand(int iCommand) {
            //Перехват понимания ком
            if(iCommand==manCommand_Exit){
                //Выйти из всего
                stopWithoutCatch();
                manParent.stop();
            }
            else if(iCommand==manCommand_Back){
                //Вернуться назад
                sCurrentFolder=myFolderPath.substring(0,myFolderPath.lastIndexOf('/'));
                // The parent is two cuts away: "/C/a/b/" first gives "/C/a/b", then "/C/a" plus
                // "/" gives "/C/a/".
                sCurrentFolder=sCurrentFolder.substring(0,sCurrentFolder.lastIndexOf('/'))+"/";
                // Clears the started flag, so a later start() restores the remaining stack instead
                // of being skipped.
                stopWithoutCatch();
                // Pops only if this window is on top, then afterClose reloads or rescans the
                // window now exposed.
                manParent.popWindow(this);
                manParent.afterClose();
            }
            else if(iCommand==manCommand_Select){
                //Зайти (нажатие на клавишу RSK или на центральную)
                if(getString().length()>0){
                    // Items ending in "/" are folders, because prepareWindow appends the slash;
                    // any other item is a file.
                    if(getString().endsWith("/")){
                        //Зайти в папку
                        manParent.getWindow(myFolderPath+getString()).start();
                    }
                    else{
                        //Обработать выбор файла
                        manParent.choice(myFolderPath+getString(),this);
                    }
                }
            }
            else if(iCommand==manCommand_Check){
                //Отметить/снять метку
                if(getString().length()>0){
                    // Passes the row index and display name so only that row is redrawn;
                    // formatCommands then shows or hides the bulk menu items.
                    manParent.checkUnheck(myFolderPath+getString(), this,getCurrentItemIdx(),getString());
                    formatCommands();
                }
            }
            else if(iCommand==manCommand_Uncheckall){
                //Снять все отметки
                if(manParent.isCheckEmpty())
                    return;
                manParent.unCheckAll();
                scanSelectChanges();
            }
            else if(iCommand==manCommand_Copy){
                //Копировать и вставить
                if(manParent.isCheckEmpty())
                    return;
                // The answer arrives later as a separate manCommand_Yes or manCommand_Not command
                // through the yn ids, so the pending operation is stored first.
                iCurrentFunction=0;
                int[] yn={manCommand_Yes,manCommand_Not};
                Message.showMessage(this,"Подтверждение","Копировать и вставить|отмеченное?","Да|Нет",yn,Message.iTimeOutForever,28);
            }
            else if(iCommand==manCommand_Cut){
                //Вырезать и вставить
                if(manParent.isCheckEmpty())
                    return;
                iCurrentFunction=1;
                int[] yn={manCommand_Yes,manCommand_Not};
                Message.showMessage(this,"Подтверждение","Вырезать и вставить|отмеченное?","Да|Нет",yn,Message.iTimeOutForever,28);
            }
            else if(iCommand==manCommand_Delete){
                //Удалить отдельно
                if(manParent.isChecked(myFolderPath+getString()))
                    Message.showMessage("Ошибка","Нельзя изменить|отмеченный файл",Message.iTimeOutStandart,2);
                else{
                    // Checked entries cannot be deleted singly; a single delete is only offered
                    // for an unchecked item.
                    iCurrentFunction=2;
                    int[] yn={manCommand_Yes,manCommand_Not};
                    Message.showMessage(this,"Подтверждение",getString()+"|Удалить выделенное?","Да|Нет",yn,Message.iTimeOutForever,12);
                }
            }
            else if(iCommand==manCommand_DeleteChecked){
                //Удалить отмеченное
                if(manParent.isCheckEmpty())
                    return;
                iCurrentFunction=3;
                int[] yn={manCommand_Yes,manCommand_Not};
                Message.showMessage(this,"Подтверждение","Удалить отмеченное?","Да|Нет",yn,Message.iTimeOutForever,12);
            }
            else if(iCommand==manCommand_Yes){
                //Да оператору
                appendFolderForRefresh(myFolderPath);
                // The folder was queued just above, so a later refresh rebuilds the listing. Bulk
                // operations receive the shared vSelected and no single path; a single delete
                // receives the full item path and a null list.
                if(iCurrentFunction==0 || iCurrentFunction==1 || iCurrentFunction==3)
                    //Operations
                    new FunctionsLib(myFolderPath,null, manParent.vSelected,iCurrentFunction,this).start();
                else if (iCurrentFunction==2)
                    //single delete
                    new FunctionsLib(myFolderPath,myFolderPath+getString(),null,iCurrentFunction,this).start();
            }
            else if(iCommand==manCommand_Not)
                //Нет оператору
                Message.hideMessage();
            else if(iCommand==manCommand_MakeDir)
                //Создать папку
                TextEditor.startEdit(this, 10,"","Введите имя",0,256,false);
            else if(iCommand==manCommand_CreateTXT)
                //Создать текст
                TextEditor.startEdit(this, 12,"Новый текст","Введите имя",0,256,false);
            else if(iCommand==manCommand_Rename){
                //Переименовать
                if(manParent.isChecked(myFolderPath+getString()))
                    Message.showMessage("Ошибка","Нельзя изменить|отмеченный файл",Message.iTimeOutStandart,2);
                else
                    TextEditor.startEdit(this, 11,getString(),"Введите имя",0,256,false);
            }
            else if(iCommand==manCommand_DiskInfo){
                //Информация о диске
                String sInfo="";
                // Sizes above 1000 are shown divided by 1000 with integer division, so 123456
                // shows as "123 кб" and 800 as "800 б". At the root, myFolderPath is "/", and the
                // highlighted disk name completes the path.
                long lSize=((new CoreletFileSystem(myFolderPath+getString())).totalSize());
                if(lSize>1000){
                    lSize=lSize/1000;
                    sInfo+="Размер: "+lSize+" кб";
                }
                else sInfo+="Размер: "+lSize+" б";
                sInfo+="|";
                lSize=((new CoreletFileSystem(myFolderPath+getString())).usedSize());
                if(lSize>1000){
                    lSize=lSize/1000;
                    sInfo+="Использ: "+lSize+" кб";
                }
                else sInfo+="Использ: "+lSize+" б";
                sInfo+="|";
                // Free space is recomputed as total minus used, with two more file-system objects.
                lSize=((new CoreletFileSystem(myFolderPath+getString())).totalSize())-((new CoreletFileSystem(myFolderPath+getString())).usedSize());
                if(lSize>1000){
                    lSize=lSize/1000;
                    sInfo+="Свобод: "+lSize+" кб";
                }
                else sInfo+="Свобод: "+lSize+" б";
                Message.showMessage("Информация",sInfo,Message.iTimeOutStandart,28);
            }
            else if(iCommand==manCommand_FileInfo){
                //Инфа о папке/файле
                if(manParent.isChecked(myFolderPath+getString()))
                    Message.showMessage("Ошибка","Нельзя изменить|отмеченный файл",Message.iTimeOutStandart,2);
                else{
                    //Получение атрибутов
                    CoreletFileSystem cls=new CoreletFileSystem(myFolderPath+getString());
                    // The array order (system, hidden, writable) matches the label order and the
                    // selected[] indexes read in optionSelected.
                    boolean[] attr={cls.isSystem(),cls.isHidden(),cls.canWrite()};
                    cls=null;
                    //Показ списка...
                    myOptionsList=OptionsList.getOptionsList(this, "Системный|Скрытый|Записываемый", attr, "Атрибуты");
                    myOptionsList.show();
                }
            }
            else if(iCommand==manCommand_About)
                //О программе
                Message.showMessage("О программе","Файл-менаджер|DorlaTo|© Sample Dev, 2008",Message.iTimeOutStandart,28);
            else
                //Остальные команды обрабатывает базовый класс
                super.onCommand(iCommand);
        }
        
        /**
         * Key codes 48 to 56 are the MIDP digit keys 0 to 8, and they work only below the root; -8
         * exits at the root and goes back elsewhere.
         */
        public void onKeyShortPress(int iKeyCode) {
            //Событие коротких нажатий клавиши
            if(iKeyCode==48 && !myFolderPath.equals("/"))
                //Отметить / снять отметку
                onCommand(manCommand_Check);
            else if(iKeyCode==49 && !myFolderPath.equals("/"))
                //Копировать
                onCommand(manCommand_Copy);
            else if(iKeyCode==50 && !myFolderPath.equals("/"))
                //Вырезать
                onCommand(manCommand_Cut);
            else if(iKeyCode==51 && !myFolderPath.equals("/"))
                //Удалить отмеченное
                onCommand(manCommand_DeleteChecked);
            else if(iKeyCode==52 && !myFolderPath.equals("/"))
                //Создать папку
                onCommand(manCommand_MakeDir);
            else if(iKeyCode==53 && !myFolderPath.equals("/"))
                //Переименовать
                onCommand(manCommand_Rename);
            else if(iKeyCode==54 && !myFolderPath.equals("/"))
                //Удалить
                onCommand(manCommand_Delete);
            else if(iKeyCode==55 && !myFolderPath.equals("/"))
                //Инфа о папке/файле
                onCommand(manCommand_FileInfo);
            else if(iKeyCode==56 && !myFolderPath.equals("/"))
                //Создать файл
                onCommand(manCommand_CreateTXT);
            else if(iKeyCode==-8)
                //Выход из корня или шаг назад
                if(myFolderPath.equals("/"))
                    onCommand(manCommand_Exit);
                else
                    onCommand(manCommand_Back);
            else super.onKeyShortPress(iKeyCode);
        }

        /**
         * A long press of -8 below the root deletes the checked entries if any exist, otherwise
         * the highlighted item; both paths still ask for confirmation.
         */
        public void onKeyLongPress(int iKeyCode) {
            //Событие длинных нажатий клавиши
            if(iKeyCode==-8 && !myFolderPath.equals("/"))
                if(manParent.isCheckEmpty())
                    onCommand(manCommand_Delete);
                else
                    onCommand(manCommand_DeleteChecked);
        }

        
        //Убираем все пункты меню
        private void removeAllCommands(){
            //Убираем все пункты меню
            removeCommand(manCommand_Check);
            // Removes every command formatCommands can add, plus DiskInfo, so repeated calls never
            // duplicate menu items.
            removeCommand(manCommand_Rename);
            removeCommand(manCommand_Delete);
            removeCommand(manCommand_Uncheckall);
            removeCommand(manCommand_Copy);
            removeCommand(manCommand_Cut);
            removeCommand(manCommand_DeleteChecked);
            removeCommand(manCommand_MakeDir);
            removeCommand(manCommand_FileInfo);
            removeCommand(manCommand_About);
            removeCommand(manCommand_DiskInfo);
            removeCommand(manCommand_CreateTXT);
        }

        //Назначаем пункты меню
        private void formatCommands(){
            //Назначаем пункты меню
            removeAllCommands();
            addMenuCommand("Отметить / Снять метку", manCommand_Check,0);
            // The four bulk commands appear only while something is checked.
            if(!manParent.isCheckEmpty()){
                addMenuCommand("Снять все отметки", manCommand_Uncheckall, 1);
                addMenuCommand("Копировать и вставить", manCommand_Copy, 2);
                addMenuCommand("Вырезать и вставить", manCommand_Cut, 3);
                addMenuCommand("Удалить отмеченное", manCommand_DeleteChecked, 4);
            }
            addMenuCommand("Создать папку", manCommand_MakeDir,5);
            addMenuCommand("Создать текст", manCommand_CreateTXT,6);
            addMenuCommand("Переименовать", manCommand_Rename,7);
            addMenuCommand("Удалить", manCommand_Delete,8);
            addMenuCommand("Атрибуты", manCommand_FileInfo,9);
            addMenuCommand("О программе", manCommand_About,10);
        }

        //Сканирует отметки и пр.
        private void scanSelectChanges(){
            //Сканирует отметки и пр.
            if(!myFolderPath.equals("/")){     
                // The checked test uses the full path, but the icon is looked up from the display
                // name, which works because only the suffix matters and folder names keep their
                // slash.
                for(int i=0;i<((ListElements) getList().getItemsData()).size();i++){
                    if(manParent.isChecked(myFolderPath+getString(i)))
                        replaceWithIcon(i, getString(i), manParent.getSelectedEntryIcon(getString(i)));
                    else
                        replaceWithIcon(i, getString(i), manParent.getEntryIcon(getString(i)));
                }
                // Refreshes the menu, because the check-all state may have changed.
                formatCommands();
            }
        }

        //Рефрешит окно
        public void refreshWindow(){
            //Рефрешит окно
            manParent.afterCloseFin(this);
        }

        
        //Окно стартует
        public void launch() {
            //Окно стартует
            if(!myFolderPath.equals("/"))
                formatCommands();
            else{
                // Root windows get only disk information and About, with no file commands.
                addMenuCommand("Информация о диске", manCommand_DiskInfo,0);
                addMenuCommand("О программе", manCommand_About,2);
            }
        }

        //Уничтожается
        public void destroyExtend() {
            //Уничтожается
            if(myOptionsList!=null){
                // An attribute dialog still open when the window is destroyed is hidden and
                // released.
                myOptionsList.hide();
                myOptionsList=null;
            }
        }
        
        //Возвращает мой путь
        private String getMyPath(){
            //Возвращает мой путь
            return myFolderPath;
        }
        
        //Добавляет папку для обновления
        public void appendFolderForRefresh(String sFolder){
            //Добавляет папку для обновления
            if(sFolder.endsWith("/"))
                manParent.appendFolder(sFolder);
            else{
                // For a file path, its parent folder is queued: "/C/a/x.txt" becomes "/C/a/".
                sFolder=sFolder.substring(0,sFolder.lastIndexOf('/'))+"/";
                manParent.appendFolder(sFolder);
            }
        }


        ///////////////////////////////////////////////////////////
        /////////события редактора текста и списков состояния
        ///////////////////////////////////////////////////////////


        //событие листа выбора действия с файлом
        public void optionSelected(OptionsList list, int optionId) {
            //событие листа выбора действия с файлом
            if(list.equals(myOptionsList)){
                // Closing the dialog without changes writes nothing.
                if(! list.isOptionsChanged()){
                    //Если закрыл, но ничего не поменял
                }
                else{
                    //Собсна сохранение выбранных параметров
                    boolean[] selected=list.getMyOptionsSelected();
                    // Applies to the highlighted entry, the same one whose attributes were read.
                    // System is cleared first, hidden and writable are then written, and system is
                    // set last.
                    CoreletFileSystem cls=new CoreletFileSystem(myFolderPath+getString());
                    //Вначале переводим системность в ложь
                    cls.setSystem(false);
                    //Включаем скрытость, если надо
                    cls.setHidden(selected[1]);
                    //Включаем запись, если надо
                    cls.setWritable(selected[2]);
                    //Теперь включем системность, если надо
                    cls.setSystem(selected[0]);
                    //Зануляем класс
                    cls=null;
                    //Оповещаем, что всё ок
                    Message.showMessage("","Атрибуты применены",Message.iTimeOutStandart,1);
                    // The folder was not queued, so the refresh only rescans marks and the menu
                    // unless another operation queued it.
                    refreshWindow();
                }
            }
            else
                super.optionSelected(list, optionId);
        }

        //Редактирование текста
        public void textEdited(String text,int id) {
            //Редактирование текста
            if(id==10){
                //Создание папки
                if(!text.endsWith("/"))
                    text+="/";
                (new CoreletFileSystem(myFolderPath+text)).mkdir();
                // Queuing before refreshWindow makes afterCloseFin rebuild the whole listing, so
                // the new folder appears.
                appendFolderForRefresh(myFolderPath);
                refreshWindow();
            }
            else if(id==11){
                //Смена имени
                if(text.endsWith("/"))
                    text=text.substring(0, text.length()-1);
                (new CoreletFileSystem(myFolderPath+getString())).rename(text);
                // The rename target is the highlighted item, and the new name has any trailing
                // slash stripped.
                appendFolderForRefresh(myFolderPath);
                refreshWindow();
            }
            else if(id==256){
                //Редактирование текста выбранного ранее
                if(text.equals("") || text.equals(" "))
                    text="Новый текст";
                // The text is converted with utf2Ascii and has its breaks flipped before saving.
                // The path is then cleared, so a second save without reopening shows the error
                // message.
                if(!myEditTextPath.equals("")){
                    (new CoreletFileSystem(myEditTextPath)).write(StringConverter.flipBreaks(StringConverter.utf2Ascii(text), true).getBytes());
                    myEditTextPath="";
                }
                else
                    Message.showMessage("Ошибка","Неправильный путь|к файлу текста",Message.iTimeOutStandart,2);
            }
            else if(id==12){
                //Создаём файл
                //Настраиваем оба имени (текущее и итоговое) ++ отрезаем расширение (); vars
                if(text.equals("") || text.equals(" "))
                    text="Новый текст";
                else if(text.lastIndexOf('.')>=0)
                    text=text.substring(0,text.lastIndexOf('.'));
                // Example: "notes.md" becomes "notes", then "notes 0.txt", "notes 1.txt" and so on
                // are tried until a free name is found. An empty or single-space name uses the
                // default title. The file gets fixed default content, not the typed name.
                String textNew=text+" 0.txt";
                int i=1;
                //Ищем, пока такое имя есть
                while((new CoreletFileSystem(myFolderPath+textNew)).exists()){
                    textNew=text+" "+i+".txt";
                    i++;
                }
                //Запись
                (new CoreletFileSystem(myFolderPath+textNew)).write(StringConverter.flipBreaks(StringConverter.utf2Ascii("Новый текст"), true).getBytes());
                // Queuing the current folder makes the following refresh rebuild the listing, so
                // the new file appears in sorted order.
                appendFolderForRefresh(myFolderPath);
                refreshWindow();
            }
        }
    }
}
