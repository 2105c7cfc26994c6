package DorlaTo;

import Modules.CoreletFileSystem;
import Modules.StringConverter;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The corelet's log: every line goes to System.out and to the end of sLogFile in DorlaTo's
 * system folder. Writing never throws, since it is called inside catch blocks too.
 */
public final class VCLogger {
	public static final String sLogFolder = "/b/Corelet/";
	public static final String sLogFile = sLogFolder + "VCLog.txt";
	
	/**
	 * Stays false if launching failed; lines then go to System.out only.
	 */
	private static boolean bLogLaunched;
	
	//starting the log anew; the system folder may not exist yet at this point of loading
	public static synchronized void launchLog() {
		try {
			if(!new CoreletFileSystem(sLogFolder).exists())
				new CoreletFileSystem(sLogFolder).mkdir();
			// Writing an empty array truncates the previous session's log.
			bLogLaunched = new CoreletFileSystem(sLogFile).write(new byte[0]);
		} catch (Throwable t) {
			System.out.println("VC SYSTEM ERROR: log is not launched: " + t);
		}
	}
	
	public static synchronized void writeLog(String aLine) {
		System.out.println(aLine);
		if(!bLogLaunched)
			return;
		FileConnection fcLog = null;
		try {
			// Opened for each line and closed in the finally, so no connection stays open between
			// lines.
			fcLog = (FileConnection) Connector.open("file://" + sLogFile, Connector.READ_WRITE);
			if(!fcLog.exists())
				fcLog.create();
			// Opening at fileSize() appends instead of overwriting.
			OutputStream osLog = fcLog.openOutputStream(fcLog.fileSize());
			osLog.write((StringConverter.utf2Ascii(aLine) + "\n").getBytes());
			osLog.close();
		} catch (Throwable t) {
			System.out.println("VC SYSTEM ERROR: log is not written: " + t);
		} finally {
			try {
				if(fcLog != null)
					fcLog.close();
			} catch (Throwable t) {
			}
		}
	}
}
