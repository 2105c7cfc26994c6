/*
 * Starts the Informer application through the launcher on the target/phone folder. It checks that
 * the idle display was started with Informer_IT.IDLE as its top view. The launcher's screen
 * command then writes a non-empty PNG.
 */
package firmware;

import static org.junit.Assert.*;

import com.motorola.synerj.ui.PrimaryDisplay;
import java.io.File;
import org.junit.Test;

public class LauncherTest {

    @Test
    public void informerStartsOnTheIdleDisplay() throws Exception {
        Launcher.setUp(new File("target/phone"));
        Launcher.start("ObneNor.Informer.Informer");
        PrimaryDisplay idle = PrimaryDisplay.getIdleDisplay();
        assertTrue(idle.isStarted());
        assertSame(Class.forName("ObneNor.Informer.Informer_IT").getField("IDLE").get(null), idle.getTopView());
        File png = new File("target/informer.png");
        Launcher.line("screen " + png);
        assertTrue(png.length() > 0);
    }
}
