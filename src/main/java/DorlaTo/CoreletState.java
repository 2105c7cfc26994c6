package DorlaTo;

/**
 * The corelet's state: 2 = on (views shown), 4 = off. It starts off, so the first
 * ITUNES_START_PLAY (or the autostart closure) takes the "turn on" branch of both entries.
 */
public final class CoreletState {
	private static int iCoreletState = 4;
	/**
	 * Set while an editor dialog is on the view stack; a second start then brings the saved stack
	 * back instead of respawning the main window.
	 */
	private static boolean bAttentionRedButton;
	/**
	 * True while DorlaTo's idle mode runs; DisplayListener.stopIdle clears it after telling each
	 * plugin.
	 */
	private static boolean bIdleIsInWork;
	
	/**
	 * Every accessor is synchronized on the class, so a value set on one thread is seen by the
	 * next call on another.
	 */
	public static synchronized void setCoreletState(int aState) {
		iCoreletState = aState;
	}
	
	public static synchronized int getCoreletState() {
		return iCoreletState;
	}
	
	public static synchronized void setAttentionRedButton(boolean aAttention) {
		bAttentionRedButton = aAttention;
	}
	
	public static synchronized boolean getAttentionRedButton() {
		return bAttentionRedButton;
	}
	
	public static synchronized void setIdleIsInWork(boolean aInWork) {
		bIdleIsInWork = aInWork;
	}
	
	public static synchronized boolean getIdleIsInWork() {
		return bIdleIsInWork;
	}
}
