package DorlaTo;

import Modules.ModulesActivator;

import DorlaTo.Plugin.PluginLoader;

import com.motorola.synerj.fw.Framework;
import com.motorola.synerj.fw.FrameworkStopListener;

/**
 * Ends the corelet when the framework stops, and on DorlaTo_ShutDown.
 */
public final class FrameworkListener implements FrameworkStopListener {
	private static FrameworkListener flListener;
	
	private FrameworkListener() {
	}
	
	public static synchronized void activateFrameworkListener() {
		// Guarded so that repeated activation registers only one stop listener.
		if(flListener == null) {
			flListener = new FrameworkListener();
			Framework.addStopListener(flListener);
		}
	}
	
	/**
	 * Plugins first, then the modules and the display; the corelet is left off and shows nothing
	 * until it is loaded again.
	 */
	public static void shutDownCorelet() {
		PluginLoader.shutAllPlugins(true, true);
		ModulesActivator.deactivateModules();
		DisplayListener.deactivateDisplayListener();
		CoreletState.setCoreletState(4);
		// Cleared so the next start after loading builds a new main window instead of bringing
		// back a saved stack.
		CoreletState.setAttentionRedButton(false);
		VCLogger.writeLog("VC SYSTEM: corelet is shut down");
	}
	
	public boolean onFrameworkStop() {
		shutDownCorelet();
		return false;
	}
}
