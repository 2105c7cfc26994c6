package Plugins.Gmail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row in the thread list: senders and date on the first line, then the read icon, snippet and
 * optional star.
 */
public final class ThreadItem extends Widget {
	
	/** The font used to draw the title string */
	private Font titleFont = Fonts.getBoldFont();
	
	/** The font used to draw the item's details string */
	private Font detailFont = Fonts.getBoldFont();
	
	/** The list row that this item represents */
	public ThreadRow row;
	
	/**
	 * Creates a thread list item corresponding to the given row.
	 * @param row The row in the list.
	 * @param width The width of the object in pixels.
	 */
	public ThreadItem(ThreadRow row, int width) {
		super("");
		this.row = row;
		this.width = width;
	}
	
	public final void paint(Graphics g, int xScroll, int yScroll, int screenW, int screenH, Widget focusedItem) {
		// The fonts follow the row's read state on every paint. getHeight uses whatever paint set
		// last, so before the first paint it measures with the bold font.
		titleFont = row.read ? Fonts.getPlainFont() // read
				: Fonts.getBoldFont(); // unread
		
		detailFont = titleFont;
    
		final int padding = 4;
		int y = yScroll + padding;
		int x = xScroll + padding;
    
		// Fill the entire item with white, or the highlight color
		g.setColor(this == focusedItem ? 0x005691f0 : 0x00ffffff);
		g.fillRect(xScroll, yScroll, screenW, screenH);
    
		// Draw date, right justified
		g.setFont(Fonts.getPlainFont());
		String timestamp = row.date.toString();
		int dateWidth = GraphicsUtil.stringWidth(Fonts.getPlainFont(), timestamp);
		g.setColor(this == focusedItem ? 0x00FFFFFF : 0x00666666);
		GraphicsUtil.drawString(g, timestamp, screenW - dateWidth - padding, y);
    
		// Draw title, left justified
		g.setFont(titleFont);
		g.setColor(this == focusedItem ? 0x00FFFFFF : 0x00000000);
		// The senders are clipped to leave room for the date, the padding and an 8 px gap.
		GraphicsUtil.drawString(g, GraphicsUtil.clipText(row.senders,
			                                 titleFont,
			                                 screenW - dateWidth - padding - 8),
				         x, y);
    
		y += titleFont.getHeight() + 2;
    
		// Load icons
		Image readIcon = null;
		Image starIcon = null;
		readIcon = row.read ? (
			row.hasAttachment ?
			Util.getIcon(4) :
			Util.getIcon(2)) :
			(
			row.hasAttachment ?
		  Util.getIcon(5) :
		  Util.getIcon(3));
		
		starIcon = Util.getIcon(1);
    
		// The star's height counts even for unstarred rows, so every row's detail line is the same
		// height.
		int iconHeight = Math.max(
			(starIcon != null) ? starIcon.getHeight() : 0,
				detailFont.getHeight()
		);
		int x2 = x;
		if (readIcon != null) {
			GraphicsUtil.drawImage(g, readIcon, x2, y + (iconHeight - readIcon.getHeight()) / 2);
			x2 += readIcon.getWidth() + 4;
		}
    
		// Draw snippet, left justified
		String snippet = GraphicsUtil.ellipsize(row.getSnippet(),
			                                     detailFont,
			                                     screenW
			                                     - ((row.starred && starIcon != null) ?
			                                       starIcon.getWidth() + 4 : 0)
			                                     - ((readIcon != null) ? readIcon.getWidth() : 0)
			                                     - 4 - 8);
    
		g.setFont(detailFont);
		GraphicsUtil.drawString(g, snippet, x2, y + (iconHeight - detailFont.getHeight()) / 2);
    
		// Draw star if necessary
		if (row.starred && starIcon != null)
			GraphicsUtil.drawImage(g, starIcon, screenW - padding - starIcon.getWidth(), y
				                                                  + (iconHeight - starIcon.getHeight()) / 2);
    
		g.setColor(0x00cccccc);
		g.drawLine(xScroll, yScroll + screenH - 1, xScroll + screenW, yScroll + screenH - 1);
	}
	
	public final int getHeight() {
		int iconHeight = (Util.getIcon(1) != null) ?
			Util.getIcon(1).getHeight()
			: 0;
    
		// Detail line plus the taller of title and icon, with padding
		return detailFont.getHeight() + Math.max(titleFont.getHeight(), iconHeight)
		+ 8 + 2 + 1;
	}
};
