/*
 * Runs one file-manager operation on its own thread, chosen by iCopyType: 0 copies the selection
 * into sTotalPath, 1 moves it, 2 deletes sEntryPath and 3 deletes the selection. run shows a
 * waiting message, pauses, does the work through CoreletFileSystem and the JSR-75 FileConnection
 * API, shows a result and asks the window to refresh. A path ending in "/" is treated as a folder
 * everywhere: folders are copied by the recursive createFAF and removed by clearFolders, and files
 * are copied by copyFile with a 25600-byte buffer. Moves and deletes hand changed paths to the
 * window through appendFolderForRefresh.
 */
package Plugins.PhoneManager;

import Modules.CoreletFileSystem;
import Modules.Message.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FunctionsLib extends Thread {
    
    /**
     * Destination folder, joined directly to copied names with no separator added; "/" itself is
     * refused by run.
     */
    private String sTotalPath;
    /**
     * Single file or folder path removed when iCopyType is 2.
     */
    private String sEntryPath;
    /**
     * Paths picked by the user, shared with the caller and emptied by copy, move and selection
     * delete.
     */
    private Vector vSelected;
    private int iCopyType;
    
    /**
     * Window told which paths changed and refreshed after each operation.
     */
    private PhoneManager.manWindow myWindow;

    public FunctionsLib(
            String sTotalPath,
            String sEntryPath,
            Vector vSelected,
            int iCopyType,
            PhoneManager.manWindow myWindow) {
        this.sTotalPath = sTotalPath;
        this.sEntryPath = sEntryPath;
        this.vSelected = vSelected;
        this.iCopyType = iCopyType;
        this.myWindow = myWindow;
    }

    public void run() {
        // The root cannot take files or folders, so the operation stops with an error message
        // before anything is touched, and the window is not refreshed.
        if (sTotalPath.equals("/")) {
            Message.showMessage("Ошибка", "Здесь невозможно|разместить папки|и файлы", Message.iTimeOutStandart, 2);
            return;
        }
        // Each branch shows a waiting message, does its work, reports and refreshes; a type
        // outside 0 to 3 does none of this.
        if (iCopyType == 0) {
            Message.showMessage("Подождите", "Идет копирование|и вставка файлов", Message.iTimeOutForever, 3);
            try {
                // The waiting message stays up for 1500 ms before work starts; an interrupted
                // sleep is ignored.
                Thread.sleep(1500);
            } catch (Exception e) {
            };
            if (copySelectedFiles()) {
                Message.showMessage("", "Копирование и|вставка файлов| завершена", Message.iTimeOutStandart, 1);
            } else {
                Message.showMessage("Ошибка", "Не все файлы|скопированы", Message.iTimeOutStandart, 2);
            }
            myWindow.refreshWindow();
        } else if (iCopyType == 1) {
            Message.showMessage("Подождите", "Идет вырезание|и вставка файлов", Message.iTimeOutForever, 3);
            try {
                Thread.sleep(1500);
            } catch (Exception e) {
            };
            if (moveSelectedFiles()) {
                Message.showMessage("", "Вырезание и|вставка файлов| завершена", Message.iTimeOutStandart, 1);
            } else {
                Message.showMessage("Ошибка", "Не все файлы|перемещены", Message.iTimeOutStandart, 2);
            }
            myWindow.refreshWindow();
        } else if (iCopyType == 2) {
            Message.showMessage("Подождите", "Идет удаление", Message.iTimeOutForever, 3);
            try {
                Thread.sleep(1500);
            } catch (Exception e) {
            };
            // The delete methods return nothing, so completion is reported whatever they managed
            // to remove.
            deleteFileOrFolder();
            Message.showMessage("", "Удаление|завершено", Message.iTimeOutStandart, 1);
            myWindow.refreshWindow();
        } else if (iCopyType == 3) {
            Message.showMessage("Подождите", "Идет удаление", Message.iTimeOutForever, 3);
            try {
                Thread.sleep(1500);
            } catch (Exception e) {
            };
            deleteSelected();
            Message.showMessage("", "Удаление|завершено", Message.iTimeOutStandart, 1);
            myWindow.refreshWindow();
        }
    }

    /**
     * Folders are the paths ending in "/". The selection is cleared afterwards whatever each copy
     * returned; false means some file was not copied.
     */
    public boolean copySelectedFiles() {
        boolean bSuccess = true;
        if (vSelected != null && vSelected.size() > 0) {
            //считываем все отмеченные сущности и распределяем их по категориям
            for (int i = 0; i < vSelected.size(); i++) {
                //если папка
                if (((String) vSelected.elementAt(i)).endsWith("/")) {
                    // Folder name from a path ending in "/": "/e0/a/b/" becomes "/e0/a/b" and then
                    // "b/".
                    String sColdFile = ((String) vSelected.elementAt(i)).substring(0,
                            ((String) vSelected.elementAt(i)).lastIndexOf('/'));
                    String sFolderName = sColdFile.substring(sColdFile.lastIndexOf('/') + 1) + "/";
                    //скидываем только если это не одно и тоже и Корневая папка не является соседней копируемой.
                    if (!((String) vSelected.elementAt(i)).equals(sTotalPath + sFolderName)) {
                        // A folder is not pasted into its own subtree: selecting "/e0/a/" with
                        // sTotalPath "/e0/a/x/" gives the target "/e0/a/x/a/", which starts with
                        // "/e0/a/", so it is skipped and success is unchanged.
                        if (!(sTotalPath + sFolderName).startsWith((String) vSelected.elementAt(i))) {
                            bSuccess &= createFAF((String) vSelected.elementAt(i), sTotalPath + sFolderName, false);
                        }
                    }
                } else {
                    //если файл - просто копируем
                    CoreletFileSystem cfs = new CoreletFileSystem((String) vSelected.elementAt(i));
                    String filename = ((String) vSelected.elementAt(i)).substring(
                            ((String) vSelected.elementAt(i)).lastIndexOf('/') + 1);
                    if (cfs.exists()) {
                        // A selected file that no longer exists is skipped without lowering the
                        // result; an existing target file is replaced by copyFile.
                        bSuccess &= copyFile((String) vSelected.elementAt(i), sTotalPath + filename, 25600);
                    }
                    cfs = null;
                }
            }
            vSelected.removeAllElements();
        }
        return bSuccess;
    }

    public boolean moveSelectedFiles() {
        boolean bSuccess = true;
        if (vSelected != null && vSelected.size() > 0) {
            //считываем все отмеченные сущности и распределяем их по категориям
            for (int i = 0; i < vSelected.size(); i++) {
                //если папка
                if (((String) vSelected.elementAt(i)).endsWith("/")) {
                    String sColdFile = ((String) vSelected.elementAt(i)).substring(0,
                            ((String) vSelected.elementAt(i)).lastIndexOf('/'));
                    String sFolderName = sColdFile.substring(sColdFile.lastIndexOf('/') + 1) + "/";
                    //скидываем только если это не одно и тоже и Корневая папка не является соседней копируемой.
                    if (!((String) vSelected.elementAt(i)).equals(sTotalPath + sFolderName)) {
                        if (!(sTotalPath + sFolderName).startsWith((String) vSelected.elementAt(i))) {
                            // Only after a full copy clearFolders removes the source folder.
                            if (createFAF((String) vSelected.elementAt(i), sTotalPath + sFolderName, true)) {
                                clearFolders((String) vSelected.elementAt(i), 0);
                            } else {
                                // A partial folder copy keeps the source and marks the move as
                                // failed; files already copied stay in the destination.
                                bSuccess = false;
                            }
                        }
                    }
                } else {
                    //если файл - копируем и удаляем исходный
                    myWindow.appendFolderForRefresh((String) vSelected.elementAt(i));
                    CoreletFileSystem cfs = new CoreletFileSystem((String) vSelected.elementAt(i));
                    String filename = ((String) vSelected.elementAt(i)).substring(
                            ((String) vSelected.elementAt(i)).lastIndexOf('/') + 1);
                    if (cfs.exists()) {
                        if (copyFile((String) vSelected.elementAt(i), sTotalPath + filename, 25600)) {
                            // The source file is deleted only after copyFile succeeds.
                            cfs.delete();
                        } else {
                            bSuccess = false;
                        }
                    }
                    cfs = null;
                }
            }
            vSelected.removeAllElements();
        }
        return bSuccess;
    }

    /**
     * Does nothing unless destPath ends with "/". Listed items may be bare names or full paths.
     * Only the last segment is kept and joined to srcPath and destPath. Returns false if some file
     * was not copied.
     */
    public boolean createFAF(String srcPath, String destPath, boolean bDelete) {
        boolean bSuccess = true;
        if (destPath.endsWith("/")) {
            // The destination folder is made first, so an empty source folder still yields an
            // empty copy.
            CoreletFileSystem fsDest = new CoreletFileSystem(destPath);
            if (!fsDest.exists()) {
                fsDest.mkdir();
            }
            fsDest = null;

            String[] aFolders = new CoreletFileSystem(srcPath).list();
            for (int i = 0; i < aFolders.length; i++) {
                if (aFolders[i].endsWith("/")) {
                    // Turns a listed folder such as "/e0/a/sub/" or "sub/" into "sub/", and a file
                    // "/e0/a/f.txt" into "f.txt", before joining it to both paths.
                    String folderName = aFolders[i].substring(0, aFolders[i].lastIndexOf('/'));
                    folderName = folderName.substring(folderName.lastIndexOf('/') + 1) + "/";
                    //rec
                    bSuccess &= createFAF(srcPath + folderName, destPath + folderName, bDelete);
                } else {
                    //if file
                    String fileName = aFolders[i].substring(aFolders[i].lastIndexOf('/') + 1);
                    CoreletFileSystem fsCold = new CoreletFileSystem(srcPath + fileName);
                    if (fsCold.exists()) {
                        bSuccess &= copyFile(srcPath + fileName, destPath + fileName, 25600);
                    }
                    fsCold = null;
                }
            }
        }
        return bSuccess;
    }

    public boolean copyFile(String srcFile, String destFile, int iBufferSize) {

        // Copying a file onto itself would delete the source when the destination is recreated, so
        // identical paths are refused.
        if (srcFile.equals(destFile)) {
            return false;
        }
        FileConnection fcSrc = null, fcDest = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        byte[] mainBuffer = null;

        int iRead = 0;
        int iLen = 0;

        boolean bSuccess = false;

        try {
            fcSrc = (FileConnection) Connector.open("file://" + srcFile, Connector.READ);
            dis = fcSrc.openDataInputStream();

            fcDest = (FileConnection) Connector.open("file://" + destFile, Connector.READ_WRITE);
            // Any existing destination is deleted and recreated, so the copy replaces it instead
            // of writing over its start.
            if (fcDest.exists()) {
                fcDest.delete();
            }
            fcDest.create();
            dos = fcDest.openDataOutputStream();
            // A fresh buffer is allocated each round. For a 30000-byte file: the first read fills
            // 25600 bytes and iLen becomes 25600; the second returns 4400, so the reopened stream
            // skips 25600, rereads 4400 into a 4400-byte buffer and iLen becomes 30000; the third
            // read ends the loop.
            do {
                mainBuffer = new byte[iBufferSize];
                iRead = dis.read(mainBuffer, 0, mainBuffer.length);
                if (iRead > 0) {
                    //при неполном чтении заново открываем поток и перечитываем блок с текущего смещения
                    if (iRead < mainBuffer.length) {
                        dis.close();
                        dis = fcSrc.openDataInputStream();
                        dis.skip(iLen);
                        mainBuffer = new byte[iRead];
                        iRead = dis.read(mainBuffer, 0, mainBuffer.length);
                        if (iRead > 0) {
                            dos.write(mainBuffer, 0, iRead);
                            dos.flush();
                        }
                    } else {
                        dos.write(mainBuffer, 0, mainBuffer.length);
                        dos.flush();
                    }
                    iLen = iLen + iRead;
                }
                mainBuffer = null;
            } while (iRead > 0);
            // Reached only when the loop ends without an exception; any failure leaves false and
            // may leave a partial destination file.
            bSuccess = true;
        } catch (Exception e) {
        } finally {
            try {
                // Streams and connections are closed whether the copy succeeded or not, with close
                // errors ignored.
                if (dis != null) dis.close();
                dis = null;
                if (fcSrc != null) fcSrc.close();
                fcSrc = null;
                if (dos != null) dos.close();
                dos = null;
                if (fcDest != null) fcDest.close();
                fcDest = null;
            } catch (Exception e) {
            }
        }
        return bSuccess;

    }

    public void clearFolders(String sFolderPath, int iCount) {
        // Deletes a folder tree. iCount tracks nesting: each subfolder call raises the counter
        // first, and after a folder is emptied and deleted its parent is visited with the counter
        // lowered by one. A parent visited with a count of zero or more is listed and cleared
        // further; once the count is below zero, the parent is only recorded for refresh.
        CoreletFileSystem cfs = new CoreletFileSystem(sFolderPath);
        if (!cfs.exists()) {
            cfs = null;
            return;
        }
        if (iCount >= 0) {
            //удаляем папки
            String[] aFolders = cfs.list();
            if (aFolders != null && aFolders.length > 0) {
                for (int i = 0; i < aFolders.length; i++) {
                    if (aFolders[i].endsWith("/")) {
                        // Listed entries are used directly as paths here.
                        clearFolders(aFolders[i], ++iCount);
                    } else {
                        //удаляем файлы из корневой папки
                        CoreletFileSystem cfile = new CoreletFileSystem(aFolders[i]);
                        cfile.delete();
                        cfile = null;
                    }
                }
                // The nested calls can remove this folder themselves while clearing upward, so its
                // existence is checked again before it is relisted.
                if (!cfs.exists()) {
                    cfs = null;
                    return;
                }
                aFolders = cfs.list();
            }
            //удаляем корневую папку
            if (aFolders != null && aFolders.length <= 0) {
                if (cfs.exists()) {
                    cfs.delete();
                }

                // Parent path: "/e0/a/b/" gives "/e0/a/b", then "/e0/a" plus "/", so "/e0/a/". For
                // a top-level call with 0 on an empty "/e0/a/b/", the folder is deleted and
                // "/e0/a/" is visited with -1, which only records it for refresh.
                String sTotalPath = sFolderPath.substring(0, sFolderPath.lastIndexOf('/'));
                sTotalPath = sTotalPath.substring(0, sTotalPath.lastIndexOf('/')) + "/";

                iCount--;
                clearFolders(sTotalPath, iCount);
            }
            cfs = null;
        } else {
            //если iCount < 0 то добавляем путь для обновления окна
            myWindow.appendFolderForRefresh(sFolderPath);
        }
    }

    public void deleteFileOrFolder() {
        //папка
        if (sEntryPath.endsWith("/")) {
            // A folder is cleared recursively, and its parent is recorded for refresh once the
            // folder is gone.
            clearFolders(sEntryPath, 0);
        } else {
            //файл
            myWindow.appendFolderForRefresh(sEntryPath);
            CoreletFileSystem cfs = new CoreletFileSystem(sEntryPath);
            if (cfs.exists()) {
                cfs.delete();
            }
            cfs = null;
        }
    }

    private void deleteSelected() {
        // Works like deleteFileOrFolder for each selected path, except that files are deleted
        // without an existence check; the selection is emptied afterwards.
        if (vSelected != null && vSelected.size() > 0) {
            //считываем все отмеченные сущности и распределяем их по категориям
            for (int i = 0; i < vSelected.size(); i++) {
                if (((String) vSelected.elementAt(i)).endsWith("/")) {
                    clearFolders((String) vSelected.elementAt(i), 0);
                } else {
                    myWindow.appendFolderForRefresh((String) vSelected.elementAt(i));
                    CoreletFileSystem cfile = new CoreletFileSystem((String) vSelected.elementAt(i));
                    cfile.delete();
                    cfile = null;
                }
            }
            vSelected.removeAllElements();
        }

    }
}
