package Plugins.Gmail;

import javax.microedition.lcdui.Graphics;

import dorvitra.lcdui.Canvas;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Display;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.TextBox;
import dorvitra.lcdui.TextField;

/**
 * A one-line text entry field of a page. The select key opens the phone's text editor screen;
 * its OK puts the edited text in the field and returns to the controller.
 */
public final class InputField extends Widget implements CommandListener {

	/** The input constraints of the editor, as in javax.microedition.lcdui.TextField */
	public int constraints;

	/** The longest text the editor takes */
	private static final int MAX_LENGTH = 256;

	/** The field's value */
	private String value = "";

	/** The title of the editor screen */
	private String title;

	private MainController controller;
	private Display display;

	/** Whether the page is told of a committed value */
	private boolean notify;

	/** The page holding the field */
	private Frame owner;

	/** The editor screen while it is open */
	private TextBox editor;
	private Command okCommand = new Command("OK", Command.OK, 1);

	/**
	 * Creates an empty field.
	 * @param constraints The initial input constraints of the editor.
	 * @param width The width of the field in pixels.
	 * @param title The title of the editor screen.
	 * @param controller The screen to return to from the editor.
	 * @param display The display the editor is shown on.
	 */
	public InputField(int constraints, int width, String title, MainController controller,
	                   Display display) {
		// The shown text stays empty until commit.
		super("");
		this.constraints = constraints;
		this.width = width;
		// The text is drawn 3 px below the top, leaving 3 px above and below it.
		this.height = font.getHeight() + 6;
		this.title = title;
		this.controller = controller;
		this.display = display;
	}

	/**
	 * Sets whether and which page is told when a value is committed.
	 * @param notify Whether to tell the page.
	 * @param owner The page holding the field.
	 */
	public void setListener(boolean notify, Frame owner) {
		this.notify = notify;
		this.owner = owner;
	}

	/** Sets the value of the field; commit() shows it. */
	public void setValue(String value) {
		// null becomes "", which keeps getValue never null.
		this.value = (value != null) ? value : "";
	}

	/** Shows the value in the field and tells the page. */
	public void commit() {
		// value and the shown text are separate: setValue alone changes nothing on screen until
		// commit.
		this.text = value;
		if (notify && owner != null)
			owner.updateLayout();
	}

	/** Returns the value of the field, never null. */
	public String getValue() {
		return value;
	}

	/** The select action opens the editor. */
	public boolean onKey(int keyCode, int keyAction) {
		if (keyAction != Canvas.FIRE)
			return false;
		// A new editor is made on each select, starting from the value and limited to 256
		// characters.
		editor = new TextBox(title, value, MAX_LENGTH, constraints);
		editor.addCommand(okCommand);
		editor.addCommand(MainController.getCommand(2));
		editor.setCommandListener(this);
		display.setCurrent(editor);
		return true;
	}

	/** OK takes the edited text; OK and Cancel return to the controller. */
	public void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			setValue(editor.getString());
			commit();
		}
		// Any command other than OK leaves the value as it was.
		editor = null;
		display.setCurrent(controller);
	}

	/**
	 * The field paints at its own width and height, not at w and h.
	 */
	public void paint(Graphics g, int x, int y, int w, int h, Widget focused) {
		g.setColor(0x00ffffff);
		g.fillRect(x, y, width, height);
		g.setColor(this == focused ? 0x005691f0 : 0x00999999);
		// Graphics.drawRect covers width + 1 pixels, hence the - 1 to stay inside the field.
		g.drawRect(x, y, width - 1, height - 1);
		if (this == focused)
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
		String shown = text;
		if ((constraints & TextField.PASSWORD) != 0) {
			StringBuffer stars = new StringBuffer();
			// One '*' per character, so the length of a password still shows.
			for (int i = 0; i < text.length(); i++)
				stars.append('*');
			shown = stars.toString();
		}
		g.setFont(font);
		g.setColor(0x00000000);
		// 4 px are kept free at each side of the text.
		GraphicsUtil.drawString(g, GraphicsUtil.clipText(shown, font, width - 8), x + 4, y + 3);
	}
}
