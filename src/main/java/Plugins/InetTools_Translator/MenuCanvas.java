/*
 * Shows a row of tabs across the top, one per MenuItem, with the selected item's text view drawn
 * below. All drawing goes into an offscreen buffer that paint copies to the screen. Arrow keys set
 * an action on a background thread, which repeats it every 200 ms until a key is released. Other
 * keys act once. open must run before addItem, because addItem sizes each item from width and
 * height and draws into the buffer that setup creates.
 */
package Plugins.InetTools_Translator;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorvitra.lcdui.Canvas;
import dorvitra.lcdui.Display;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.List;

public final class MenuCanvas extends Canvas
{
	/**
	 * height already includes the trim passed to open.
	 */
	private int width, height;
	private int fontHeight;
	/**
	 * Passed to each item's ScrollableText; the tab font ignores it.
	 */
	private int fontSize;
	private Font font;
	private Vector items;
	/**
	 * Index of the leftmost drawn tab. selectIndex lowers it, and drawItems raises it when the
	 * selected tab runs off the right edge.
	 */
	private int scrollOffset = 0;
	/**
	 * Extra tab height so icons taller than the text fit; 0 without icons.
	 */
	private int headerOffset = 0;
	/**
	 * Setting this directly skips the state changes that selectIndex makes.
	 */
	public int selected = 0;
	private Image buffer;
	private Graphics bufferGraphics;
	private Display display;
	private SpriteSheet icons = new SpriteSheet();
	public Main main;

	private KeyRepeater keyRepeater = new KeyRepeater();

	//repeats the held key action: 0 = previous item, 1 = next item,
	//2 = scroll text up, 3 = scroll text down
	private class KeyRepeater extends Thread
	{
		public int action = 1;
		public volatile boolean pressed = false;

		/**
		 * Polls every 20 ms, so a press acts within about 20 ms, then repeats every 200 ms while
		 * pressed stays true. Actions 2 and 3 scroll the selected item's view.
		 */
		public final void run()
		{
			while(true)
			{
				if(pressed)
				{
					if(action == 1)
						selectNext();
					else if(action == 0)
						selectPrevious();
					else if(action == 2)
					{
						MenuItem item = getItem(selected);
						item.view.scrollUp();
						drawSelection();
					}
					else if(action == 3)
					{
						MenuItem item = getItem(selected);
						item.view.scrollDown();
						drawSelection();
					}
					try
					{
						Thread.sleep(200);
					}
					catch(InterruptedException q)
					{
					}
				}
				// With no key held the thread waits a little instead of spinning.
				else
				{
					try
					{
						Thread.sleep(20);
					}
					catch(InterruptedException q)
					{
					}
				}
			}
		}
	}

	public MenuCanvas()
	{
		items = new Vector();
		// The thread starts with the canvas, never ends, and runs at minimum priority.
		keyRepeater.setPriority(Thread.MIN_PRIORITY);
		keyRepeater.start();
	}

	private void setup(Display display, int fontSize, int trim)
	{
		this.display = display;
		this.fontSize = fontSize;

		// Cleared so drawItems inside setup draws tabs without icons; open sets icons again after
		// setup returns.
		icons = null;

		//get size
		width = getWidth();
		// A negative trim shrinks the drawing area, e.g. canvas 208 with trim -8 gives 200.
		height = getHeight() + trim;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		// A new buffer on every open discards earlier drawing, so existing items are redrawn
		// below.
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();

		if(items.size() > 0)
		{
			//make sure the menu is drawn
			drawItems();

			//then draw selection
			drawSelection();
		}
	}

	public final void open(Display display, int fontSize, int trim,
						SpriteSheet icons)
	{
		setup(display, fontSize, trim);
		this.icons = icons;
		// Example: icon frames 16 high with a 12-pixel font give headerOffset 16 - 12 + 1 = 5.
		if((icons != null) && (icons.frameHeight > fontHeight))
			headerOffset = icons.frameHeight - fontHeight + 1;
	}

	/**
	 * The view gets the area under the tab bar: height 200, font 12 and offset 5 give 200 - 12 - 5
	 * - 2 = 181. The first item added starts selected.
	 */
	public final void addItem(String text, List list, int iconIdx,
							SpriteSheet tagImageSheet)
	{
		//add the item to the list; state 0 = normal, 1 = selected
		MenuItem item = new MenuItem(this, text, iconIdx, list,
				width, height - fontHeight - headerOffset - 2, 1, 999, fontSize);
		item.state = 0;
		item.view.sprites = tagImageSheet;
		if(items.size() == 0)
			item.state = 1;
		items.addElement(item);

		//get getItem(selected) redrawn
		drawSelection();

		//update the menu
		drawItems();
	}

	public final MenuItem getItem(int index)
	{
		return (MenuItem) items.elementAt(index);
	}

	/**
	 * Wraps from the last item to index 0.
	 */
	public final void selectNext()
	{
		if(selected < getItemCount() - 1)
			selectIndex(selected + 1);
		else
			selectIndex(0);
	}

	/**
	 * Out-of-range indexes are ignored. The old tab returns to state 0 whatever state it had. Only
	 * leftward scrolling happens here; drawItems handles scrolling to the right.
	 */
	public final void selectIndex(int index)
	{
		if(index > -1 && index < getItemCount())
		{
			if(index < scrollOffset)
				scrollOffset = index;
			MenuItem item = getItem(selected);
			item.state = 0;
			selected = index;
			item = getItem(selected);
			item.state = 1;
			drawSelection();
			drawItems();
		}
	}

	/**
	 * Wraps from 0 to the last item. With no items this asks for -1, which selectIndex ignores.
	 */
	public final void selectPrevious()
	{
		if(selected > 0)
			selectIndex(selected - 1);
		else
			selectIndex(getItemCount() - 1);
	}

	public final int getItemCount()
	{
		return items.size();
	}

	/**
	 * Lays tabs out left to right from scrollOffset. Each tab is text width plus icon width plus 2
	 * wide, followed by a 6-pixel step.
	 */
	private void drawItems()
	{
		int x = 0;
		int idx = 0;
		int tabHeight = 0;
		boolean selectedDrawn = false;
		MenuItem item = null;

		//clear the tab bar
		bufferGraphics.setColor(223, 223, 223);
		bufferGraphics.fillRect(0, 0, width, fontHeight + 3 + headerOffset);
		bufferGraphics.setColor(0, 0, 0);
		bufferGraphics.drawLine(0, fontHeight + 3 + headerOffset,
								width + 3, fontHeight + 3 + headerOffset);

		int lastWidth;
		// Keeps drawing past the right edge until the selected tab has been drawn.
		for(; (x < width || !selectedDrawn) && scrollOffset + idx < items.size();
			x += lastWidth + 6, idx++)
		{
			item = getItem(scrollOffset + idx);

			int imgOfs = (icons != null) &&
					(item.iconIndex > -1) && (item.iconIndex < icons.frameCount) ?
					(icons.frameWidth + 1) : 0;

			//clip text strings
			String text = item.text;
			// Long labels keep a prefix plus ".." plus their last two characters, so they fit
			// within width - 10 - imgOfs. For example, "abcdefghij" could become "abcd..ij".
			if(font.stringWidth(text) >= width - 10 - imgOfs)
			{
				int q = text.length() - 3;
				while((q >= 0) &&
					(font.substringWidth(text, 0, q) >
					(width - 10 - imgOfs) -
					(font.stringWidth(".." + text.substring(text.length() - 2)))))
					q--;
				text = text.substring(0, q) + ".." + text.substring(text.length() - 2);
			}

			lastWidth = font.stringWidth(text) + imgOfs + 2;
			tabHeight = fontHeight + headerOffset;

			//draw menu box according to state
			bufferGraphics.setFont(font);
			// The selected tab starts at y 0 and is 2 pixels taller, so it stands above the
			// others, which start at y 2. The last setColor in each branch is the label colour. A
			// state not listed here gets no box.
			if(item.state == 1)
			{
				//draw a dark yellow menu button
				selectedDrawn = true;
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.fillRect(x + 1, 0, lastWidth + 5, tabHeight + 4);
				bufferGraphics.setColor(150, 150, 0);
				bufferGraphics.fillRect(x + 2, 1, lastWidth + 3, tabHeight + 3);
				bufferGraphics.setColor(255, 255, 255);
				bufferGraphics.fillRect(x + 3, 2, lastWidth + 1, tabHeight + 2);
				bufferGraphics.setColor(0, 0, 0);
			}
			else if(item.state == 0)
			{
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.fillRect(x + 1, 2, lastWidth + 5, tabHeight + 2);
				bufferGraphics.setColor(170, 170, 170);
				bufferGraphics.fillRect(x + 2, 3, lastWidth + 3, tabHeight);
				bufferGraphics.setColor(225, 225, 225);
				bufferGraphics.fillRect(x + 3, 4, lastWidth + 1, tabHeight - 1);
				bufferGraphics.setColor(0, 0, 0);
			}
			else if(item.state == 5)
			{
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.fillRect(x + 1, 2, lastWidth + 5, tabHeight + 2);
				bufferGraphics.setColor(170, 0, 0);
				bufferGraphics.fillRect(x + 2, 3, lastWidth + 3, tabHeight);
				bufferGraphics.setColor(225, 225, 225);
				bufferGraphics.fillRect(x + 3, 4, lastWidth + 1, tabHeight - 1);
				bufferGraphics.setColor(250, 80, 80);
			}
			else if(item.state == 3)
			{
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.fillRect(x + 1, 2, lastWidth + 5, tabHeight + 2);
				bufferGraphics.setColor(0, 0, 170);
				bufferGraphics.fillRect(x + 2, 3, lastWidth + 3, tabHeight);
				bufferGraphics.setColor(225, 225, 225);
				bufferGraphics.fillRect(x + 3, 4, lastWidth + 1, tabHeight - 1);
				bufferGraphics.setColor(0, 0, 170);
			}
			else if(item.state == 2)
			{
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.fillRect(x + 1, 2, lastWidth + 5, tabHeight + 2);
				bufferGraphics.setColor(170, 0, 170);
				bufferGraphics.fillRect(x + 2, 3, lastWidth + 3, tabHeight);
				bufferGraphics.setColor(225, 225, 225);
				bufferGraphics.fillRect(x + 3, 4, lastWidth + 1, tabHeight - 1);
				bufferGraphics.setColor(170, 0, 170);
			}
			else if(item.state == 4)
			{
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.fillRect(x + 1, 2, lastWidth + 5, tabHeight + 2);
				bufferGraphics.setColor(0, 0, 170);
				bufferGraphics.fillRect(x + 2, 3, lastWidth + 3, tabHeight);
				bufferGraphics.setColor(225, 225, 225);
				bufferGraphics.fillRect(x + 3, 4, lastWidth + 1, tabHeight - 1);
				bufferGraphics.setColor(0, 0, 170);
			}
			// The label sits at headerOffset + 3, below the space kept for a taller icon.
			bufferGraphics.drawString(text, x + imgOfs + 3,
								headerOffset + 3, Graphics.LEFT | Graphics.TOP);

			//display icon if feasible
			if((icons != null) && (item.iconIndex > -1) &&
				(item.iconIndex < icons.frameCount))
			{
				icons.drawFrame(bufferGraphics, item.iconIndex, x + 4, 4);
			}
		}

		//scroll on if the last drawn item is selected and runs off the edge
		if((item.state == 1) && (x >= width))
		{
			scrollOffset++;
			drawItems();
		}

		//repaint the new area
		repaint(0, 0, width, tabHeight + 6);
	}

	/**
	 * Paints the view under the tab bar, then draws an orange down-pointing marker 6, 4 and 2
	 * pixels wide near the bottom-right corner. Only the area below the tabs is repainted.
	 */
	public final void drawSelection()
	{
		MenuItem item = getItem(selected);
		item.view.paint(bufferGraphics, 0, headerOffset + fontHeight + 3);
		bufferGraphics.setColor(235, 100, 0);
		bufferGraphics.drawLine(width - 14, height - 7, width - 9, height - 7);
		bufferGraphics.drawLine(width - 13, height - 6, width - 10, height - 6);
		bufferGraphics.drawLine(width - 12, height - 5, width - 11, height - 5);
		repaint(0, headerOffset + fontHeight + 4, width, height - fontHeight - headerOffset - 4);
	}

	private void showScreen(Displayable d)
	{
		display.setCurrent(d);
	}

	public final void paint(Graphics g)
	{
		g.drawImage(buffer, 0, 0, 0);
	}

	/**
	 * 50, 56, 52 and 54 are the key codes of '2', '8', '4' and '6'. Those movement keys only arm
	 * the repeater. '1' resets the view, '7' scrolls to the end, '3' and '9' page, and '#' shows
	 * the item's list.
	 */
	public final void keyPressed(int c)
	{
		if((getGameAction(c) == Canvas.UP) || (c == 50) ||
		   (c == -13))
		{
			keyRepeater.action = 2;
			keyRepeater.pressed = true;
		}
		else if((getGameAction(c) == Canvas.DOWN) || (c == 56) ||
		   (c == -14))
		{
			keyRepeater.action = 3;
			keyRepeater.pressed = true;
		}
		else if((getGameAction(c) == Canvas.LEFT) || (c == 52))
		{
			keyRepeater.action = 0;
			keyRepeater.pressed = true;
		}
		else if((getGameAction(c) == Canvas.RIGHT) || (c == 54))
		{
			keyRepeater.action = 1;
			keyRepeater.pressed = true;
		}
		else if(c == 49)
		{
			MenuItem item = getItem(selected);
			item.view.reset();
			drawSelection();
		}
		else if(c == 55)
		{
			MenuItem item = getItem(selected);
			item.view.scrollToEnd();
			drawSelection();
		}
		else if(c == 51)
		{
			MenuItem item = getItem(selected);
			item.view.pageUp();
			drawSelection();
		}
		else if(c == 57)
		{
			MenuItem item = getItem(selected);
			item.view.pageDown();
			drawSelection();
		}
		else if((c == 35) || (c == -7) || (c == -4))
		{
			showScreen(getItem(selected).list);
		}
		else if(getGameAction(c) == Canvas.FIRE)
		{
			// Only acts once main has been assigned.
			if(main != null)
				main.copySelectedText(this);
		}
	}

	public final void keyReleased(int c)
	{
		// Any release stops the repeat, even of a different key than the one held.
		keyRepeater.pressed = false;
	}
}
