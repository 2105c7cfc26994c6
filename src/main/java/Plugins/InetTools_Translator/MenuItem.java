/*
 * Bundles one tab's label, icon frame index, draw state and the List that MenuCanvas shows for it,
 * with a ScrollableText view built at the size the canvas passes in.
 */
package Plugins.InetTools_Translator;

import dorvitra.lcdui.List;

public final class MenuItem
{
	public String text;
	public List list;
	public int state;
	public int iconIndex;
	public ScrollableText view;

	public MenuItem(MenuCanvas owner, String text, int iconIndex,
		List list, int width, int height, int selectionMode, int refresh, int fontSize)
	{
		this.text = text;
		this.list = list;
		this.iconIndex = iconIndex;
		view = new ScrollableText(width, height, fontSize, selectionMode, null);
	}
}
