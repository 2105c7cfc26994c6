package DorlaTo;

import com.motorola.synerj.fw.EventHandler;

/**
 * Autostart: waits for the phone's own UI to come up, then hands the corelet's handler a start
 * event, as the music key would.
 */
public final class DorlaTo2Closure extends Thread {
	/**
	 * Three seconds, in milliseconds.
	 */
	public static final long lStartDelay = 3000;
	
	private EventHandler ehCorelet;
	
	public DorlaTo2Closure(EventHandler aCorelet) {
		ehCorelet = aCorelet;
	}
	
	public void run() {
		try {
			// An interrupt only shortens the wait; the start event is still sent.
			Thread.sleep(lStartDelay);
		} catch (InterruptedException e) {
		}
		ehCorelet.handleEvent("ITUNES_START_PLAY", 0, null);
	}
}
