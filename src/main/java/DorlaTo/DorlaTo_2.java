package DorlaTo;

import Modules.CoreletFileSystem;
import Modules.ModulesActivator;

import DorlaTo.MainList.ListFormatter;
import DorlaTo.Plugin.PluginLoader;
import DorlaTo.Stable.EventHandler_Stable;
import DorlaTo.Stable.EventManager_Stable;

import com.motorola.synerj.svc.device.Case;

import java.util.Timer;

//this class listen only minimum count of events
//this class must not be based on DorlaTo
public final class DorlaTo_2 implements EventHandler_Stable {
	/**
	 * These names must match the senders' event names exactly, because handleEvent compares them
	 * with equals.
	 */
	public static final String vcFlip = "svc.device.Case.FLIP_STATE_EVENT";
	public static final String vcStartDod = "ITUNES_START_DOD";
	public static final String vcChangeView = "DorlaTo_ChangeView";
	public static final String vcRespawnViews = "DorlaTo_Views";
	public static final String vcStartCorelet = "ITUNES_START_PLAY";
	public static final String vcRestartCorelet = "DorlaTo_Restart";
	public static final String vcRedButtonPress = "PROXY_EVENT_RED_KEY";
	public static final String vcShutDownCorelet = "DorlaTo_ShutDown";
	/**
	 * This name is never registered, so keyboard lock events are not delivered to this handler.
	 */
	public static final String vcKeyboardLock = "svc.device.Keyboard.KEYBOARD_LOCK_EVENT";
		
	/**
	 * True only after a flip-close turned the corelet off; a flip-open (state 1) switches it back
	 * on only while this is set.
	 */
	private boolean bAfterFlip;
	
	public DorlaTo_2() {  		
		//starting writing log
		VCLogger.launchLog();
		// The logger starts first so that the outcome of every later step can be written to the
		// log.
		VCLogger.writeLog("VC SYSTEM: loading VCLogger is done");
		//starting periodic system timer
		new Timer().scheduleAtFixedRate(new FashistSystemTask(), 10000, 60000);
		//FIXME: here we must start search of folders
		fireSystemFolder();
		//starting frameworklistener
		try {
			// Each subsystem has its own try block, so a failure is logged and the remaining
			// subsystems still start.
			FrameworkListener.activateFrameworkListener();
			VCLogger.writeLog("VC SYSTEM: loading FrameworkListener is done");
		} catch (Exception e) {
			VCLogger.writeLog("VC SYSTEM ERROR: loading FrameworkListener is faled");
		}
		//starting displsylistener
		try {
			DisplayListener.activateDisplayListener();
			VCLogger.writeLog("VC SYSTEM: loading DisplayListener is done");
		} catch (Exception e) {
			VCLogger.writeLog("VC SYSTEM ERROR: loading DisplayListener is faled");				
		}
		//registering modules
		//TODO: write modules
		try {
			ModulesActivator.activateModules();
			VCLogger.writeLog("VC SYSTEM: loading ModulesActivator is done");
		} catch (Exception e) {
			VCLogger.writeLog("VC SYSTEM ERROR: loading ModulesActivator is faled");				
		}
		try {
			PluginLoader.activatePlugins();
			VCLogger.writeLog("VC SYSTEM: loading PluginLoader is done");
		} catch (Exception e) {
			VCLogger.writeLog("VC SYSTEM ERROR: loading PluginLoader is faled");
		}
		// Registration comes after all subsystems are started, so handlers never run against an
		// inactive DisplayListener.
		EventManager_Stable.registerEventHandler(vcFlip, this);
		EventManager_Stable.registerEventHandler(vcStartDod, this);
		EventManager_Stable.registerEventHandler(vcChangeView, this);
		EventManager_Stable.registerEventHandler(vcRespawnViews, this);
		EventManager_Stable.registerEventHandler(vcStartCorelet, this);
		EventManager_Stable.registerEventHandler(vcRestartCorelet, this);
		EventManager_Stable.registerEventHandler(vcRedButtonPress, this);
		EventManager_Stable.registerEventHandler(vcShutDownCorelet, this);
		VCLogger.writeLog("VC SYSTEM: events is registered");
		//TODO: need decide about view type in autostart (use views or idle)
		if(Settings.getInstance().getSettingOn(6)) {
			VCLogger.writeLog("VC SYSTEM: trying to autostart");
			// The state is set to 4 (off) before the closure starts, so a start arriving through
			// startCorelet takes the "turn on" branch.
			CoreletState.setCoreletState(4);
			//TODO: need to check device for idle\menu loading
			new DorlaTo2Closure(this).start();
		} else {
			VCLogger.writeLog("VC SYSTEM: trying to start");
			CoreletState.setCoreletState(4);			
			bAfterFlip = false;			
		}
	}
	//creating system folders and other
	private void fireSystemFolder() { 
		if(!new CoreletFileSystem("/b/Corelet/").exists()) 
			new CoreletFileSystem("/b/Corelet/").mkdir();
	}
	/**
	 * aEventState is the key state for PROXY_EVENT_RED_KEY and the window type for ChangeView;
	 * the other events do not use it.
	 */
	public final void handleEvent(Object aEventName, int aEventState, Object aEventParam) {
		// DOD event
		if (aEventName.equals(vcStartDod)) { 
			VCLogger.writeLog("VC SYSTEM: handleEvent: ITUNES_START_DOD");
			//TODO: need add event for add icon as action
		}
		// start event
		else if (aEventName.equals(vcStartCorelet)) {
			VCLogger.writeLog("VC SYSTEM: handleEvent: ITUNES_START_PLAY");
			startCorelet();
		} 
		//event from red button
		else if(aEventName.equals(vcRedButtonPress)) {
			VCLogger.writeLog("VC SYSTEM: handleEvent: PROXY_EVENT_RED_KEY");
			// A key state of 0 is ignored; any nonzero value turns the corelet off or stops idle.
			if(aEventState != 0) {
				//TODO: need add start
				//TODO: need to finish idlemanager, alarm idleman, proximity plugin
				//TODO: need add acce service fall check
				redButtonPress();
			}
		} 
		//event from device flip
		else if(aEventName.equals(vcFlip)) {
			VCLogger.writeLog("VC SYSTEM: handleEvent: svc.device.Case.FLIP_STATE_EVENT");
			// With setting 4 on, the flip only ever turns the corelet off and clears bAfterFlip,
			// so opening the flip does not restore it.
			if(!Settings.getInstance().getSettingOn(4)) {
				if (Case.getFlipState() == 2) {
					if(CoreletState.getCoreletState() == 2) {
						CoreletState.setCoreletState(4);
						DisplayListener.clearFlipView();
						bAfterFlip = true;
					} 
				} else if (Case.getFlipState() == 1) {
					// A corelet turned off by the red key stays off on flip-open because
					// bAfterFlip is false.
					if(bAfterFlip && CoreletState.getCoreletState()==4) {	
						CoreletState.setCoreletState(2);
						if(!DisplayListener.restoreViews())
							DisplayListener.pushView(ListFormatter.fireMainWindow(ListFormatter.iCurrentWindowType));
						bAfterFlip = false;
					}
				}
			} else {
				if(CoreletState.getCoreletState() == 2) {
					CoreletState.setCoreletState(4);
					DisplayListener.clearFlipView();
					bAfterFlip = false;
				}
			}
		}
		//respawn first view
		else if(aEventName.equals(vcRespawnViews)) {
			VCLogger.writeLog("VC SYSTEM: handleEvent: DorlaTo_Views");
			//TODO: need make more safe views clearening
			DisplayListener.clearView();
			DisplayListener.pushView(ListFormatter.fireMainWindow(ListFormatter.iCurrentWindowType));
		}
		//repasing views
		else if (aEventName.equals(vcChangeView)) {	
			VCLogger.writeLog("VC SYSTEM: handleEvent: DorlaTo_ChangeView");
			// The event's int argument selects the window type to build.
			DisplayListener.replaseView(ListFormatter.fireMainWindow(aEventState));
		}
		//exiting from VC
		else if (aEventName.equals(vcShutDownCorelet)) {	
			VCLogger.writeLog("VC SYSTEM: handleEvent: DorlaTo_ShutDown");
			FrameworkListener.shutDownCorelet();
		}
		//restarting corelet and systems
		else if(aEventName.equals(vcRestartCorelet)) {
			VCLogger.writeLog("VC SYSTEM: handleEvent: DorlaTo_Restart");
			// Calls the handlers directly instead of posting events, so the turn-off and start
			// steps run in order inside this call. Subsystem restarts are unguarded, so an
			// exception ends the restart before startCorelet.
			redButtonPress();
			//TODO: need make "soft restart" without canvas remooving
			DisplayListener.deactivateDisplayListener();
			DisplayListener.activateDisplayListener();
			ModulesActivator.deactivateModules();
			ModulesActivator.activateModules();
			PluginLoader.shutAllPlugins(true, false);
			PluginLoader.activatePlugins();
			startCorelet();
		}
	}
	//generating action after event ITUNES_START_PLAY
	private final void startCorelet() {
		//when corelet turn on
		if(CoreletState.getCoreletState()==4) {
			// State 2 means on. Saved views are restored if present; otherwise a new main window
			// is pushed.
			CoreletState.setCoreletState(2);
			if(!DisplayListener.restoreViews())
				DisplayListener.pushView(ListFormatter.fireMainWindow(ListFormatter.iCurrentWindowType));
			bAfterFlip = false;
		}
		//when corelet turned off (idle, sheduler\GC, state indicate)
		else if(CoreletState.getCoreletState() == 2) {
			// If no red-key attention flag is set, the start is turned into a respawn event rather
			// than handled inline.
			if(!CoreletState.getAttentionRedButton())
				EventSender.sendEvent(vcRespawnViews, 0);
			else {
				//FIXME: need to add corelet idle turn off
				DisplayListener.clearFlipView();
				if (!DisplayListener.restoreViews())
					DisplayListener.pushView(ListFormatter.fireMainWindow(ListFormatter.iCurrentWindowType));
				// The flag is cleared only after views are back, so a failed restore leaves it set
				// for the next start.
				CoreletState.setAttentionRedButton(false);
				bAfterFlip = false;
			}		
		}
	}
	//generating action after event PROXY_EVENT_RED_KEY
	private final void redButtonPress() {
		//when corelet was on
		if(CoreletState.getCoreletState() == 2) {
			// Clearing bAfterFlip stops a later flip-open from turning the corelet back on after a
			// red-key shutdown.
			CoreletState.setCoreletState(4);
			DisplayListener.clearFlipView();
			bAfterFlip = false;
		}
		//when corelet was diactivate, but idle was on
		else if (CoreletState.getIdleIsInWork()) {
			// Idle is stopped only when the corelet is already off; a press while it is on turns
			// it off and leaves idle alone.
			DisplayListener.stopIdle();
		}
	}
}
