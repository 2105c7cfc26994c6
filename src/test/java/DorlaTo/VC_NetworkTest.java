/*
 * Runs the DorlaTo.VC_Network entry in a separate JVM through firmware.Launcher, with its phone
 * directory in a fresh temporary folder. It drives the entry by writing launcher commands to the
 * process's standard input. Screenshots taken before and after a flip close and open are checked
 * at one title-bar pixel to tell whether the list is on screen.
 */
package DorlaTo;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;

/** The older entry in a firmware of its own (a second entry would share the event handlers). */
public class VC_NetworkTest {
    static boolean listShown(File png) throws Exception {
        return (ImageIO.read(png).getRGB(230, 25) & 0xFFFFFF) == 0x203050; // the view's title bar
    }

    @Test
    public void autostartShowsTheListAndWithSetting4FlipOpenDoesNotRestore() throws Exception {
        File dir = Files.createTempDirectory("vcphone").toFile();
        new File(dir, "b/Corelet").mkdirs();
        // Seven settings lines for the corelet, written before the process starts so they are in
        // place when it launches.
        Files.write(new File(dir, "b/Corelet/Settings.txt").toPath(), "0\n0\n0\n0\n1\n0\n1\n".getBytes());
        File on = new File(dir, "on.png"), off = new File(dir, "off.png");
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Dphone.dir=" + dir,
                "-Dfile.encoding=ISO-8859-1", "-Djava.awt.headless=true", "firmware.Launcher", "DorlaTo.VC_Network")
                .redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        try (OutputStream in = p.getOutputStream()) {
            // The sleep waits one second past the corelet's start delay so the autostarted list is
            // up before the first screenshot, and quit ends the process so waitFor can return its
            // exit code.
            in.write(("sleep " + (DorlaTo2Closure.lStartDelay + 1000) + "\nscreen " + on
                    + "\nflip close\nflip open\nscreen " + off + "\nquit\n").getBytes());
        }
        assertEquals(0, p.waitFor());
        assertTrue(listShown(on));
        assertFalse(listShown(off));
    }
}
