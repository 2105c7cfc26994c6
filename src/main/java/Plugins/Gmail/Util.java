package Plugins.Gmail;

import Plugins.Gmail.com.google.gm.MiniGMail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorvitra.lcdui.Alert;
import dorvitra.lcdui.AlertType;
import dorvitra.lcdui.CommandListener;

/**
 *  Utility methods shared by the screens of the Gmail plugin.
 */
public final class Util {

	/** An alert used for informing the user of an error */
	private static Alert errorAlert;
	static {
		// A single alert is shared by every message, so each call replaces the title and text of
		// whatever alert was shown before.
		errorAlert = new Alert("Error", "", null, AlertType.ERROR);
		// Keep the alert up until the user dismisses it
		Util.errorAlert.setTimeout(Alert.FOREVER);
	}
	
	/**
	 * Returns true if the specified string is blank; this means that it is
	 * either null, empty, or consists only of whitespace characters.
	 * @param str The string to check.
	 * @return True if the string is blank; false otherwise.
	 */
	public static boolean isBlank(String str) {
		// trim() removes every character at or below U+0020, so strings made only of control
		// characters also count as blank.
		return (str == null || str.trim().length() == 0);
	}
	
	/**
	 * Returns the integer value contained in the given string, or zero if the
	 * string does not represent a number.
	 * @param str The string containing the number to convert.
	 * @return The value represented by str as an integer, or zero.
	 */
	public static int parseIntOrZero(String str) {
		// Null, empty, malformed and out-of-range strings all throw NumberFormatException and come
		// back as zero. A result of zero therefore can't be told apart from a failed parse.
		int result = 0;
		try {
			result = Integer.parseInt(str);
		}
		catch (NumberFormatException e) {
			// Ignore invalid values
		}
		return result;
	}
	
	/**
	 * Returns the substring of str occurring after the given substring. This
	 * substring is the first instance of substr in str (considering all indices).
	 * If the substr is not a substring of str, then returns the empty string.
	 * @param substr The substring of str that should occur before the resulting
	 * substring.
	 * @param str The string to return the substring of.
	 * @return The substring of str occurring after substr.
	 */
	public static String substringAfter(String substr, String str) {
		int prefixEnd;
		// Only the first match counts: substringAfter("=", "a=b=c") gives "b=c". An empty substr
		// matches at index 0 and returns the whole string.
		if ((prefixEnd = str.indexOf(substr)) > -1)
			return str.substring(prefixEnd + substr.length(), str.length());
		else
			return "";
	}
	
	/**
	 * Private constructor to prevent instances from being constructed externally. All
	 * members of this class are static so they can be accessed externally without
	 * requiring an instance of this class to be constructed.
	 */
	private Util() {

	}
	
    /**
     * Reads UTF text from either a Request or a DataInputStream. If
     * outputStream is non-null, writes the text to it as well.
     */
	public static String readTextAndWrite(Object source, DataOutputStream outputStream) throws IOException {
		// If the source is neither type, text stays null, nothing is written and null is returned.
		String text = null;
		if (source instanceof Request)
			text = ((Request) source).readString();
		else if (source instanceof DataInputStream)
			text = ((DataInputStream) source).readUTF();
    
		// The copy is written before the flag is stripped, so the output keeps the raw text:
		// "bHello" is written as is and "Hello" is returned. Only one leading "b" is removed.
		if (outputStream != null && text != null)
			outputStream.writeUTF(text);
    
		// Skip leading flag character
		if (text != null && text.startsWith("b"))
			text = text.substring("b".length());
    
		return text;
	}
  
	/** 
	 * Reads an UTF-encoded String from either a Request or a DataInputStream.
	 */
	public static String readText(Object source) throws IOException {
		// No copy is written, but the leading "b" is still stripped.
		return Util.readTextAndWrite(source, null);
	}
	

	/**
	 * Extracts red, green, and blue components from an integer RGB, and stores
	 * them in their respective fields in the rgb3 array.
	 * @param rgb The integer RGB value.
	 * @param rgb3 An array to be filled with the RGB values.
	 */
	private static void splitRgb(int rgb, int[] rgb3) {
		// Red is not masked, so callers must pass 0x00RRGGBB. Any bits in the top byte would end
		// up in rgb3[0].
		rgb3[0] = rgb >> 16;
		// Green and blue are masked to 0..255; 0x5691F0 splits into 0x56, 0x91 and 0xF0.
		rgb3[1] = (rgb & 0xff00) >> 8;
		rgb3[2] = rgb & 0xff;
	}

	/**
	 * Draws a horizontal bar with a vertical gradient.
	 * @param g The graphics context.
	 * @param topColor The colour at the bar's top.
	 * @param bottomColor The colour at the bar's bottom.
	 * @param x The left edge of the bar.
	 * @param y The top edge of the bar.
	 * @param width The width of the bar.
	 * @param height The height of the bar.
	 */
	public static void drawGradientBar(Graphics g, int topColor, int bottomColor,
			                           int x, int y, int width, int height)
	{
		// Three small arrays are allocated on every call.
		int [] topColours = new int [3];
		splitRgb(topColor, topColours);
		int [] bottomColours = new int [3];
		splitRgb(bottomColor, bottomColours);
		int [] colours = new int [3];
		// Rows are painted bottom-up, and row n gets bottom + (top - bottom) * n / height. For
		// example, with bottom 0, top 200 and height 4, rows y+3, y+2 and y+1 get 0, 50 and 100. A
		// height of 0 or 1 paints only the top line.
		for (int row = 0; row < height - 1; row++) {
			for (int i = 0; i < 3; i++) {
				// Integer division truncates, so the middle rows can fall short of an even spread.
				// When top is darker than bottom, the product is negative and truncates toward
				// zero.
				colours[i] = bottomColours[i] + (topColours[i] - bottomColours[i]) * row / height;
			}
			g.setColor(colours[0], colours[1], colours[2]);
			// Row 0 is the bottom line, y + height - 1.
			int actualRowY = y + height - row - 1;
			// drawLine includes both endpoints, so each line is width + 1 pixels long.
			g.drawLine(x, actualRowY, x + width, actualRowY);
		}
		// The top row is drawn last, in the exact top colour, because the loop stops one row short
		// of it.
		g.setColor(topColor);
		// Like the rows, this line is width + 1 pixels long.
		g.drawLine(x, y, x + width, y);
	}

	/**
	 * Returns to the main Gmail screen.
	 */
	public static void returnToMain() {
		MiniGMail.getController().showHome();
	}
	
	/** 
	 * Displays an alert with the given title and text. The alert's auto-dismiss
	 * timeout is set so that the user must close the alert manually. If a
	 * listener is given, it receives the alert's commands.
	 * @param title The alert's title.
	 * @param text The alert's text.
	 * @param commandsListener The listener for the alert's commands, or null.
	 */
	public static void showAlert(String title, String text,
			                     CommandListener commandsListener) 
	{
		try {
			// Set the dialog message and the listener
			errorAlert.setString(text);
			errorAlert.setTitle(title);
			// A null listener leaves in place whatever listener an earlier call set on the shared
			// alert.
			if (commandsListener != null)
				errorAlert.setCommandListener(commandsListener);
      
			// Show the dialog
			MiniGMail.currentDisplay().setCurrent(errorAlert);
		}
		catch (OutOfMemoryError er) {
			// When memory runs out, no alert is shown and the home screen is used instead.
			MiniGMail.getController().showHome();
		}
		catch (Throwable th) {
			// Any other failure is dropped, and the user sees nothing.
			;
		}
	}
	
	/**
	 * Displays an alert with the given title and text. The alert's auto-dismiss
	 * timeout is set so that the user must close the alert manually.
	 * @param title The alert's title.
	 * @param text The alert's text.
	 */
	public static void showMessage(String title, String text) {
		Util.showAlert(title, text, null);
	}

	/** Tells the user that the phone ran out of memory. */
	public static void outOfMemory() {
		showMessage("Error", "Out of memory");
	}

	/** Shows an error dialog displaying the given exception. */
	public static void showError(String title, Throwable th) {
		// A null title shows as "Error".
		if (title == null)
			title = "Error";
		// An exception without a message shows as its class name plus ": Cause unknown", for
		// example "java.io.IOException: Cause unknown".
		String text = th.getMessage() != null ? th.toString() : (th.toString() + ": " + "Cause unknown");
		showMessage(title, text);
	}
	
	/**
	 * Returns true if ch is a letter character, false otherwise.
	 * @param ch The character to consider.
	 * @return True if the character is a letter, false otherwise.
	 */
    public static boolean isLetter(int ch) {
    	// Letters are found only through case, so letters with no case return false. The cast
    	// keeps only the low 16 bits of ch.
    	return (Character.isLowerCase((char) ch) || Character.isUpperCase((char) ch));
    }

    /**
     * Opens a notice screen for the given title and text.
     */
    public static void openNotice(String title, String contents) {
    	// The notice content is prepared before the page switch, so the page already holds the new
    	// title and text when it appears.
    	NoticePage.prepare(1, null, title, contents);
    	MiniGMail.getController().setPage(11);
    }
    
    /**
     * Returns the height in pixels of a line with the specified font. This is
     * roughly 2/3 of the font's reported height.
     * @param font The font to compute the line height with.
     * @return The size of a line of the given font.
     */
    public static int lineHeight(Font font) {
    	// This is two thirds of the font height plus 4. A 14 px font gives 2 * 18 / 3 = 12.
    	return (2 * (font.getHeight() + 4) / 3);
    }
	
	/** The icons that are loaded on-demand by getIcon(). */
	private static Image[] icons = new Image[10];
	
	/**
	 * This method is used to return an icon of the given identifier.
	 * @param icon A number from 0 to 9 that identifies an icon.
	 * @return The icon image or null if no such icon can be found.
	 */
	public static Image getIcon(int icon) {
		// Each id maps to one image resource; any other id leaves baseName null.
		String baseName = null;
		switch (icon) {
		
		case 0:
			baseName = "/Plugins/Gmail/paperclip";
			break;
		case 1:
			baseName = "/Plugins/Gmail/star";
			break;
		case 2:
			baseName = "/Plugins/Gmail/read";
			break;
		case 3:
			baseName = "/Plugins/Gmail/unread";
			break;
		case 4:
			baseName = "/Plugins/Gmail/read_attachment";
			break;
		case 5:
			baseName = "/Plugins/Gmail/unread_attachment";
			break;
		case 6:
			baseName = "/Plugins/Gmail/gmail";
			break;
		case 7:
			baseName = "/Plugins/Gmail/update";
			break;
		case 8:
			baseName = "/Plugins/Gmail/call";
			break;
		case 9:
			baseName = "/Plugins/Gmail/gm_sm";
		}
		// The range check covers ids that fall through the switch. The array length and the cases
		// must stay in step.
		if (icon < 0 || icon >= Util.icons.length || baseName == null)
			return null; // Invalid icon identifier
		
		// Images are loaded on first use and cached. A failed load leaves the slot null, so every
		// later call tries again.
		if (Util.icons[icon] == null) {
			try {
				// For example, id 1 loads "/Plugins/Gmail/star.png".
				Util.icons[icon] = GraphicsUtil.loadImage(baseName + ".png");
			}
			catch (IOException e) {
				// Return null
			}
		}
		// Null if the load failed.
		return Util.icons[icon];
	}

    /**
	 * Returns an offset along the provided axis necessary to center a child of the
	 * given dimension inside a parent of the given dimension
	 * @param start The parent's starting coordinate.
	 * @param outerDimension The parent's size.
	 * @param innerDimension The child's size.
	 * @return The child's starting coordinate.
	 */
	public static int centerOffset(int start, int outerDimension, int innerDimension) {
		// With start 10, outer 100 and inner 30, the child starts at 45. A child larger than its
		// parent gets a start before the parent's, because the gap is negative.
		final int dimensionGap = outerDimension - innerDimension;
		// Integer division truncates, so an odd gap puts the extra pixel after the child: a gap of
		// 5 gives an offset of 2. A gap of -5 gives -2.
		return start + (dimensionGap / 2);
	}

	/**
	 * Creates a new string using template by replacing the substring {0} with value.
	 * @param template The string containing the substring "{0}" to replace.
	 * @param value The value to substitute into template.
	 * @return The new string with value substituted into template.
	 */
	public static String fillPlaceholder(String template, String value) {
		// Only the first "{0}" is replaced: ("Enter {0} now", "x") gives "Enter x now". A null
		// value is inserted as the text "null".
		int valueIndex = template.indexOf("{0}");
		// A template without "{0}" comes back unchanged, and value is ignored.
		if (valueIndex == -1)
			return template;
		
		String prefix = template.substring(0, valueIndex);
		// The part after the placeholder is kept whole, so any further "{0}" stays in the text.
		String postfix = template.substring(valueIndex + "{0}".length(), template.length());
		return prefix + value + postfix;
	}   

	/** Dials the given number, showing an error if the call can't be made. */
	public static void dialNumber(String number) {
		// A null, empty or whitespace-only number does nothing and shows no error.
		if (isBlank(number))
			return;
		
		// The scheme is added only if it is missing, so a number that already starts with "tel:"
		// is passed through unchanged.
		if (!number.startsWith("tel:"))
			number = "tel:" + number;

		// Disabled calling is thrown by hand as ConnectionNotFoundException, so it shares the one
		// error message below.
		try {
			// If calling is not allowed, fall through to exception
			if (!MiniGMail.isPlatformCallEnabled())
				throw new ConnectionNotFoundException();

			/*
			 * Transfer user to the phone call, and exit the application if
			 * the platform requires it.
			 */
			boolean invoked = MiniGMail.getInstance().platformRequest(number);
			// In MIDP, a true result means the request runs only after the MIDlet exits, so the
			// application quits.
			if (invoked)
				MiniGMail.getInstance().quit();
		}
		catch (ConnectionNotFoundException ex) {
			Util.showMessage("Error", "Could not perform call");
		}
	}

	/**
	 * Opens the given URL in the phone's browser without passing it through
	 * the mobile proxy.
	 * @param url The URL of the link to open in the browser.
	 */
	public static void openLink(String url) {
		openUrl(url, false);
	}
	/**
	 * Opens the given URL in the phone's browser, optionally through the
	 * mobile proxy, and exits if the platform requires it. Shows an error if
	 * the link can't be opened.
	 * @param dest The URL of the link to open in the browser.
	 * @param encode Whether to open the link through the mobile proxy.
	 */
	public static void openUrl(String dest, boolean encode) {
		// With encode set, the link goes through the proxy URL with the destination URL-encoded.
		// The error message still shows the original dest.
		String target = encode ? "http://www.google.com/gwt/n?u=" + Request.urlEncode(dest) : dest;
		try {
			// If url-opening is not supported, fall through to exception
			if (!MiniGMail.isPlatformWebEnabled())
				throw new ConnectionNotFoundException();
      
			// As in dialNumber, a true result means the request runs only after the MIDlet exits,
			// so the application quits.
			boolean invoked = MiniGMail.getInstance().platformRequest(target);
			if (invoked)
				MiniGMail.getInstance().quit();
		}
		catch (ConnectionNotFoundException ex) {
			Util.showMessage("Error",
				Util.fillPlaceholder(
					"Could not open Web address.  "
					+ "Please enter {0} in your handset's "
					+ "browser or your desktop computer.",
					dest));
		}
		catch (SecurityException ex) {
			// platformRequest throws SecurityException when the user or platform denies
			// permission.
			Util.showMessage("Error",
				"This program can't access the link until you grant permission.");
		}
	}
};
