package Plugins.Gmail;

import Plugins.Gmail.com.google.gm.MiniGMail;

import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.TextBox;
import dorvitra.lcdui.TextField;

/**
 * Provides a screen for the user to enter their Gmail search queries.
 */
public final class SearchBox extends TextBox implements CommandListener {
	private Command searchCommand;
	
	/**
	 * Creates a new search box with an empty text content.
	 */
	public SearchBox() {
		// The box holds at most 2048 characters and starts empty.
		super("Search", "", 2048, TextField.ANY);
		searchCommand = new Command("Search", Command.OK, 1);
		addCommand(searchCommand);
		addCommand(MainController.getCommand(2));
		setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable display) {
		// The search command is matched by identity. Other commands are matched by label, and
		// labels other than "Cancel" do nothing.
		if (command == searchCommand) {
			// Display the search results for the entered query
			// The entered text is passed twice, once as the query and once as the list's subtitle.
			MiniGMail.getController().openList(getString(), "s=q&q=", true, "Search", getString());
		}
		else {
			String label = command.getLabel();
			if ("Cancel".equals(label)) // Cancel button
				// Go back to main screen
				MiniGMail.currentDisplay().setCurrent(MiniGMail.getController());
		}
	}
};
