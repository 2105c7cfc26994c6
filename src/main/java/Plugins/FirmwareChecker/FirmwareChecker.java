/*
 * Checks whether a fixed list of platform and vendor classes can be loaded, and prints one error
 * line for each class that cannot. The constructor does all the probing, so the report appears as
 * soon as an instance is created. Each lookup is independent, so the messages come out in probe
 * order and a missing class never hides the ones after it. checkSelf starts a short-lived
 * FirmwareCheckerThread, which sets the status area to 1, waits one second, then sets it back to
 * 0; the method returns false at once without waiting for it.
 */
package Plugins.FirmwareChecker;

import UIBase.UINullBase;

/**
 * Probes the firmware for the classes the program relies on and reports each one that is missing.
 */
public final class FirmwareChecker extends UINullBase {
	
	/**
	 * All probes run during construction and finish before the constructor returns. No probe
	 * result is stored, so the printed lines are the only record of which classes were missing.
	 */
	public FirmwareChecker() {

		// Each name gets its own try block so that one failed lookup is reported and the next
		// probe still runs; if three classes are absent, exactly three error lines are printed.
		try
		{
			// Class.forName also initializes the class it finds, so its static initializer runs
			// here. Only ClassNotFoundException is caught, so any other throwable raised while
			// loading or initializing escapes the constructor and skips the remaining probes.
			Class.forName("com.motorola.synerj.ui.PrimaryView");
		}
		catch (ClassNotFoundException e)
		{
			// The message goes to standard output with a fixed prefix, followed by the exception's
			// own message.
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.fw.EventHandler");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.fw.EventManager");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.svc.device.Case");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.PrimaryViewBase");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.PrimaryDisplay");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.PrimaryDisplayListener");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.dialog.NoticeDialog");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.fw.Framework");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.fw.FrameworkStopListener");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.fw.FrameworkSuspendListener");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.fw.FrameworkResumeListener");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.Adjuster");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.widget.Title");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.widget.List");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.widget.ListAdjustments");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.widget.StringListItem");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.widget.StringListItemAdjustments");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.dialog.ListDialogBase");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.UICommandListener");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.UIKeyboardListener");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			// Standard optional platform APIs are probed the same way as the vendor classes, so a
			// missing optional package is reported without stopping the check.
			Class.forName("javax.microedition.io.Connector");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("javax.wireless.messaging.TextMessage");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.svc.device.Network");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("javax.wireless.messaging.MessageConnection");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.util.Content");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.Animation");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.svc.auf.FileSystem");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("javax.microedition.io.file.FileConnection");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("javax.microedition.io.file.FileSystemRegistry");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.synerj.ui.UIGraphics");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.funlight.Region");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			Class.forName("com.motorola.funlight.FunLight");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		try
		{
			// This is the status-area class that FirmwareCheckerThread calls when checkSelf runs,
			// so its result shows whether that thread can do its work.
			Class.forName("com.motorola.itunes.StatusArea");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Firmware Checker: Error :" + e.getMessage());
		}
		
		
	}

	/**
	 * starts the fixer thread.
	 */
	private boolean startFixer() {
		// The new thread gets this instance and is started without being joined, so the caller
		// never waits for the one-second status pulse.
		new FirmwareCheckerThread(this).start();
		// The result is a constant and does not depend on what the thread does; a failure inside
		// the thread is swallowed there and never reaches this caller.
		return(false);
	}


	/**
	 * The checker holds no resources, so there is nothing to release; a thread that is already
	 * running keeps going on its own.
	 */
	public void destroySelf() {

	}
	
	/**
	 * Every call starts a fresh thread, so two calls less than a second apart give two overlapping
	 * status pulses. The first thread to finish sets the status back to 0 while the second is
	 * still waiting.
	 */
	public boolean checkSelf() {
		return(startFixer());
	}
	
	/**
	 * Launching does nothing, because all the checking happens in the constructor and in
	 * checkSelf.
	 */
	public void launch() {
		
	}


}
