package DorlaTo;

import com.motorola.synerj.fw.EventManager;

//posting of events to every handler of the name
public final class EventSender {
	/**
	 * aEventState reaches each handler as its int argument, e.g. the window type for
	 * DorlaTo_ChangeView.
	 */
	public static void sendEvent(String aEventName, int aEventState) {
		EventManager.sendEvent(aEventName, aEventState);
	}
}
