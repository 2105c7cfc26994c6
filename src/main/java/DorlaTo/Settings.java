package DorlaTo;

import Modules.CoreletFileSystem;
import Modules.StringConverter;

/**
 * DorlaTo's switches, one per line of sSettingsFile, line i holding setting i as 1 (on) or 0 (off).
 * Setting 4: the flip only turns the corelet off; setting 6: start at load. A missing file is made
 * from the defaults shipped with the corelet. The file is read again on each getInstance, so a
 * changed file counts from the next event.
 */
public final class Settings {
	public static final String sSettingsFile = VCLogger.sLogFolder + "Settings.txt";
	public static final String sDefaultSettings = "/DorlaTo/Settings.txt";
	
	private static final Settings sInstance = new Settings();
	
	private String[] arrSettings = new String[0];
	
	private Settings() {
	}
	
	public static synchronized Settings getInstance() {
		sInstance.readSettings();
		return sInstance;
	}
	
	private void readSettings() {
		CoreletFileSystem cfsSettings = new CoreletFileSystem(sSettingsFile);
		byte[] bData;
		// First run: the shipped defaults are copied out, and their bytes are used even if that
		// write fails.
		if(cfsSettings.exists())
			bData = cfsSettings.read();
		else {
			bData = new CoreletFileSystem(sDefaultSettings).readFromJAR();
			cfsSettings.write(bData);
		}
		String[] arrLines = StringConverter.bytesToStrings(bData);
		// No lines means every setting reads as off.
		arrSettings = arrLines == null ? new String[0] : arrLines;
	}
	
	public boolean getSettingOn(int aSetting) {
		// Settings past the end of the file count as off, and so does any text but exactly "1".
		return aSetting < arrSettings.length && arrSettings[aSetting].equals("1");
	}
}
