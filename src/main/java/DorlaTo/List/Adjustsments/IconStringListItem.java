/*
 * A list row that draws its icon at the left, centred in height, with the text 6 pixels right of
 * it; with no icon it paints as a plain string row.
 */
package DorlaTo.List.Adjustsments;

import com.motorola.synerj.ui.UIGraphics;
import com.motorola.synerj.ui.widget.StringListItem;

import javax.microedition.lcdui.Image;

//text row with the adjustments' icon on the left
public class IconStringListItem extends StringListItem {
	private Image imIcon;
	
	public IconStringListItem(IconStringListItemAdjustments aAdjustments, String aText, boolean aShowIcon) {
		super(aAdjustments, aText);
		if(aShowIcon)
			imIcon = aAdjustments.getIcon();
	}
	
	protected void paint(UIGraphics g, int width, int height, boolean selected) {
		if(imIcon == null) {
			super.paint(g, width, height, selected);
			return;
		}
		// Centring example: a row 20 high and an icon 16 high give y = (20 - 16) / 2 = 2.
		g.drawImage(imIcon, 2, (height - imIcon.getHeight()) / 2, 0);
		g.drawString(getText(), imIcon.getWidth() + 6, 2, 0);
	}
}
