/*
 * Base class that lets MIDlet-style applications run as plugins, implementing the UIInterface
 * focus and idle callbacks as no-ops. start pushes the instance onto Display and calls launch,
 * which runs startApp only once until notifyPaused clears the started flag. stop is reached
 * directly or through notifyPaused, notifyDestroyed and notifyBackground; it pops the display and
 * reports to PluginLoader, while destroyPlugin pops without reporting and then runs destroyApp
 * once. The lifecycle flags are read and changed only in methods synchronized on the instance, and
 * application properties come from a manifest whose path the constructor derives from the package
 * name.
 */
package dorvitra.midlet;

import UIBase.UIInterface;

import DorlaTo.Plugin.PluginLoader;

import com.motorola.synerj.apps.browser.Browser;
import com.motorola.synerj.apps.call.Calling;
import com.motorola.synerj.ui.PrimaryDisplay;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDletStateChangeException;

import dorvitra.lcdui.Display;

public abstract class MIDlet implements UIInterface {
  /**
   * Resource path read by getAppProperty; set in the constructor and cleared to null by a
   * successful destroy.
   */
  private String  manifestPath;

  private boolean running;
  /**
   * Public and also set through setMyBackgroundMode; notifyBackground sets it, while notifyPaused
   * and notifyDestroyed reset it before stopping.
   */
  public boolean  bIAmBackground;
  /**
   * Stays true until notifyPaused, so a start after a background stop shows the app again without
   * another startApp.
   */
  private boolean started;
  /**
   * Keeps destroyApp from running twice; launch clears it so a relaunched app can be destroyed
   * again.
   */
  private boolean destroyed;

  protected MIDlet() {
    synchronized (this) {
      this.manifestPath = "/META-INF/MANIFEST.MF";

      // Classes loaded as plugins keep their manifest under /Plugins/<folder>/
      try {
        // Example: class Plugins.Foo.Main becomes Plugins/Foo/Main, giving folders Plugins and Foo
        // and the path /Plugins/Foo/META-INF/MANIFEST.MF. With fewer than two package levels
        // indexOf returns -1, substring throws, and the catch keeps the default path.
        String sClass = getClass().getName().replace('.', '/');
        String sPluginFolder = sClass.substring(0, sClass.indexOf("/"));
        sClass = sClass.substring(sClass.indexOf("/") + 1);
        String sFolder = sClass.substring(0, sClass.indexOf("/"));
        if (sPluginFolder.equals("Plugins")) {
          this.manifestPath = "/" + sPluginFolder + "/" + sFolder
              + "/META-INF/MANIFEST.MF";
        }
      } catch (Exception ex) {
      }
    }
  }

  public final synchronized boolean platformRequest(String sUrl)
      throws ConnectionNotFoundException {
    if (sUrl.equals("background=true")) {
      notifyBackground();
    }else
      if (sUrl.startsWith("tel:")) {
        Calling.getCallingApplication().launch(sUrl.substring(4));
      }else
        if (sUrl.startsWith("http://")) {
          Browser.getBrowser().launch(sUrl);
        }else
          throw new ConnectionNotFoundException("Not supported yet");

    return false;
  }

  public final synchronized String getAppProperty(String sKey) {
    String sRet = null;
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(getClass().getResourceAsStream(this.manifestPath));
      StringBuffer line = new StringBuffer();
      try {
        while (true) {
          // Bytes go through byte2Char one at a time, so non-ASCII values use its Cyrillic table
          // rather than UTF-8.
          char ch = byte2Char(dis.readUnsignedByte());
          if (ch != '\n') {
            line.append(ch);
            continue;
          }

          // A line matches when it starts with the key and a colon; trim drops spaces and the
          // carriage return of CRLF lines. Example: key MIDlet-Name on the line MIDlet-Name: Demo
          // gives Demo, and the first match wins.
          if (line.toString().startsWith(sKey + ":")) {
            sRet = line.toString().substring(sKey.length() + 1).trim();
            return sRet;
          }
          line = new StringBuffer();
        }
      } catch (EOFException e) {
        // The last line may lack a newline, so it is checked when the stream ends.
        if (line.toString().startsWith(sKey + ":"))
          sRet = line.toString().substring(sKey.length() + 1).trim();
      }
    } catch (Exception ex) {
      // Other failures, such as a manifest resource that can't be opened, are printed and leave
      // the result null.
      System.out.println("getAppProperty() Error: " + ex + " File: "
          + this.manifestPath);
    } finally {
      if (dis != null)
        try {
          dis.close();
        } catch (Exception ignored) {
        }
    }
    return sRet;
  }

  public void gainFocus(PrimaryDisplay disp) {
  }

  public void loseFocus(PrimaryDisplay disp) {
  }

  public void destroyed(PrimaryDisplay disp) {
  }

  public void idleStart() {
  }

  public void idleStop(boolean isResetting) {
  }

  public final synchronized boolean getIsStopped() {
    return !this.running;
  }

  public final synchronized void setMyBackgroundMode(boolean bIAmBackground) {
    this.bIAmBackground = bIAmBackground;
  }

  public final synchronized boolean getIsBackgrounded() {
    return this.bIAmBackground;
  }

  /**
   * Does nothing while running; launch runs only after the instance is pushed to Display.
   */
  public final synchronized void start() {
    if (!this.running) {
      Display.pushDisplay(this);
      this.running = true;
      launch();
    }
  }

  /**
   * The plugin loader is told only after the display is popped; the nested call reenters the same
   * monitor.
   */
  public final synchronized void stop() {
    if (this.running) {
      stopWithoutCatch();
      PluginLoader.catchStopPlugin(this);
    }
  }

  public final synchronized void stopWithoutCatch() {
    if (this.running) {
      this.running = false;
      Display.popDisplay(this);
    }
  }

  /**
   * Tears down without telling the plugin loader: pops the display if running, then runs
   * destroyApp unless already destroyed.
   */
  public final synchronized void destroyPlugin() {
    stopWithoutCatch();
    destroy();
  }

  /**
   * started is set before startApp, so a startApp that throws still counts as started and is not
   * retried by the next launch.
   */
  public final synchronized void launch() {
    System.out.println("Call launch");
    if (!this.started) {
      try {
        this.started = true;
        this.destroyed = false;
        startApp();
      } catch (MIDletStateChangeException ex) {
        System.out.println("Error when startApp(): " + ex.toString());
      }
    }
  }

  /**
   * The flag and the cleared path are set only when destroyApp returns normally, so a destroy that
   * throws can be tried again.
   */
  public final synchronized void destroy() {
    System.out.println("Call destroy");
    if (!this.destroyed) {
      try {
        destroyApp(true);
        this.destroyed = true;
        this.manifestPath = null;
      } catch (MIDletStateChangeException ex) {
        System.out.println("Error when destroyApp(): " + ex.toString());
      }
    }
  }

  public final int checkPermission(String sPermission) {
    return 1;
  }

  /**
   * Marking the app destroyed first makes a later destroy call skip destroyApp.
   */
  public final synchronized void notifyDestroyed() {
    this.destroyed = true;
    bIAmBackground = false;
    stop();
  }

  public final synchronized void notifyPaused() {
    this.started = false;
    this.bIAmBackground = false;
    stop();
  }

  public final synchronized void resumeRequest() {
  }

  public final synchronized void notifyBackground() {
    this.bIAmBackground = true;
    stop();
  }

  protected abstract void startApp() throws MIDletStateChangeException;

  protected abstract void pauseApp();

  protected abstract void destroyApp(boolean unconditional)
      throws MIDletStateChangeException;

  // Maps a Windows-1251 byte to its Unicode character
  public static char byte2Char(int byteValue) {
    // Signed bytes are accepted: -64 becomes 192.
    if (byteValue < 0) {
      byteValue += 256;
    }
    char ch = (char) byteValue;
    // Control characters other than newline, carriage return and tab become spaces; 192 to 255 map
    // by adding 848, so 192 gives 1040 (U+0410) and 255 gives 1103 (U+044F).
    if (ch == '\n')
      return ch;
    else
      if (ch == '\r')
        return ch;
      else
        if (ch == '\t')
          return ch;
        else
          if (ch < ' ')
            return ' ';
          else
            if (ch < '\200')
              return ch;
            else
              if (byteValue == 168)
                return 'Ё';
              else
                if (byteValue == 184)
                  return 'ё';
                else
                  if (byteValue == 179)
                    return 'і';
                  else
                    if (byteValue == 178)
                      return 'І';
                    else
                      if (byteValue == 191)
                        return 'ї';
                      else
                        if (byteValue == 175)
                          return 'Ї';
                        else
                          if (byteValue == 186)
                            return 'є';
                          else
                            if (byteValue == 170)
                              return 'Є';
                            else
                              if ((byteValue >= 192) && (byteValue <= 255))
                                return (char) (byteValue + 848);
    // Bytes 128 to 191 other than the eight listed letters end up here as a space.
    return ' ';
  }
}
