package Modules;

import com.motorola.synerj.svc.auf.FileSystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class CoreletFileSystem {

    private String path;
    /**
     * Non-null only between a successful open() and the following close(); every instance method
     * reopens it rather than reusing an earlier connection.
     */
    private FileConnection connection;

    public CoreletFileSystem(String filePath)
    {
        path = filePath;
    }

    /**
     * The null assignment comes after close(), so if close() throws, the field keeps its old
     * reference and the error is only printed.
     */
    private void close()
    {
        try
        {
            connection.close();
            connection = null;
        }
        catch(Exception error)
        {
            System.out.println(error.getMessage());
        }
    }

    /**
     * Returns false and leaves connection null on any failure. Callers that ignore the return
     * value test connection for null instead. Opening a path that does not exist yet is allowed by
     * the file API, which is why create(), write() and mkdir() open first and check exists()
     * afterwards.
     */
    private boolean open(int mode)
    {
        boolean result = false;

        try
        {
            connection = (FileConnection)Connector.open("file://" + path, mode);
            result = true;
        }
        catch(Exception error)
        {
            System.out.println(error.getMessage());
            connection = null;
            result = false;
        }

        return result;
    }

    /**
     * Replaces any existing file with an empty one by deleting and recreating it. result is set
     * whenever no exception is thrown, including when open() left connection null and nothing was
     * created.
     */
    public boolean create()
    {
        boolean result = false;

        open(Connector.READ_WRITE);

        try
        {
            if (connection != null)
            {
                if (connection.exists())
                {
                    connection.delete();
                }
                connection.create();
                close();
            }

            result = true;
        }
        catch(Exception error)
        {
            System.out.println(error.getMessage());
        }

        return result;
    }

    /**
     * Lists every entry under path, with hidden entries included because the second argument is
     * true. Each name is prefixed with path; for example, path "/e/a/" with entries "x.txt" and
     * "sub/" gives {"/e/a/x.txt", "/e/a/sub/"}. Folder entries keep the trailing '/' that the
     * static helpers test for. Returns null only when open() fails; an error during enumeration
     * still returns the names gathered before it.
     */
    public String[] list()
    {
        open(Connector.READ);

        String[] result = null;

        if (connection != null)
        {
            Enumeration temp;
            Vector vector = new Vector();
            int i;

            try
            {
                temp = connection.list("*", true);

                while((temp.hasMoreElements()))
                {
                    vector.addElement(temp.nextElement());
                }
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            // Closed before the array is built, so the connection is released even when the
            // enumeration threw.
            close();

            result = new String[vector.size()];
            for (i=0; i<vector.size(); i++)
            {
                result[i] = path + vector.elementAt(i);
            }

            vector = null;
        }

        return result;
    }

    /**
     * Reads the registry's roots without opening any connection, so it needs no instance. Each
     * element is cast to String.
     */
    public static String[] listRoots()
    {
        String[] result = null;
        Enumeration temp;
        Vector vector = new Vector();
        int i;

        temp = FileSystemRegistry.listRoots();

        while((temp.hasMoreElements()))
        {
            vector.addElement(temp.nextElement());
        }

        result = new String[vector.size()];
        for (i=0; i<vector.size(); i++)
        {
            result[i] = (String)vector.elementAt(i);
        }

        vector = null;

        return result;
    }

    /**
     * Returns false both when the path cannot be opened and when it does not exist.
     */
    public boolean exists()
    {
        if (!open(Connector.READ))
            return false;

        boolean result = false;

        if (connection != null)
        {
            result = connection.exists();
            close();
        }

        return result;
    }

    /**
     * Reads the whole file into one array sized by fileSize(), which is a long narrowed to int. If
     * the single read() call returns fewer bytes than that size, the result is null rather than
     * partial data. On an exception, closeInputStream releases the stream and the connection if
     * the stream was opened; otherwise only the connection is closed.
     */
    public byte[] read()
    {
        if (!open(Connector.READ))
        {
            return null;
        }

        byte[] result = null;
        InputStream inputStream = null;
        
        try
        {
            long size;

            size = connection.fileSize();
            result = new byte[(int)size];

            inputStream = connection.openDataInputStream();
            if (size != inputStream.read(result))
            {
                result = null;
            }
            inputStream.close();
            inputStream = null;

            close();
        }
        catch(Exception error)
        {
            System.out.println(error.getMessage());
            result = null;
            if (inputStream != null)
            {
                closeInputStream(inputStream);
            }
            else
            {
                close();
            }
        }

        return result;
    }

    /**
     * Deletes and recreates the file, then writes data in one call. Returns true only when every
     * step finished. A failed open() surfaces as an exception at connection.exists(), which the
     * catch turns into false.
     */
    public boolean write(byte[] data)
    {
        boolean result = false;
        DataOutputStream outputStream = null;

        try
        {
            open(Connector.READ_WRITE);

            if (connection.exists())
            {
                connection.delete();
            }
            connection.create();

            outputStream = connection.openDataOutputStream();
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            outputStream.close();

            close();

            result = true;
        }
        catch(Exception error)
        {
            System.out.println(error.getMessage());
            // closeOutputStream closes both the stream and the connection, so only one of the two
            // cleanups is needed.
            if (outputStream != null)
            {
                closeOutputStream(outputStream);
            }
            else if (connection != null)
            {
                close();
            }
        }

        return result;
    }

    /**
     * Queries the platform FileSystem service with the full URL; no FileConnection is opened.
     */
    public boolean isSystem()
    {
        return FileSystem.isSystem("file://" + path);
    }

    public boolean isHidden()
    {
        boolean result = false;

        open(Connector.READ);

        if (connection != null)
        {
            result = connection.isHidden();
            close();
        }

        return result;
    }

    /**
     * Returns true whether or not anything was deleted, so callers check exists() afterwards when
     * they need to know. FileConnection.delete fails on a non-empty folder, which is why
     * clearFolders empties folders before deleting them.
     */
    public boolean delete()
    {
        open(Connector.READ_WRITE);

        if (connection != null)
        {
            try
            {
                if (connection.exists())
                {
                    connection.delete();                    
                }
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }

        return true;
    }

    /**
     * FileConnection.rename takes a bare name, so everything up to the last '/' is dropped. For
     * example, "/e/a/new.txt" becomes "new.txt", and the entry stays in its current folder.
     */
    public boolean rename(String newName)
    {
        boolean result = false;

        open(Connector.READ_WRITE);

        if (connection != null)
        {
            int i = newName.lastIndexOf('/');
            if (i!=-1)
            {
                newName = newName.substring(i+1);
            }

            try
            {
                connection.rename(newName);                    
                result = true;
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }

        return result;
    }

    /**
     * Creates the folder only when it is absent. Like delete(), it returns true whatever happened.
     */
    public boolean mkdir()
    {
        open(Connector.READ_WRITE);

        if (connection != null)
        {
            try
            {
                if (!connection.exists())
                {
                    connection.mkdir();
                }
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }

        return true;
    }

    /**
     * -1 means the path could not be opened or fileSize() threw; the file API throws for a folder,
     * so folders also get -1.
     */
    public long fileSize()
    {
        long result = -1;

        open(Connector.READ);

        if (connection != null)
        {
            try
            {
                result = connection.fileSize();
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }

        return result;
    }

    public boolean isDirectory()
    {
        boolean result = false;

        open(Connector.READ);

        if (connection != null)
        {
            result = connection.isDirectory();
            close();
        }

        return result;
    }

    public boolean canRead()
    {
        boolean result = false;

        open(Connector.READ);

        if (connection != null)
        {
            result = connection.canRead();
            close();
        }

        return result;
    }

    /**
     * The attribute queries need only READ mode, while the setters below open in READ_WRITE.
     */
    public boolean canWrite()
    {
        boolean result = false;

        open(Connector.READ);

        if (connection != null)
        {
            result = connection.canWrite();
            close();
        }

        return result;
    }

    /**
     * Uses the FileSystem service like isSystem(); failures are printed and otherwise ignored.
     */
    public void setSystem(boolean value)
    {
        try
        {
            FileSystem.setSystem("file://" + path, value);
        }
        catch(Exception error)
        {
            System.out.println(error.getMessage());
        }
    }

    public void setHidden(boolean value)
    {
        open(Connector.READ_WRITE);

        if (connection != null)
        {
            try
            {
                connection.setHidden(value);                    
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }
    }

    public void setReadable(boolean value)
    {
        open(Connector.READ_WRITE);

        if (connection != null)
        {
            try
            {
                connection.setReadable(value);
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }
    }

    public void setWritable(boolean value)
    {
        open(Connector.READ_WRITE);

        if (connection != null)
        {
            try
            {
                connection.setWritable(value);
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }
    }

    /**
     * includeSubDirs is passed through unchanged; -1 means the path could not be opened or the
     * call failed.
     */
    public long directorySize(boolean includeSubDirs)
    {
        long result = -1;

        open(Connector.READ);

        if (connection != null)
        {
            try
            {
                result = connection.directorySize(includeSubDirs);
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }

        return result;
    }

    /**
     * totalSize, usedSize and availableSize describe the file system that holds path, not the
     * entry itself.
     */
    public long totalSize()
    {
        long result = -1;

        open(Connector.READ);

        if (connection != null)
        {
            try
            {
                result = connection.totalSize();
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }

        return result;
    }

    public long usedSize()
    {
        long result = -1;

        open(Connector.READ);

        if (connection != null)
        {
            try
            {
                result = connection.usedSize();
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }

        return result;
    }

    public long availableSize()
    {
        long result = -1;

        open(Connector.READ);

        if (connection != null)
        {
            result = connection.availableSize();
            close();
        }

        return result;
    }

    /**
     * Milliseconds from the connection, or -1 when the path could not be opened; sortFilesByDate
     * turns this value into a Date.
     */
    public long lastModified()
    {
        long result = -1;

        open(Connector.READ);

        if (connection != null)
        {
            try
            {
                result = connection.lastModified();
            }
            catch(Exception error)
            {
                System.out.println(error.getMessage());
            }

            close();
        }

        return result;
    }

    /**
     * Deletes the files in folder and recurses into its subfolders. If the folder is then empty,
     * it deletes the folder and calls itself on the parent path, so emptied ancestors can go too.
     * depth is raised before each subfolder call and lowered before the parent call, and nothing
     * is done once it drops below zero. For example, "/e/a/b/" with depth 0 and only files: the
     * files are deleted, the folder is removed, and "/e/a/" is called with depth -1, which stops.
     */
    public static void clearFolders(String folder, int depth)
    {
        String[] list;
        CoreletFileSystem connection;

        connection = new CoreletFileSystem(folder);
        if (!connection.exists())
        {
            connection = null;
            return;
        }

        if (depth >= 0)
        {
            // delete files
            list = connection.list();
            if (list != null && list.length > 0)
            {
                String current;
                int i;

                for (i=0; i<list.length; i++)
                {
                    // For a folder entry, only its name is kept so it can be appended to folder:
                    // "/e/a/sub/" becomes "/e/a/sub", then "sub/".
                    if (list[i].endsWith("/"))
                    {
                        current = list[i].substring(0, list[i].lastIndexOf('/'));
                        current = current.substring(current.lastIndexOf('/')+1) + "/";
                        clearFolders(folder + current, ++depth);
                    }
                    else
                    {
                        current = list[i].substring(list[i].lastIndexOf('/') + 1);
                        new CoreletFileSystem(folder + current).delete();
                    }
                }

                // The nested call may have deleted this very folder while climbing back to its
                // parent, so existence is checked again before relisting.
                if (!connection.exists())
                {
                    connection = null;
                    return;
                }
                else
                {
                    list = connection.list();
                }
            }

            // delete the folder itself, then continue with its parent
            if (list != null && list.length <= 0)
            {
                if (connection.exists())
                {
                    connection.delete();
                }

                // Removes the trailing '/' and the last name to get the parent: "/e/a/b/" becomes
                // "/e/a/b", then "/e/a/".
                String current = folder.substring(0, folder.lastIndexOf('/'));
                current = current.substring(0, current.lastIndexOf('/')) + "/";
                depth--;
                clearFolders(current, depth);
            }

            connection = null;
        }
    }

    /**
     * Mirrors folderFrom's tree under folderTo. It creates each target folder when absent,
     * recurses into subfolders with the same name cutting as clearFolders, and hands each existing
     * file to copyFile. Both paths need a trailing '/', and a folderTo without one returns at
     * once. isForce is only passed down the recursion.
     */
    public static void createFAF(String folderFrom, String folderTo, boolean isForce)
    {
        CoreletFileSystem connection;
        String[] list;
        CoreletFileSystem file;
        int i, fileChunk;
        String current;

        if (!folderTo.endsWith("/"))
            return;

        connection = new CoreletFileSystem(folderTo);
        if (!connection.exists())
        {
            connection.mkdir();
        }
        connection = null;

        connection = new CoreletFileSystem(folderFrom);
            
        list = connection.list();

        // 25 * 1024 = 25600 bytes per chunk, handed to copyFile.
        fileChunk = 1024 * 25;

        for (i=0; i<list.length; i++)
        {
            if (list[i].endsWith("/"))
            {
                current = list[i].substring(0, list[i].lastIndexOf('/'));
                current = current.substring(current.lastIndexOf('/')+1) + "/";
				
                createFAF(folderFrom + current, folderTo + current, isForce);
            }
            else
            {
                current = list[i].substring(list[i].lastIndexOf('/') + 1);
                file = new CoreletFileSystem(folderFrom + current);

                if (file.exists())
                {
                    copyFile(folderFrom + current, folderTo + current, fileChunk);
                }

                file = null;
            }
        }

        connection = null;
    }

    public static boolean copyFile(String urlFrom, String urlTo, int fileChunk)
    {
        // copying is not performed; always reports failure
        return false;
    }

    /**
     * Reads path as a resource bundled with the application rather than from the file system. The
     * array is sized by available() and filled by one read(). Only IOException is caught.
     */
    public byte[] readFromJAR()
    {
        try
        {
            InputStream inputStream = getClass().getResourceAsStream(path);
            int size = inputStream.available();
            byte[] result = new byte[size];
            inputStream.read(result);
            inputStream.close();
            inputStream = null;
            return result;
        }
        catch(IOException error)
        {
            return null;
        }
    }

    /**
     * Leaves the connection open for the returned stream; the caller must call closeInputStream to
     * close both. On failure it returns null with the connection closed.
     */
    public DataInputStream openDataInputStream()
    {
        DataInputStream inputStream;

        try
        {
            open(Connector.READ);
            inputStream = connection.openDataInputStream();
        }
        catch(Exception error)
        {
            inputStream = null;
            if (connection != null)
            {
                close();
            }
        }

        return inputStream;
    }

    /**
     * Stream errors are ignored so the connection is always closed afterwards; read() uses this
     * for its cleanup too.
     */
    public void closeInputStream(InputStream inputStream)
    {
        try
        {
            inputStream.close();
        }
        catch(IOException error)
        {
        }

        close();
    }

    /**
     * Like write(), it deletes and recreates the file first, so the stream always starts on an
     * empty file. Pair it with closeOutputStream.
     */
    public DataOutputStream openDataOutputStream()
    {
        DataOutputStream outputStream;

        try
        {
            open(Connector.READ_WRITE);

            if (connection.exists())
            {
                connection.delete();
            }
            connection.create();

            outputStream = connection.openDataOutputStream();
        }
        catch(Exception error)
        {
            outputStream = null;
            if (connection != null)
            {
                close();
            }
        }

        return outputStream;
    }

    /**
     * Flushes before closing so buffered bytes reach the file. An IOException skips the rest of
     * the try, but the connection is still closed.
     */
    public void closeOutputStream(OutputStream outputStream)
    {
        try
        {
            outputStream.flush();
            outputStream.close();
        }
        catch(IOException error)
        {
        }

        close();
    }
}
