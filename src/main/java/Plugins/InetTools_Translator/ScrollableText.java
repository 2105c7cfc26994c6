package Plugins.InetTools_Translator;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An item (like a TextField) that shows multi-colored, multi-font
 * scrollable text on one Canvas
 */
public final class ScrollableText
{
	/**
	 * Stored 3 pixels smaller than requested, leaving room for the scrollbar.
	 */
	public int width;
	public int height;
	public int fontSize;
	/**
	 * Mode 1 draws a highlight around the selected item; other values draw none.
	 */
	public int selectionMode = 0;
	public int selectedIndex = 0;
	public int topIndex = 0;
	/**
	 * Zero or negative: how many pixels of the item at topIndex are scrolled above the top edge.
	 */
	public int scrollOffset = 0;
	public Vector items;
	public SpriteSheet sprites;

	/**
	 * Создает новый экземпляр ScrollableText.
	 * @param width ширина
	 * @param height высота
	 * @param fontSize размер шрифта
	 */
	/**
	 * Создает новый экземпляр ScrollableText.
	 */
	public ScrollableText(int width, int height, int fontSize, int selectionMode, SpriteSheet sprites)
	{
		this.width = (width - 3);
		this.height = (height - 3);
		this.fontSize = fontSize;
		this.selectionMode = selectionMode;
		this.sprites = sprites;
		items = new Vector();
	}

	public final String getItemText(int i)
	{
		// Out-of-range indexes yield an empty string instead of throwing.
		return (i > -1) && (i < items.size()) ? ((TextBlock)items.elementAt(i)).text : "";
	}

	/**
	 * Добавляет текст табло
	 */
	/**
	 * Appends text to the items.
	 */
	public final void append(String text)
	{
		// White background (0xFFFFFF) is the value TextFragment treats as no background fill.
		appendStyled(text, 0, 16777215, Font.STYLE_PLAIN, fontSize);
	}

	/**
	 *
	 * Добавляет текст стиля
	 */
	/**
	 * Appends styled text to the items.
	 */
	public final void appendStyled(String text, int textColor, int backgroundColor, int fontStyle, int fontSize)
	{
		insertStyled(text, textColor, backgroundColor, fontStyle, fontSize, items.size());
	}

    /**
     *   вставляет текст стиля
     */
    /**
     * inserts styled text.
     */
	public final void insertStyled(String str, int textColor, int backgroundColor, int fontStyle, int fontSize, int index)
	{
		// Empty strings are ignored and add no item; an existing index appends to that item rather
		// than inserting a new one.
		if (str.length() > 0)
			if (index < items.size())
				((TextBlock)items.elementAt(index)).appendText(str, textColor, backgroundColor, fontStyle, fontSize);
			else
			{
				// Any index at or past the end adds one item, so the lookup below is only valid
				// when index equals size.
				items.addElement(new TextBlock(this));
				((TextBlock)items.elementAt(index)).appendText(str, textColor, backgroundColor, fontStyle, fontSize);
			}
	}

	/**
	 *  прокрутка предмет  вверх
	 */
	/**
	 * Scrolls items up.
	 */
	public final void scrollUp()
	{
		// Nothing to do when already at the first item with no partial offset.
		if ((selectedIndex > 0) || (scrollOffset < 0))
			if (selectedIndex > topIndex)
				selectedIndex -= 1;
			else if (scrollOffset < 0)
			{
				// Moves 24 pixels at a time through a tall item, clamped so the offset never turns
				// positive.
				scrollOffset += 24;
				if (scrollOffset > 0)
					scrollOffset = 0;
			}
			else
			{
				scrollOffset = 0;
				topIndex -= 1;
				selectedIndex -= 1;

				// When the newly shown item is taller than the view, its bottom is aligned to the
				// view bottom.
				if (((TextBlock)items.elementAt(selectedIndex)).height > height)
					scrollOffset = (height - ((TextBlock)items.elementAt(selectedIndex)).height);
			}
	}

	/**
	 *  прокручивает items вниз
	 */
	/**
	 *   Scrolls items down.
	 */
	public final void scrollDown()
	{
		if (selectedIndex < items.size())
		{
			// The selection advances only while the selected item still starts inside the view.
			if ((heightBetween(topIndex, selectedIndex) + scrollOffset < height) && (selectedIndex < items.size() - 1))
				selectedIndex += 1;

			if (heightBetween(topIndex, selectedIndex) + scrollOffset >= height)
			{
				if (scrollOffset + ((TextBlock)items.elementAt(selectedIndex)).height > height) {
					// Items taller than the view scroll 24 pixels per press, with the last step
					// clamped to show the item's bottom.
					scrollOffset -= 24;
					if (scrollOffset + ((TextBlock)items.elementAt(selectedIndex)).height < height)
						scrollOffset = (height - ((TextBlock)items.elementAt(selectedIndex)).height - 2);
				}
				else if (heightBetween(topIndex, selectedIndex) + scrollOffset == height) {
					if (selectedIndex < items.size() - 1) {
						selectedIndex += 1;
					}
					if (scrollOffset + ((TextBlock)items.elementAt(selectedIndex)).height > height)
						scrollOffset -= 24;
					else
						scrollOffset -= heightBetween(topIndex, selectedIndex) + scrollOffset - height + 2;
				}
				else {
					scrollOffset -= heightBetween(topIndex, selectedIndex) + scrollOffset - height + 2;
				}
			}

			// Drops fully scrolled-off items from the top, carrying their height into scrollOffset
			// so the position is unchanged.
			while ((scrollOffset + ((TextBlock)items.elementAt(topIndex)).height <= 0) && (topIndex < items.size() - 1))
			{
				scrollOffset += ((TextBlock)items.elementAt(topIndex)).height;
				topIndex += 1;
			}
		}
	}

	/**
	 * прокручивает одну страницу items вниз
	 */
	/**
	 * Scrolls items down one page.
	 */
	public final void pageDown()
	{
		// Paging happens only when the content is taller than the view.
		if (heightBetween(0, items.size() - 1) > height - 5)
		{
			if (heightBetween(topIndex, items.size() - 1) + scrollOffset >= height * 2)
			{
				scrollOffset -= height;

				while ((scrollOffset + ((TextBlock)items.elementAt(topIndex)).height < 0) & (topIndex < items.size() - 2))
				{
					scrollOffset += ((TextBlock)items.elementAt(topIndex)).height;
					topIndex += 1;
				}
			}
			else
			{
				scrollOffset -= heightBetween(topIndex, items.size() - 1) + scrollOffset - height;

				while ((scrollOffset + ((TextBlock)items.elementAt(topIndex)).height <= 0) & (topIndex < items.size() - 2))
				{
					scrollOffset += ((TextBlock)items.elementAt(topIndex)).height;
					topIndex += 1;
				}
			}

			while ((scrollOffset + heightBetween(topIndex, selectedIndex) < height) && (selectedIndex < items.size())) {
				selectedIndex += 1;
			}
			// The selection moves to the item at the bottom edge of the new page, and the page is
			// nudged one pixel up; topIndex stays the item that scrollOffset is measured from.
			scrollOffset -= 1;
		}
	}

	/**
	 * прокручивает одну страницу items вверх
	 * Scrolls items up one page.
	 */
	public final void pageUp()
	{
		int oldTopIndex = topIndex;

		// Walks topIndex back until the items between the new and old top fill a view height.
		if (!items.isEmpty() && (heightBetween(0, topIndex) > height))
		{
			scrollOffset = 0;

			while ((heightBetween(topIndex, oldTopIndex) < height) & (topIndex > 0))
			{
				topIndex -= 1;
			}
		}
		else
		{
			scrollOffset = 0;
			topIndex = 0;
		}

		selectedIndex = topIndex;
	}

	/**
	 *  одним махом опускает items до конца
	 */
	/**
	 * Immediately scrolls items all the way to the end.
	 */
	public final void scrollToEnd()
	{
		topIndex = 0;
		// With no items the selection stays 0, as reset leaves it.
		selectedIndex = Math.max(items.size() - 1, 0);
		if (heightBetween(0, items.size() - 1) > height)
		{
			// Puts the last item's bottom 2 pixels above the view bottom, then normalizes
			// topIndex.
			scrollOffset = (height - heightBetween(0, selectedIndex) - 2);

			while ((scrollOffset + ((TextBlock)items.elementAt(topIndex)).height <= 0) & (topIndex < items.size() - 2))
			{
				scrollOffset += ((TextBlock)items.elementAt(topIndex)).height;
				topIndex += 1;
			}
		}
	}

	/**
	 * сбрасывает to a scroll offset of zero, showing the
	 * beginning of items.
	 */
	/**
	 *  сбрасывает to a scroll offset of zero, showing the
	 * beginning of items.
	 */
	public final void reset()
  {
    scrollOffset = 0;
    selectedIndex = 0;
    topIndex = 0;
  }

	/**
	 * Sums item heights from start to end inclusive; an empty range gives 0 and an index past the
	 * end throws.
	 */
	private int heightBetween(int start, int end)
	{
		int tempHeight = 0;
		for (int i = start; i <= end; i++) {
			tempHeight += ((TextBlock)items.elementAt(i)).height;
		}
		return tempHeight;
	}

	private void paintItems(Graphics g, int x, int y)
	{
		y = y + 2;

		if (!items.isEmpty())
		{
			int j = topIndex;

			// Stops once a view's height has been painted below the start point or the items run
			// out.
			for (int endy = y - scrollOffset; (y - endy < height) & (j < items.size()); j++)
			{
				if ((j == selectedIndex) & (selectionMode == 1))
				{
					g.setColor(219, 225, 231);
					g.fillRect(x + 3, y, width - 6, ((TextBlock)items.elementAt(j)).height);
					g.setColor(180, 180, 180);
					g.drawLine(x + 2, y, x + 2, y + ((TextBlock)items.elementAt(j)).height - 1);
					g.drawLine(x + 3, y - 1, x + width - 3, y - 1);
					g.drawLine(x + 3, y + ((TextBlock)items.elementAt(j)).height, x + width - 3, y + ((TextBlock)items.elementAt(j)).height);
					g.drawLine(x + width - 3, y, x + width - 3, y + ((TextBlock)items.elementAt(j)).height - 1);
				}
				((TextBlock)items.elementAt(j)).paint(g, x, y);

				y += ((TextBlock)items.elementAt(j)).height;
			}
		}
	}

	private void paintScrollbar(Graphics g, int x, int y)
	{
		x += width;

		g.setColor(180, 180, 180);
		g.drawRect(x - 1, y, 4, height);
		g.setColor(230, 230, 230);
		g.drawRect(x, y, 1, height);

		if (!items.isEmpty())
		{
			int totalHeight = heightBetween(0, items.size() - 1);
			// Content-to-view ratio scaled by 1000 to keep integer precision; e.g. 300 px of
			// content in a 100 px view gives 3000.
			int factor = totalHeight * 1000 / height;

			int marker_y = y;
			if (factor != 0) {
				// Marker position is the scrolled distance divided by that ratio.
				marker_y += (-scrollOffset + heightBetween(0, topIndex) - ((TextBlock)items.elementAt(topIndex)).height) * 1000 / factor;
			}
			int marker_height = 0;
			if (factor != 0) {
				marker_height = height * 1000 / factor;
			}
			// When everything fits, the marker would fill the track and is not drawn.
			if (marker_height < height)
			{
				g.setColor(170, 200, 250);
				g.fillRect(x, marker_y, 2, marker_height);
				g.setColor(100, 130, 180);
				g.fillRect(x + 1, marker_y, 1, marker_height);

				g.setColor(100, 100, 100);
				g.drawRect(x - 1, marker_y, 3, marker_height);
			}
		}
	}

	/** Paints the items, the scrollbar and the border. */
	public final void paint(Graphics g, int x, int y)
	{
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipw = g.getClipWidth();
		int cliph = g.getClipHeight();

		// Clips to the text area so scrolled items do not spill out; the caller's clip is restored
		// afterwards.
		g.setClip(x, y, width + 3, height + 1);

		g.setColor(255, 255, 255);
		g.fillRect(x, y + 1, width + 3, height);

		paintItems(g, x, y + scrollOffset);

		paintScrollbar(g, x, y + 1);

		g.setClip(clipx, clipy, clipw, cliph);

		g.setColor(100, 100, 100);
		g.drawRect(x, y, width + 2, height + 1);
	}

	public static SpriteSheet getSprites(ScrollableText scrollable)
	{
		return scrollable.sprites;
	}
}
