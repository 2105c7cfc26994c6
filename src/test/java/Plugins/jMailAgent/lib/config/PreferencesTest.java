/*
 * Checks that a preference set with write-through on survives a reload, one set with it off is
 * lost unless `save` runs first, and clearing `values` forces a fresh read from the store.
 */
package Plugins.jMailAgent.lib.config;

import static org.junit.Assert.*;

import firmware.Launcher;
import java.io.File;
import org.junit.Test;

public class PreferencesTest {
    @Test
    public void writeThroughUnlessDisabledThenSave() {
        Launcher.setUp(new File("target/phone"));
        Preferences.setWriteThrough(true);
        Preferences.setBoolean(31, true);
        Preferences.setWriteThrough(false);
        Preferences.setBytes(38, new byte[] {0, 0, 0, 7});
        Preferences.values = null; // read the store again
        assertTrue(Preferences.getBoolean(31, false));
        // Preference 38 was set without write-through, so the reload returns the default 5.
        assertEquals(5, Preferences.getInt(38, 5));
        Preferences.setBytes(38, new byte[] {0, 0, 0, 7});
        Preferences.save();
        Preferences.setBoolean(31, false);
        Preferences.values = null;
        assertEquals(7, Preferences.getInt(38, 5));
        // The later `false` was neither written through nor saved, so the reload still gives
        // `true`.
        assertTrue(Preferences.getBoolean(31, false));
        Preferences.setBoolean(31, false);
        // Puts both preferences back so that later runs start clean.
        Preferences.setBytes(38, new byte[0]);
        Preferences.save();
    }
}
