package DorlaTo.MainList;

import UIBase.UIListBase;

import DorlaTo.DorlaTo_2;
import DorlaTo.EventSender;
import DorlaTo.Plugin.PluginLoader;

import com.motorola.synerj.ui.PrimaryView;

/**
 * Builds DorlaTo's main window. Its menu is the one place that sends DorlaTo_ChangeView,
 * DorlaTo_Restart and DorlaTo_ShutDown.
 */
public final class ListFormatter {
	/**
	 * The only window type; the same value goes as the state of DorlaTo_ChangeView.
	 */
	public static final int iListWindow = 0;
	
	/**
	 * The type of the last main window built; respawn and restore build this type again.
	 */
	public static int iCurrentWindowType = iListWindow;
	
	//only the plugin list exists, so any other type gives it too
	public static PrimaryView fireMainWindow(int aWindowType) {
		iCurrentWindowType = iListWindow;
		MainWindow mwMain = new MainWindow();
		for(int i = 0; i < PluginLoader.getPluginsCount(); i++)
			mwMain.appendWithIcon(PluginLoader.getPluginName(i), PluginLoader.getPluginIcon(i));
		return mwMain;
	}
	
	/**
	 * The list of plugins. It is pushed and taken off by DisplayListener only, never through
	 * start()/stop(), which would report it to PluginLoader as a plugin.
	 */
	private static final class MainWindow extends UIListBase {
		private static final int lfCommand_Select = -1;
		private static final int lfCommand_Hide = 1;
		private static final int lfCommand_ListView = 2;
		private static final int lfCommand_Restart = 3;
		private static final int lfCommand_ShutDown = 4;
		
		private MainWindow() {
			setTitle("DorlaTo");
			setLeftSoftKeyString("Скрыть", lfCommand_Hide);
			setRightSoftKeyString("Выбрать", lfCommand_Select);
			setMenuCommandsTitle("Меню DorlaTo");
			addMenuCommand("Вид: список", lfCommand_ListView, 0);
			addMenuCommand("Перезапуск", lfCommand_Restart, 1);
			addMenuCommand("Выход", lfCommand_ShutDown, 2);
		}
		
		public void onCommand(int aCommand) {
			if(aCommand == lfCommand_Select) {
				// Rows with no plugin behind them are ignored; an index at or past the count would
				// throw in startPlugin.
				if(getCurrentItemIdx() < PluginLoader.getPluginsCount())
					PluginLoader.startPlugin(getCurrentItemIdx());
			}
			//hiding is the red key's way
			else if(aCommand == lfCommand_Hide)
				EventSender.sendEvent(DorlaTo_2.vcRedButtonPress, 1);
			else if(aCommand == lfCommand_ListView)
				EventSender.sendEvent(DorlaTo_2.vcChangeView, iListWindow);
			else if(aCommand == lfCommand_Restart)
				EventSender.sendEvent(DorlaTo_2.vcRestartCorelet, 0);
			else if(aCommand == lfCommand_ShutDown)
				EventSender.sendEvent(DorlaTo_2.vcShutDownCorelet, 0);
		}
		
		/**
		 * Nothing of its own to release; its rows come from PluginLoader.
		 */
		public void destroyExtend() {
		}
	}
}
