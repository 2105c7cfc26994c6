/*
 * Opens DorlaTo's main list with standard output captured. It then checks that the firmware
 * checker reported a missing javax.wireless.messaging class but none under com.motorola, that the
 * status area went to 1 and back to 0, and that the checker's entry is gone from the list.
 */
package Plugins.FirmwareChecker;

import static org.junit.Assert.*;

import DorlaTo.DorlaToTest;
import Plugins.PhoneManager.PhoneManagerTest;
import com.motorola.itunes.StatusArea;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class FirmwareCheckerTest {
    @Test
    public void loadReportsMissingClassesBlinksTheStatusAreaAndLeavesTheList() throws Exception {
        DorlaToTest.startOnce();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            DorlaToTest.main();
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("Firmware Checker: Error :javax.wireless.messaging.MessageConnection"));
        assertFalse(log.toString().contains("Firmware Checker: Error :com.motorola"));
        PhoneManagerTest.until(() -> StatusArea.getStatus() == 1);
        PhoneManagerTest.until(() -> StatusArea.getStatus() == 0);
        assertFalse(PhoneManagerTest.items().contains("Firmware Checker"));
    }
}
