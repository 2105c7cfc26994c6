package Plugins.Gmail.com.google.gm;

import Plugins.Gmail.LoginPage;
import Plugins.Gmail.Util;
import Plugins.Gmail.MainController;
import Plugins.Gmail.Platform;
import Plugins.Gmail.Settings;

import dorvitra.lcdui.Display;
import dorvitra.midlet.MIDlet;

public class MiniGMail extends MIDlet
{
	private static boolean noPlatformWeb = false;
	private static boolean noPlatformCall = false;
	private static boolean exitBeforeUpdate = true;
	private static MainController controller = null;
	private static MiniGMail instance = null;

	
	public MiniGMail()
	{
	}

	public static MainController getController()
	{
		return controller;
	}

	public static MiniGMail getInstance()
	{
		return instance;
	}

	public final void startApp()
	{
		try
		{
			// Runs the setup only once: later calls, such as a resume after pauseApp, find the
			// controller set and do nothing.
			if(controller == null)
			{
				// The instance is set first, so currentDisplay() can show the error alert if the
				// setup fails.
				instance = this;
				// Settings are loaded before Platform and LoginPage so the three flags are in place
				// before anything reads them.
				Settings.load(this);
				noPlatformWeb = Settings.getBoolean(this, "NoPlatformWeb", false);
				noPlatformCall = Settings.getBoolean(this, "NoPlatformCall", false);
				exitBeforeUpdate = Settings.getBoolean(this, "ExitBeforeUpdate", true);
				Platform.initialize();
				LoginPage.loadDetails();
				controller = new MainController();

				String err = LoginPage.getLastError();
				// A first run or a stored error from the last session routes to screen 5 instead
				// of the normal start.
				if(Platform.isFirstRun() || (!Util.isBlank(err)))
					controller.showScreen(5);
				else
					controller.start();
			}
		}
		catch(OutOfMemoryError e)
		{
			Util.outOfMemory();
		}
		catch(Throwable e)
		{
			Util.showError("Network Error", e);
		}
	}

	public static Display currentDisplay()
	{
		// Returns the display for null until startApp has begun its first setup.
		return Display.getDisplay(getInstance());
	}

	public final void quit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	public final void pauseApp() {}

	// The next start builds the application again.
	public final void destroyApp(final boolean unconditional)
	{
		controller = null;
	}

	public static boolean isPlatformWebEnabled()
	{
		if(noPlatformWeb)
			return false;
		return true;
	}

	public static boolean isPlatformCallEnabled()
	{
		if(noPlatformCall)
			return false;
		return true;
	}

	public static boolean isExitBeforeUpdate()
	{
		return exitBeforeUpdate;
	}
}
