package DorlaTo.Stable;

import com.motorola.synerj.fw.EventHandler;

//the firmware's event handler, under the name DorlaTo_2 implements
public interface EventHandler_Stable extends EventHandler {
	/**
	 * The same signature as EventHandler's, so implementors are plain firmware handlers.
	 */
	public void handleEvent(Object aEventName, int aEventState, Object aEventParam);
}
