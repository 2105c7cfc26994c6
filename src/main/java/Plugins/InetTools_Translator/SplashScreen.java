package Plugins.InetTools_Translator;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorvitra.lcdui.Canvas;

public final class SplashScreen extends Canvas
{
	private Font font;
	private Image buffer;
	private Graphics bufferGraphics;
	private Tag notice = null;
	private int width, height, lineHeight;
	private Image icon;
	private String currentLine = " ";
	private String previousLine = " ";
	private String oldestLine = " ";
	private Image spinnerImage;
	private Thread spinner;
	private Runnable spinnerAnimation;

	public final void initialize(
		String iconName, int trim, int fontSize)
	{
		spinner = null;
		width = getWidth();
		// A negative trim shortens the drawing area below the canvas height; a positive one
		// extends it.
		height = getHeight() + trim;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		lineHeight = font.getHeight();

		icon = loadImage(iconName);

		//Create buffer images and their graphics
		buffer = Image.createImage(width, height);
		// All drawing goes into this off-screen buffer, and paint only copies it, so partial
		// updates never flicker.
		bufferGraphics = buffer.getGraphics();

		drawFrame();

		//create the animation of the "busy" indicator; showNotify runs it in a thread
		spinnerAnimation = new Runnable()
		{
			public Graphics spinnerGraphics;

			{
				// The spinner image is made in the thread's initializer so it exists before
				// drawText, which reads its width.
				spinnerImage = Image.createImage(26, 8);
				spinnerGraphics = spinnerImage.getGraphics();
			}

			public final void run()
			{
				//every 500ms, update the animated icon frame
				int idx = 0;
				// Runs only while the splash is shown; showNotify starts it again.
				while(isShown())
				{
					//clear the spinner and repaint the background
					spinnerGraphics.setColor(160, 160, 160);
					spinnerGraphics.fillRect(0, 0, 26, 8);
					spinnerGraphics.setColor(225, 225, 225);
					spinnerGraphics.fillRect(0, 0, 25, 7);
					spinnerGraphics.setColor(212, 208, 200);
					spinnerGraphics.drawLine(25, 0, 25, 1);
					spinnerGraphics.drawLine(0, 7, 1, 8);

					//outline all the boxes
					spinnerGraphics.setColor(0, 0, 0);
					for(int q=0; q<4; q++)
						spinnerGraphics.drawRect(q*6, 0, 6, 6);

					// Cycles the lit box through 0..3: when idx reaches 4 it wraps to 0, so one
					// full cycle takes 2 seconds at 500 ms per step.
					int fillpos = idx;
					if(fillpos > 3)
					{
						fillpos = 0;
						idx = 0;
					}
					spinnerGraphics.setColor(0, 150, 40);
					spinnerGraphics.fillRect(fillpos*6, 0, 6, 6);
					spinnerGraphics.setColor(145, 220, 173);
					spinnerGraphics.fillRect(fillpos*6+1, 1, 4, 4);
					spinnerGraphics.setColor(0, 184, 160);
					spinnerGraphics.fillRect(fillpos*6+2, 2, 3, 3);

					drawSpinner();

					idx++;
					try
					{
						Thread.sleep(500);
					}
					catch(InterruptedException q)
					{
					}
				}
			}
		};

		//paint the screen
		repaint();
	}

	protected void showNotify()
	{
		// A new thread once the last one has stopped on hiding.
		if((spinnerAnimation != null) && ((spinner == null) || !spinner.isAlive()))
		{
			spinner = new Thread(spinnerAnimation);
			spinner.start();
		}
	}

	public final void pushLine(String newLine)
	{
		oldestLine = previousLine;
		previousLine = currentLine;
		currentLine = newLine;

		//if the new line is too long, terminate it and add "..."
		if(font.stringWidth(currentLine) >= (width - 10))
		{
			// Starts three characters short and backs off one at a time until the text plus " ..."
			// fits in width - 10.
			int q = currentLine.length() - 3;
			// If even the empty prefix does not fit, q ends at -1 and substring throws.
			while((q >= 0) &&
				(font.substringWidth(currentLine, 0, q) >
				(width - 10) - (font.stringWidth(" ..."))))
				q--;
			// The shortened line is kept in currentLine, so it scrolls up into previousLine
			// already cut.
			currentLine = currentLine.substring(0, q) + "...";
		}

		drawText();
	}

	private static Image loadImage(String path)
	{
		// A missing or unreadable icon gives null; drawFrame and drawText both check for that.
		Image ret = null;
		try
		{
			ret = Image.createImage(path);
		}
		catch(IOException e)
		{
		}
		return ret;
	}

	private void drawFrame()
	{
		//border
		bufferGraphics.setColor(180, 180, 180);
		bufferGraphics.drawRect(0, 0, width - 1, height - 1);

		//3d highlight
		bufferGraphics.setColor(191, 193, 208);
		bufferGraphics.drawRect(1, 1, width - 3, height - 3);
		bufferGraphics.setColor(241, 241, 241);
		bufferGraphics.drawRect(1, 1, width - 4, height - 4);
		bufferGraphics.setColor(219, 222, 232);
		bufferGraphics.drawRect(2, 2, width - 5, height - 5);
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.drawRect(2, 2, width - 6, height - 6);
		bufferGraphics.setColor(212, 208, 200);
		bufferGraphics.drawRect(3, 3, width - 7, height - 7);

		//fill the box with grey
		bufferGraphics.setColor(241, 243, 248);
		bufferGraphics.fillRect(4, 4, width - 8, height - 8);

		//draw the frame icon in the center top
		if(icon != null)
			bufferGraphics.drawImage(icon,
								width / 2 - (icon.getWidth() / 2), 20,
								0);
	}

	private void drawText()
	{
		//erase behind the old lines
		int top = height - (lineHeight * 3) - 6;
		bufferGraphics.setColor(241, 243, 248);
		bufferGraphics.fillRect(4, top - 2, width - 8, (lineHeight * 2) + 2);
		// The third row stops short of the spinner, so clearing text never wipes the busy
		// indicator.
		bufferGraphics.fillRect(4, top + (lineHeight * 2),
						width - spinnerImage.getWidth() - 10, lineHeight);

		//draw the oldest line at the top
		bufferGraphics.setFont(font);

		//light grey outline
		bufferGraphics.setColor(210, 210, 210);
		bufferGraphics.drawString(oldestLine, 5, top,
								Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(oldestLine, 7, top,
								Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(oldestLine, 6, top - 1,
								Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(oldestLine, 6, top + 1,
									Graphics.TOP | Graphics.LEFT);

		//actual string in white on top
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.drawString(oldestLine, 6, top,
							Graphics.TOP | Graphics.LEFT);

		//draw the previous line with a grey outline below it
		top += lineHeight;
		bufferGraphics.setColor(130, 130, 130);
		bufferGraphics.drawString(previousLine, 5, top,
							Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(previousLine, 7, top,
							Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(previousLine, 6, top - 1,
							Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(previousLine, 6, top + 1,
							Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.drawString(previousLine, 6, top,
							Graphics.TOP | Graphics.LEFT);

		//draw the current line with a black outline underneath
		top += lineHeight;
		String line = currentLine;
		// The current line is cut again to a narrower width, 15 plus the spinner width, since it
		// shares its row with the spinner.
		if(font.stringWidth(line) >=
			(width - spinnerImage.getWidth() - 15))
		{
			int q = currentLine.length() - 3;
			while((q >= 0) &&
				(font.substringWidth(line, 0, q) >
				(width - spinnerImage.getWidth() - 15) - (font.stringWidth(" ..."))))
				q--;
			line = line.substring(0, q) + "...";
		}

		bufferGraphics.setColor(0, 0, 0);
		bufferGraphics.drawString(line, 5, top,
							Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(line, 7, top,
							Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(line, 6, top - 1,
							Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawString(line, 6, top + 1,
							Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setColor(255, 255, 255);
		bufferGraphics.drawString(line, 6, top,
							Graphics.TOP | Graphics.LEFT);

		// The repaint area starts two lines and 2 pixels above the current line, but is pushed
		// below the icon so the icon is not redrawn.
		int trimTop = top - ((2 * lineHeight) + 2);
		int iconHeight = (icon != null) ? icon.getHeight() : 0;
		if(trimTop < (20 + iconHeight + 5))
			trimTop = 20 + iconHeight + 7;
		repaint(4, trimTop, width - 8, (lineHeight * 3) + 2);
	}

	private void drawSpinner()
	{
		//redraw the spinner
		bufferGraphics.drawImage(spinnerImage, width - spinnerImage.getWidth() - 6,
							height - spinnerImage.getHeight() - 6,
							Graphics.TOP | Graphics.LEFT);

		repaint(width - spinnerImage.getWidth() - 6,
				height - spinnerImage.getHeight() - 6, spinnerImage.getWidth(),
				spinnerImage.getHeight());
	}

	public final void paint(Graphics g)
	{
		//only draw the buffer while the screen is visible
		if(isShown())
			g.drawImage(buffer, 0, 0, 0);
	}

	public final void keyPressed(int c)
	{
	}
}
