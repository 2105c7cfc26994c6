package DorlaTo.Stable;

import com.motorola.synerj.fw.EventManager;

//registering of handlers with the firmware's event manager
public final class EventManager_Stable {
	/**
	 * Takes DorlaTo's handler type, so only EventHandler_Stable implementors register through
	 * here.
	 */
	public static void registerEventHandler(String aEventName, EventHandler_Stable aHandler) {
		EventManager.registerEventHandler(aEventName, aHandler);
	}
}
