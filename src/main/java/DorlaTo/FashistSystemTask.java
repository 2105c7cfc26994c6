package DorlaTo;

import java.util.TimerTask;

//periodic system work: garbage collection and a memory line in the log
public final class FashistSystemTask extends TimerTask {
	public FashistSystemTask() {
	}
	
	public void run() {
		// Collecting first, so the free figure logged below is taken after the collection.
		System.gc();
		Runtime rt = Runtime.getRuntime();
		VCLogger.writeLog("VC SYSTEM: memory free " + rt.freeMemory() + " of " + rt.totalMemory());
	}
}
