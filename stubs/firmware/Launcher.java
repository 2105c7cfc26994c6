/*
 * Stand-in for the phone firmware's corelet launcher: sets MicroEmulator up as the phone's MIDP,
 * constructs the corelet named on the command line, then reads input lines that stand for what the
 * user and the phone do.
 */
package firmware;

import com.motorola.smsaccess.SMSFolder;
import com.motorola.synerj.fw.EventManager;
import com.motorola.synerj.fw.Framework;
import com.motorola.synerj.svc.auf.Messages;
import com.motorola.synerj.svc.user.HomeScreen;
import com.motorola.synerj.svc.user.Settings;
import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryView;
import com.motorola.synerj.ui.dialog.CharEditorDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

public class Launcher {
    private static boolean ready;

    /** The corelet being run. */
    public static Object corelet;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: firmware.Launcher CORELET_CLASS");
            System.exit(2);
        }
        setUp(new File(System.getProperty("phone.dir", "phone")));
        start(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String s;
        while ((s = in.readLine()) != null) {
            try {
                if (!line(s)) {
                    System.exit(0);
                }
            } catch (Exception e) {
                System.out.println("launcher: " + e);
            }
        }
        line("quit");
        System.exit(0);
    }

    /** Sets MicroEmulator up with the phone folder whose a/ b/ c/ are the file system roots. Once. */
    public static synchronized void setUp(File phoneDir) {
        Phone.setPhoneDir(phoneDir);
        new File(phoneDir, "a").mkdirs();
        new File(phoneDir, "b").mkdirs();
        new File(phoneDir, "c").mkdirs();
        String[] folders = Phone.get("phone.folders", "").split(",");
        for (int i = 0; i < folders.length; i++) {
            new File(phoneDir, folders[i].trim()).mkdirs();
        }
        System.setProperty("device.software.version", Phone.get("device.software.version", "R1"));
        if (ready) {
            return;
        }
        ready = true;
        final J2SEDevice device = new J2SEDevice();
        DeviceFactory.setDevice(device);
        device.init(new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return Launcher.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        });
        Map params = new HashMap();
        params.put("fsRoot", phoneDir.getAbsolutePath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(params);
    }

    /** The firmware constructs the corelet. */
    public static Object start(String className) throws Exception {
        corelet = Class.forName(className).getDeclaredConstructor().newInstance();
        EventManager.waitIdle();
        return corelet;
    }

    /** Runs one input line; false for quit. Posted events are handled before it returns. */
    public static boolean line(String s) throws Exception {
        String[] w = s.trim().split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
        case "":
            return true;
        case "event": {
            String[] p = arg.split(" ");
            EventManager.sendEvent(p[0].intern(), p.length > 1 ? Integer.parseInt(p[1]) : 0);
            break;
        }
        case "key":
            PrimaryDisplay.pressKey(Integer.parseInt(arg), false);
            break;
        case "longkey":
            PrimaryDisplay.pressKey(Integer.parseInt(arg), true);
            break;
        case "command":
            PrimaryDisplay.sendCommand(Integer.parseInt(arg));
            break;
        case "flip":
            Phone.set("case.flip", arg.equals("close") ? "2" : "1");
            EventManager.sendEvent("svc.device.Case.FLIP_STATE_EVENT", Integer.parseInt(Phone.get("case.flip", "1")));
            break;
        case "sms": {
            String[] p = arg.split(" ", 3);
            new SMSFolder(p[0]).receive(p[1], p.length > 2 ? p[2] : "");
            Messages.getInstance().fireSmsReceived();
            break;
        }
        case "text": {
            PrimaryDisplay d = PrimaryDisplay.getActiveDisplay();
            PrimaryView v = d == null ? null : d.getTopView();
            if (!(v instanceof CharEditorDialog)) {
                System.out.println("launcher: no text editor open");
                break;
            }
            ((CharEditorDialog) v).setText(arg);
            PrimaryDisplay.sendCommand(CharEditorDialog.OK);
            break;
        }
        case "set": {
            String[] p = arg.split(" ", 2);
            Phone.set(p[0], p.length > 1 ? p[1] : "");
            break;
        }
        case "skin":
            com.motorola.synerj.ui.settings.Settings.getInstance().fireSkinChanged();
            break;
        case "homescreen": {
            String[] p = arg.split(" ");
            HomeScreen.getInstance().change(p[0], p.length > 1 ? Integer.parseInt(p[1]) : 0);
            break;
        }
        case "settings": {
            String[] p = arg.split(" ", 2);
            Settings.getInstance().change(p[0], p.length > 1 ? p[1] : "");
            break;
        }
        case "screen":
            screen(new File(arg));
            break;
        case "sleep":
            Thread.sleep(Long.parseLong(arg));
            break;
        case "quit":
            Framework.stopFramework();
            EventManager.waitIdle();
            return false;
        default:
            System.out.println("launcher: unknown line: " + s);
        }
        EventManager.waitIdle();
        return true;
    }

    /** Writes the active display's top view, in its frame, as a PNG. */
    public static void screen(File png) throws Exception {
        J2SEMutableImage img = (J2SEMutableImage) PrimaryDisplay.drawScreen();
        ImageIO.write((java.awt.image.RenderedImage) img.getImage(), "png", png);
        System.out.println("screen: " + png);
    }
}
