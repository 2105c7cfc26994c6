package DorlaTo.Plugin;

import Modules.CoreletFileSystem;
import Modules.Message.Message;
import Modules.StringConverter;

import UIBase.UIInterface;
import UIBase.UINullBase;

import DorlaTo.VCLogger;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the plugins named in the plugin list resource, one class per line, in list order. A
 * plugin's display name and icon come from the "MIDlet-n: name, icon, class" line of its
 * /Plugins/<folder>/META-INF/MANIFEST.MF. View-less plugins (UINullBase) are built at load and
 * kept only if checkSelf() allows; the others are built when first selected.
 */
public final class PluginLoader {
	/**
	 * One fully qualified class per line; empty lines and lines starting with # are skipped.
	 */
	public static final String sPluginList = "/Plugins/plugins.txt";
	
	/**
	 * Listed plugins, in main-list order; each failure while loading one plugin leaves it out and
	 * the loading goes on with the next.
	 */
	private static Vector vPlugins = new Vector();
	
	public static void activatePlugins() {
		String[] arrPlugins = StringConverter.bytesToStrings(new CoreletFileSystem(sPluginList).readFromJAR());
		for(int i = 0; i < arrPlugins.length; i++)
			if(arrPlugins[i].length() > 0 && !arrPlugins[i].startsWith("#"))
				loadPlugin(arrPlugins[i]);
	}
	
	private static void loadPlugin(String sClass) {
		try {
			Class cPlugin = Class.forName(sClass);
			// Checked before any instance is made, so a wrong class is logged and skipped.
			if(!UIInterface.class.isAssignableFrom(cPlugin))
				throw new ClassCastException(sClass + " is not UIInterface");
			PluginEntry peEntry = new PluginEntry(sClass, cPlugin);
			readManifest(peEntry);
			if(UINullBase.class.isAssignableFrom(cPlugin)) {
				UINullBase nbPlugin = (UINullBase) cPlugin.newInstance();
				boolean bCheck = false;
				// The finally destroys a plugin that declined or whose checkSelf threw; such a
				// throw reaches the outer catch and the plugin is left out.
				try {
					bCheck = nbPlugin.checkSelf();
				} finally {
					if(!bCheck)
						nbPlugin.destroyPlugin();
				}
				if(!bCheck) {
					VCLogger.writeLog("VC SYSTEM: plugin " + sClass + " is not needed here");
					return;
				}
				// Only view-less plugins get an instance at load; the others keep uiPlugin null
				// until startPlugin.
				peEntry.uiPlugin = nbPlugin;
			}
			vPlugins.addElement(peEntry);
			VCLogger.writeLog("VC SYSTEM: plugin " + sClass + " is loaded as " + peEntry.sName);
		} catch (Throwable t) {
			VCLogger.writeLog("VC SYSTEM ERROR: loading plugin " + sClass + " is faled: " + t);
		}
	}
	
	//name and icon from the plugin folder's manifest
	private static void readManifest(PluginEntry peEntry) {
		String sName = null;
		String sIcon = "";
		try {
			// "Plugins.Foo.Bar" keeps its manifest in /Plugins/Foo/META-INF/MANIFEST.MF
			String sFolder = peEntry.sClass.substring(peEntry.sClass.indexOf('.') + 1);
			// A class with fewer than three segments has no second '.', so substring throws and
			// the name falls back to the last segment.
			sFolder = sFolder.substring(0, sFolder.indexOf('.'));
			String[] arrLines = StringConverter.bytesToStrings(new CoreletFileSystem("/Plugins/" + sFolder + "/META-INF/MANIFEST.MF").readFromJAR());
			for(int i = 0; i < arrLines.length; i++) {
				// MIDlet-Name holds only until a matching MIDlet-n line, which overrides it and
				// ends the scan.
				if(arrLines[i].startsWith("MIDlet-Name:") && sName == null)
					sName = arrLines[i].substring(12).trim();
				else if(arrLines[i].startsWith("MIDlet-") && arrLines[i].indexOf(':') > 0) {
					String sValue = arrLines[i].substring(arrLines[i].indexOf(':') + 1);
					int iFirst = sValue.indexOf(',');
					int iSecond = sValue.indexOf(',', iFirst + 1);
					// E.g. "MIDlet-1: Clock, /clock.png, Plugins.Clock.Main" gives name "Clock"
					// and icon "/clock.png" for that class.
					if(iFirst > 0 && iSecond > 0 && sValue.substring(iSecond + 1).trim().equals(peEntry.sClass)) {
						sName = sValue.substring(0, iFirst).trim();
						sIcon = sValue.substring(iFirst + 1, iSecond).trim();
						break;
					}
				}
			}
		} catch (Exception e) {
			VCLogger.writeLog("VC SYSTEM ERROR: no manifest for " + peEntry.sClass);
		}
		// Fallback: "Plugins.Foo.Bar" shows as "Bar".
		if(sName == null || sName.length() == 0)
			sName = peEntry.sClass.substring(peEntry.sClass.lastIndexOf('.') + 1);
		peEntry.sName = sName;
		if(sIcon.length() > 0) {
			try {
				// A failed icon only leaves imIcon null; the plugin still loads under its name.
				peEntry.imIcon = Image.createImage(sIcon);
			} catch (Exception e) {
				VCLogger.writeLog("VC SYSTEM ERROR: no icon " + sIcon);
			}
		}
	}
	
	public static int getPluginsCount() {
		return vPlugins.size();
	}
	
	public static String getPluginName(int aIndex) {
		return ((PluginEntry) vPlugins.elementAt(aIndex)).sName;
	}
	
	public static Image getPluginIcon(int aIndex) {
		return ((PluginEntry) vPlugins.elementAt(aIndex)).imIcon;
	}
	
	//plugin instances that exist now
	public static Vector getPlugins() {
		Vector vResult = new Vector();
		// Walks the list it read here, so a shutAllPlugins replacing vPlugins meanwhile leaves
		// this walk on the old entries.
		Vector vList = vPlugins;
		for(int i = 0; i < vList.size(); i++)
			if(((PluginEntry) vList.elementAt(i)).uiPlugin != null)
				vResult.addElement(((PluginEntry) vList.elementAt(i)).uiPlugin);
		return vResult;
	}
	
	/**
	 * Starts the plugin at this main-list index, building it if it has no instance. A plugin still
	 * marked started (a respawn cleared its views) is first stopped as if it had exited.
	 */
	public static void startPlugin(int aIndex) {
		PluginEntry peEntry = (PluginEntry) vPlugins.elementAt(aIndex);
		try {
			if(peEntry.uiPlugin != null && !peEntry.uiPlugin.getIsStopped())
				catchStopPlugin(peEntry.uiPlugin);
			if(peEntry.uiPlugin == null)
				peEntry.uiPlugin = (UIInterface) peEntry.cPlugin.newInstance();
			VCLogger.writeLog("VC SYSTEM: starting plugin " + peEntry.sClass);
			peEntry.uiPlugin.start();
		} catch (Throwable t) {
			VCLogger.writeLog("VC SYSTEM ERROR: starting plugin " + peEntry.sClass + " is faled: " + t);
			Message.showMessage("Ошибка", peEntry.sName + "|не запускается", Message.iTimeOutStandart, 2);
		}
	}
	
	/**
	 * Called from a plugin's stop(). A foreground plugin is destroyed and built anew when next
	 * selected; a background one keeps its instance and is shown again by the next start().
	 */
	public static void catchStopPlugin(UIInterface aPlugin) {
		// A plugin already stopped is not stopped a second time.
		if(!aPlugin.getIsStopped())
			aPlugin.stopWithoutCatch();
		if(!aPlugin.getIsBackgrounded()) {
			aPlugin.destroyPlugin();
			Vector vList = vPlugins;
			// Matched by identity, clearing every entry that holds this instance.
			for(int i = 0; i < vList.size(); i++)
				if(((PluginEntry) vList.elementAt(i)).uiPlugin == aPlugin)
					((PluginEntry) vList.elementAt(i)).uiPlugin = null;
		}
	}
	
	/**
	 * Stops and destroys the plugin instances: all of them when aWithBackground, else only the
	 * foreground ones. With aWithBackground the list is emptied too, ready for activatePlugins.
	 * aIsFinal tells only the log whether the corelet is ending.
	 */
	public static void shutAllPlugins(boolean aWithBackground, boolean aIsFinal) {
		Vector vList = vPlugins;
		for(int i = 0; i < vList.size(); i++) {
			PluginEntry peEntry = (PluginEntry) vList.elementAt(i);
			// A failing stop or destroy is logged, and the slot is cleared anyway.
			if(peEntry.uiPlugin != null && (aWithBackground || !peEntry.uiPlugin.getIsBackgrounded())) {
				try {
					peEntry.uiPlugin.stopWithoutCatch();
					peEntry.uiPlugin.destroyPlugin();
				} catch (Throwable t) {
					VCLogger.writeLog("VC SYSTEM ERROR: shutting plugin " + peEntry.sClass + " is faled: " + t);
				}
				peEntry.uiPlugin = null;
			}
		}
		if(aWithBackground)
			vPlugins = new Vector();
		VCLogger.writeLog(aIsFinal ? "VC SYSTEM: plugins are shut down" : "VC SYSTEM: plugins are unloaded");
	}
	
	private static final class PluginEntry {
		private String sClass;
		private String sName;
		private Image imIcon;
		private Class cPlugin;
		private UIInterface uiPlugin;
		
		private PluginEntry(String aClass, Class aPlugin) {
			sClass = aClass;
			cPlugin = aPlugin;
		}
	}
}
