package DorlaTo;

import Modules.CoreletFileSystem;
import Modules.ModulesActivator;

import DorlaTo.MainList.ListFormatter;
import DorlaTo.Plugin.PluginLoader;

import com.motorola.synerj.fw.EventHandler;
import com.motorola.synerj.fw.EventManager;
import com.motorola.synerj.svc.device.Case;

import java.util.Timer;

//TODO: need to core recode
//this class must not be based on DorlaTo
public final class VC_Network implements EventHandler {
	/**
	 * Event names are matched by equals in handleEvent, so each string must stay identical to the
	 * name the sender posts.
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
	 * This name is never registered in the constructor, so handleEvent never receives it.
	 */
	public static final String vcKyeboardLock = "svc.device.Keyboard.KEYBOARD_LOCK_EVENT";
		
	/**
	 * Set only when a flip-close (flip state 2) switched the corelet off; a flip-open (state 1)
	 * restores views only while it is true.
	 */
	private boolean bAfterFlip;
	
	public VC_Network() {
		//starting periodic system timer
		new Timer().scheduleAtFixedRate(new FashistSystemTask(), 10000, 60000);
		//FIXME: here we must start search of folders
		fireSystemFolder();
		//starting frameworklistener
		try {
			// Each subsystem is started in its own try block, so a failure in one is only printed
			// and the rest still start.
			FrameworkListener.activateFrameworkListener();
		} catch (Exception e) {
			System.out.println("VC SYSTEM ERROR: loading FrameworkListener is faled");
		}
		//starting displsylistener
		try {
			DisplayListener.activateDisplayListener();
		} catch (Exception e) {
			System.out.println("VC SYSTEM ERROR: loading DisplayListener is faled");
		}
		//registering modules
		//TODO: write modules
		try {
			ModulesActivator.activateModules();
		} catch (Exception e) {
			System.out.println("VC SYSTEM ERROR: loading ModulesActivator is faled");
		}
		try {
			PluginLoader.activatePlugins();
		} catch (Exception e) {
			System.out.println("VC SYSTEM ERROR: loading PluginLoader is faled");
		}
		// Handlers are registered after the listeners and plugins are up, so an event cannot reach
		// handleEvent before DisplayListener is active.
		EventManager.registerEventHandler(vcFlip, this);
		EventManager.registerEventHandler(vcStartDod, this);
		EventManager.registerEventHandler(vcChangeView, this);
		EventManager.registerEventHandler(vcRespawnViews, this);
		EventManager.registerEventHandler(vcStartCorelet, this);
		EventManager.registerEventHandler(vcRestartCorelet, this);
		EventManager.registerEventHandler(vcRedButtonPress, this);
		EventManager.registerEventHandler(vcShutDownCorelet, this);
		//TODO: need decide about view type in autostart (use views or idle)
		if(Settings.getInstance().getSettingOn(6)) {
			//TODO: need to check device for idle\menu loading
			new DorlaTo2Closure(this).start();
		} else {
			// Without autostart the corelet begins in state 4 (off) and waits for
			// ITUNES_START_PLAY.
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
	 * aEventState carries the key state for the red key and the window type for ChangeView; the
	 * other events ignore it.
	 */
	public final void handleEvent(Object aEventName, int aEventState, Object aEventParam) {
		// DOD event
		if (aEventName.equals(vcStartDod)) { 
			//TODO: need add event for add icon as action
		}
		// start event
		else if (aEventName.equals(vcStartCorelet)) { 
			//state 4: corelet is off, state 2: corelet is on
			if(CoreletState.getCoreletState() == 4) {
				CoreletState.setCoreletState(2);
				// A fresh main window is pushed only when there are no saved views to restore.
				if(!DisplayListener.restoreViews())
					DisplayListener.pushView(ListFormatter.fireMainWindow(ListFormatter.iCurrentWindowType));
				bAfterFlip = false;
			}
			else if(CoreletState.getCoreletState() == 2) {
				// A second start while on only respawns the main view, unless a red-key press is
				// still marked for attention.
				if(!CoreletState.getAttentionRedButton())
					EventSender.sendEvent(vcRespawnViews, 0);
				else {
					DisplayListener.clearFlipView();
					if (!DisplayListener.restoreViews())
						DisplayListener.pushView(ListFormatter.fireMainWindow(ListFormatter.iCurrentWindowType));
					CoreletState.setAttentionRedButton(false);
					bAfterFlip = false;
				}
			}
		}
		else if(aEventName.equals(vcRedButtonPress)) {
			// A state of 0 is ignored, so only a nonzero key state turns the corelet off or stops
			// idle.
			if(aEventState != 0) {
				//TODO: need add start
				if(CoreletState.getCoreletState() == 2) {
					CoreletState.setCoreletState(4);
					DisplayListener.clearFlipView();
					bAfterFlip = false;
				}
				else if (CoreletState.getIdleIsInWork()) {
					DisplayListener.stopIdle();
				}
			}
		} 
		else if(aEventName.equals(vcFlip)) {
			// When setting 4 is on, any flip event turns the corelet off and never arms
			// bAfterFlip, so opening the flip will not bring it back.
			if(!Settings.getInstance().getSettingOn(4)) {
				if (Case.getFlipState() == 2) {
					if(CoreletState.getCoreletState() == 2) {
						CoreletState.setCoreletState(4);
						DisplayListener.clearFlipView();
						bAfterFlip = true;
					} 
				} else if (Case.getFlipState() == 1) {
					// Only a corelet switched off by closing the flip is reopened here, not one
					// turned off by the red key.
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
			//TODO: need make more safe views clearening
			DisplayListener.clearView();
			DisplayListener.pushView(ListFormatter.fireMainWindow(ListFormatter.iCurrentWindowType));
		}
		//repasing views
		else if (aEventName.equals(vcChangeView)) {
			// Here aEventState is the window type passed to fireMainWindow.
			DisplayListener.replaseView(ListFormatter.fireMainWindow(aEventState));
		}
		//exiting from VC
		else if (aEventName.equals(vcShutDownCorelet)) {
			FrameworkListener.shutDownCorelet();
		}
		//restarting corelet and systems
		else if(aEventName.equals(vcRestartCorelet)) {
			// The restart sends a red-key event with state 1 to turn the corelet off first, then
			// rebuilds each subsystem, then sends start.
			EventSender.sendEvent(vcRedButtonPress, 1);
			//TODO: need make "soft restart" without canvas remooving
			DisplayListener.deactivateDisplayListener();
			// These calls are not guarded, so unlike in the constructor a failure here stops the
			// restart part way through.
			DisplayListener.activateDisplayListener();
			ModulesActivator.deactivateModules();
			ModulesActivator.activateModules();
			PluginLoader.shutAllPlugins(true, false);
			PluginLoader.activatePlugins();
			EventSender.sendEvent(vcStartCorelet, 0);
		}
	}
}
