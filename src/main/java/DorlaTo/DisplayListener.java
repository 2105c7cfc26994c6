package DorlaTo;

import UIBase.UIInterface;

import DorlaTo.Plugin.PluginLoader;

import com.motorola.synerj.ui.PrimaryDisplay;
import com.motorola.synerj.ui.PrimaryDisplayListener;
import com.motorola.synerj.ui.PrimaryView;

import java.util.Vector;

/**
 * The corelet's view stack on its own PrimaryDisplay. vViews mirrors what is on the display,
 * bottom first; vFlipViews holds the stack saved by clearFlipView while the corelet is off.
 * Views pushed while the corelet is off join the saved stack and come back with restoreViews.
 */
public final class DisplayListener implements PrimaryDisplayListener {
	private static PrimaryDisplay pdDisplay;
	private static Vector vViews = new Vector();
	private static Vector vFlipViews;
	private static boolean bDisplayStarted;
	
	private DisplayListener() {
	}
	
	/**
	 * Starts with an empty stack and nothing saved; the display itself starts only with the first
	 * pushView or restoreViews.
	 */
	public static synchronized void activateDisplayListener() {
		pdDisplay = new PrimaryDisplay();
		pdDisplay.setListener(new DisplayListener());
		vViews = new Vector();
		vFlipViews = null;
		bDisplayStarted = false;
	}
	
	public static synchronized void deactivateDisplayListener() {
		if(pdDisplay == null)
			return;
		// Views come off top first before the display stops.
		takeViewsOff();
		stopDisplay();
		// The saved flip views go too, so a restart does not show again the views of plugins it
		// has just shut down.
		vFlipViews = null;
		pdDisplay = null;
	}
	
	public static synchronized void pushView(PrimaryView aView) {
		if(pdDisplay == null)
			return;
		//corelet is off: the view waits in the saved stack
		if(CoreletState.getCoreletState() != 2) {
			if(vFlipViews == null)
				vFlipViews = new Vector();
			// Removing first keeps each view once in the saved stack, moved to its top.
			vFlipViews.removeElement(aView);
			vFlipViews.addElement(aView);
			return;
		}
		// A view already in the stack is moved to the top.
		if(vViews.removeElement(aView))
			pdDisplay.popView(aView);
		pdDisplay.pushView(aView);
		vViews.addElement(aView);
		// Only the first push after a stop starts the display; bDisplayStarted keeps later pushes
		// from starting it again.
		startDisplay();
	}
	
	/**
	 * Works in either state: the view leaves both the saved stack and the shown one, and an
	 * unknown view is ignored.
	 */
	public static synchronized void popView(PrimaryView aView) {
		if(vFlipViews != null)
			vFlipViews.removeElement(aView);
		if(vViews.removeElement(aView))
			pdDisplay.popView(aView);
	}
	
	/**
	 * Swaps the top view for aView in whichever stack the current state uses; with an empty stack
	 * aView is just pushed.
	 */
	public static synchronized void replaseView(PrimaryView aView) {
		if(pdDisplay == null)
			return;
		if(CoreletState.getCoreletState() != 2) {
			if(vFlipViews != null && !vFlipViews.isEmpty())
				vFlipViews.removeElementAt(vFlipViews.size() - 1);
		} else if(!vViews.isEmpty()) {
			PrimaryView pvTop = (PrimaryView) vViews.lastElement();
			vViews.removeElementAt(vViews.size() - 1);
			pdDisplay.popView(pvTop);
		}
		pushView(aView);
	}
	
	//all views off, nothing saved
	public static synchronized void clearView() {
		if(pdDisplay == null)
			return;
		takeViewsOff();
		vFlipViews = null;
	}
	
	//corelet goes off: the stack is saved and the display stopped
	public static synchronized void clearFlipView() {
		if(pdDisplay == null)
			return;
		if(vFlipViews == null)
			vFlipViews = new Vector();
		// Bottom first, after anything already saved, so restoreViews pushes them back in the same
		// order.
		for(int i = 0; i < vViews.size(); i++)
			vFlipViews.addElement(vViews.elementAt(i));
		takeViewsOff();
		stopDisplay();
	}
	
	/**
	 * Pushes the saved stack back in its order and starts the display. Returns false when nothing
	 * was saved, so the caller pushes a new main window.
	 */
	public static synchronized boolean restoreViews() {
		if(pdDisplay == null || vFlipViews == null || vFlipViews.isEmpty()) {
			vFlipViews = null;
			return false;
		}
		Vector vSaved = vFlipViews;
		// Cleared before the pushes, so the saved stack is used once and a later clearFlipView
		// starts a fresh one.
		vFlipViews = null;
		for(int i = 0; i < vSaved.size(); i++) {
			pdDisplay.pushView((PrimaryView) vSaved.elementAt(i));
			vViews.addElement(vSaved.elementAt(i));
		}
		startDisplay();
		return true;
	}
	
	//ending of DorlaTo idle mode
	public static void stopIdle() {
		Vector vPlugins = PluginLoader.getPlugins();
		for(int i = 0; i < vPlugins.size(); i++)
			((UIInterface) vPlugins.elementAt(i)).idleStop(false);
		CoreletState.setIdleIsInWork(false);
	}
	
	private static void takeViewsOff() {
		// Top first, the reverse of the push order.
		while(!vViews.isEmpty()) {
			PrimaryView pvTop = (PrimaryView) vViews.lastElement();
			vViews.removeElementAt(vViews.size() - 1);
			pdDisplay.popView(pvTop);
		}
	}
	
	private static void startDisplay() {
		if(!bDisplayStarted) {
			bDisplayStarted = true;
			pdDisplay.start();
		}
	}
	
	private static void stopDisplay() {
		if(bDisplayStarted) {
			bDisplayStarted = false;
			pdDisplay.stop();
		}
	}
	
	// the display's focus changes go on to the loaded plugins
	public void gainFocus(PrimaryDisplay aDisplay) {
		// Only plugins that have an instance get the call; unbuilt ones are skipped.
		Vector vPlugins = PluginLoader.getPlugins();
		for(int i = 0; i < vPlugins.size(); i++)
			((UIInterface) vPlugins.elementAt(i)).gainFocus(aDisplay);
	}
	
	public void loseFocus(PrimaryDisplay aDisplay) {
		Vector vPlugins = PluginLoader.getPlugins();
		for(int i = 0; i < vPlugins.size(); i++)
			((UIInterface) vPlugins.elementAt(i)).loseFocus(aDisplay);
	}
	
	public void destroyed(PrimaryDisplay aDisplay) {
		Vector vPlugins = PluginLoader.getPlugins();
		for(int i = 0; i < vPlugins.size(); i++)
			((UIInterface) vPlugins.elementAt(i)).destroyed(aDisplay);
	}
}
