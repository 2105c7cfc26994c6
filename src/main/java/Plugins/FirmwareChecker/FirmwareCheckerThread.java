package Plugins.FirmwareChecker;

import com.motorola.itunes.StatusArea;

class FirmwareCheckerThread extends Thread {
	
	/**
	 * Kept but not read in run().
	 */
	private final FirmwareChecker checker;
	
	FirmwareCheckerThread(final FirmwareChecker checker) {
		this.checker = checker;
	}
	
	/**
	 * 
	 * sets the status area to 1 for a second, then back to 0
	 */
	
	public void run() {
		// Catching Exception also swallows an interrupt during sleep, which can leave the status
		// at 1.
		try {
			StatusArea.setStatus(1);
			
			// Holds status 1 for 1000 ms before resetting it.
			sleep(1000L);
			
			StatusArea.setStatus(0);
		}
		catch (Exception e) {} // errors are ignored
	}

}
