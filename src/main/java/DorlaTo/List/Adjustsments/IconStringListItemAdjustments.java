/*
 * A string-row look that carries one icon, which IconStringListItem reads with getIcon when its
 * row shows it; each getAdjustments call builds a new instance.
 */
package DorlaTo.List.Adjustsments;

import com.motorola.synerj.ui.widget.StringListItemAdjustments;

import javax.microedition.lcdui.Image;

//string item look with an icon on the left
public class IconStringListItemAdjustments extends StringListItemAdjustments {
	private Image imIcon;
	
	private IconStringListItemAdjustments(Image aIcon) {
		imIcon = aIcon;
	}
	
	public static IconStringListItemAdjustments getAdjustments(Image aIcon) {
		return new IconStringListItemAdjustments(aIcon);
	}
	
	public Image getIcon() {
		return imIcon;
	}
}
