/*
 * MIDlet entry point. The constructor runs startup in a fixed order while the splash screen shows
 * progress: notifier, history size, active account, display preferences, traffic, smileys, font,
 * history and keys. The display and the instance are held in static fields for other classes to
 * use. startApp resets the notifier and starts the network when preference 23 is set, and exit
 * shuts those parts down before destroying the MIDlet. A shared Timer is created on demand and can
 * be cancelled.
 */
package Plugins.jMailAgent.agent;

import java.util.Timer;

import dorvitra.lcdui.Display;
import dorvitra.midlet.MIDlet;
import Plugins.jMailAgent.lib.config.Preferences;

public class JAgent extends MIDlet {
    static JAgent instance;
    static Display display = null;
    static boolean running = true;
    static LightDevice lightDevice = null;
    static BitmapFont font = null;
    private static Timer timer;

    public JAgent() {
        instance = this;
        display = Display.getDisplay(this);
        lightDevice = LightDevice.create(this);
        System.out.println(new StringBuffer().append("LightControl: ").append(lightDevice.getInfo()).toString());
        display.setCurrent(SplashCanvas.getInstance());
        SplashCanvas.setStatus("Иконки");
        Notifier.init();
        SplashCanvas.setProgress(20);
        SplashCanvas.setStatus("Конфигурация");
        try {
            // Read from the application descriptor. A missing or non-numeric value leaves
            // HistoryConfig.maxEntries unchanged.
            String maxHistory = getAppProperty("JMA-History");
            if (maxHistory != null) {
                HistoryConfig.maxEntries = Integer.parseInt(maxHistory);
            }
        } catch (Exception e) {
        }
        Preferences.setWriteThrough(false);
        try {
            // If loading or transforming preference 10 fails, ByteCodec keeps its previous account
            // and startup continues.
            ByteCodec.setAccount(new String(Codec.transform(Preferences.load(10, null))));
        } catch (Exception e) {
        }
        SplashCanvas.debugInfo = Preferences.getBoolean(31, false);
        // The preference holds seconds; the default of 5 gives 5000 ms.
        LightDevice.durationMillis = Preferences.getInt(38, 5) * 1000;
        ListScreen.autoRefresh = Preferences.getBoolean(37, true);
        SplashCanvas.setProgress(30);
        SplashCanvas.setStatus("Трафик");
        TrafficScreen.start();
        SplashCanvas.setProgress(40);
        SplashCanvas.setStatus("Смайлы");
        ListScreen.setSmilesEnabled(Preferences.getBoolean(41, false));
        SplashCanvas.setProgress(50);
        SplashCanvas.setStatus("Шрифты");
        // loadFont clears preference 40 if the font cannot be loaded.
        if (Preferences.getBoolean(40, false)) {
            loadFont();
        }
        SplashCanvas.setProgress(60);
        SplashCanvas.setStatus("История");
        MailComposer.load();
        SplashCanvas.setProgress(70);
        SplashCanvas.setStatus("Клавиши");
        ListScreen.initKeys();
        SplashCanvas.setProgress(80);
    }

    /**
     * The platform may call this again after a pause, so the notifier is reset on each call.
     */
    public void startApp() {
        Notifier.reset();
        if (Preferences.getBoolean(23, false)) {
            Network.start();
        }
    }

    public void pauseApp() {
        System.out.println("PAUSE");
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        // The network and composer are shut down before the platform is told the MIDlet is
        // destroyed.
        Network.stop();
        MailComposer.close();
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * A cancelled java.util.Timer cannot schedule tasks again, so after cancelTimer a fresh one is
     * created here.
     */
    public static Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void loadFont() {
        try {
            font = new BitmapFont("/Plugins/jMailAgent/res/font.fnt");
        } catch (Exception e) {
            Preferences.setBoolean(40, false);
        }
    }
}
