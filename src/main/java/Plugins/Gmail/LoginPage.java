package Plugins.Gmail;

import Plugins.Gmail.com.google.gm.MiniGMail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorvitra.lcdui.Canvas;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;
import dorvitra.lcdui.TextField;

/**
 *  Allows the user to sign in to their Gmail account by entering a username,
 * password, and CAPTCHA answer.
 *
 */
public final class LoginPage extends Frame implements CommandListener {
  
	/** The user's username */
	private static String username = "";
	
	/** The user's password */
	private static String password = "";
	
	/** The user's answer to the CAPTCHA question */
	private static String captchaAnswer = "";
	
	/** The CAPTCHA token for the current page */
	private static String captchaToken = null;
	
	/** The CAPTCHA image for the current page */
	private static Image captchaImage = null;
	
	/** The server's message for the last refused sign-in, or null */
	private static String lastError = null;
	
	/** The username field */
	private InputField usernameField;
	
	/** The password field */
	private InputField passwordField;
	
	/** The CAPTCHA field, or null */
	private InputField captchaField;
	
	/** An error or label message, or null. */
	private Label errorLabel;
	
	/** A label shown to users who haven't yet signed up */
	private Label signupHint;
	
	/**
	 * Creates a new login page.
	 */
	public LoginPage() {
		super(null);
		// The constructor registers itself, which files this page as page 5. getFrame(5) relies on
		// that: it builds the page with a bare new LoginPage() and then reads pages[5].
		MiniGMail.getController().register(this);
		// Command 6 is "Sign in" and command 5 is "Exit". setPage adds the right command first, so
		// Exit takes the right softkey.
		this.leftCommand = MainController.getCommand(6);
		this.rightCommand = MainController.getCommand(5);
		// colorIndex picks the border colour of the progress box from Palette.palette in
		// MainController.paint.
		this.colorIndex = 4;
		this.setStyle(5);
		this.backgroundColor = 0x00E8EEFA;
		buildForm();
	}
	
	/** Builds the form in a blank state. */
	private void buildForm() {
		// showMessage runs this method again, so it has to start from an empty frame. Without
		// clearItems every refused sign-in would add a second copy of each field.
		MainController mainController = MiniGMail.getController();
    
		// Remove the existing frame items
		clearItems();
    
		// Create an image containing the icon
		Image appIcon = Util.getIcon(6);
		// Without an icon the form simply starts at the spacer.
		if (appIcon != null)
			add(new ImageItem(appIcon), Graphics.BOTTOM);
		addSpacer(mainController.getWidth(), 5);
    
		// Create a username field
		Font allFont = Fonts.getPlainFont();
		String usernameCaption = "Username:";
		String passwordCaption = "Password:";
		int usernameLength = GraphicsUtil.stringWidth(allFont, usernameCaption);
		int passwordLength = GraphicsUtil.stringWidth(allFont, passwordCaption);
		// Both labels share the wider width, so the two fields line up.
		int labelsWidth = Math.max(usernameLength, passwordLength);
		// With a 240 px controller, a 6 px scroll bar and 70 px labels, the field is 240 - 6 - 70
		// - 4 - 10 = 150 px.
		int fieldWidth = (MiniGMail.getController().getWidth() - scrollBar.getWidth() - labelsWidth - 4)
		                 - 10;
    
		Label usernameLabel = new Label(usernameCaption, allFont);
		usernameLabel.labelWidth = labelsWidth;
		usernameLabel.align = Graphics.RIGHT;
		append(usernameLabel);
		// The field title is the label without its trailing colon.
		usernameField = new InputField(TextField.EMAILADDR,
    		fieldWidth, usernameCaption.substring(0, usernameCaption.length() - 1), mainController,
    		MiniGMail.currentDisplay());
		usernameField.setListener(true, this);
		// The fields are refilled from the stored credentials on every rebuild, including after a
		// failed sign-in.
		usernameField.setValue(getUsername());
		usernameField.commit();
		add(usernameField, Graphics.LEFT);
    
		// Create a password field
		Label passwordLabel = new Label(passwordCaption, allFont);
		passwordLabel.labelWidth = labelsWidth;
		passwordLabel.align = Graphics.RIGHT;
		append(passwordLabel);
		passwordField = new InputField(TextField.EMAILADDR,
    		fieldWidth, passwordCaption.substring(0, passwordCaption.length() - 1),
    		mainController, MiniGMail.currentDisplay());
		passwordField.setListener(true, this);
		// Mask the entered characters
		passwordField.constraints = TextField.PASSWORD;
		// After a refusal without a CAPTCHA, onLogin has emptied the stored password, so this
		// field comes back blank while the username is kept.
		passwordField.setValue(getPassword());
		passwordField.commit();
		add(passwordField, Graphics.LEFT);
    
		// Add a "need an account" label
		addSpacer(mainController.getWidth(), 5);
		signupHint = new Label("Need an account?\n" + "Go to gmail.com on your computer.");
		// The hint, the error label and the CAPTCHA help all use the content width less 10 px, so
		// they wrap at the same edge.
		signupHint.labelWidth = getContentWidth() - 10;
		signupHint.setWrapWidth(getContentWidth() - 10);
		append(signupHint);
	}
	
	/**
	 * Gets the username as entered by the user.
	 * @return The username string or a blank string.
	 */
	public static String getUsername() {
		// Empty until signIn or loadDetails sets it. readUTF never yields null, so loadDetails
		// can't make it null.
		return username;
	}
	
	/**
	 * Gets the password as entered by the user.
	 * @return The password string or a blank string.
	 */
	public static String getPassword() {
		return password;
	}

	/**
	 * Empties the stored password.
	 */
	public static void clearPassword() {
		// Only the value in memory is emptied. The record saved by saveDetails keeps the old
		// password until the next save.
		password = "";
	}

	/**
	 * Gets the user's answer to the CAPTCHA question; this may be empty
	 * if no answer has been provided.
	 * @return The user's CAPTCHA answer.
	 */
	public static String getCaptchaAnswer() {
		// Keeps its last value after the token is cleared. login sends it only while a token is
		// set.
		return captchaAnswer;
	}
  
	/**
	 * Updates the stored value of the CAPTCHA token, or clears it with a
	 * null value.
	 * @param token The new CAPTCHA token, or null.
	 */
	public static void setCaptchaToken(String token) {
		// A non-null token makes showMessage add the CAPTCHA items and login send the answer.
		captchaToken = token;
	}

	/**
	 * Gets the stored CAPTCHA token, or null if a CAPTCHA image is not being
	 * displayed.
	 * @return The current CAPTCHA token, or null.
	 */
	public static String getCaptchaToken() {
		return captchaToken;
	}
	
	/** Updates the CAPTCHA image. */
	public static void setCaptchaImage(Image image) {
		// onLogin stores the image before the token, so showMessage finds an image whenever the
		// token it sees came from an answer.
		captchaImage = image;
	}

	/**
	 * Gets the server's message for the last refused sign-in, or null if the
	 * last sign-in succeeded.
	 * @return The message, or null.
	 */
	public static String getLastError() {
		return lastError;
	}

	/** Records the server's message for a refused sign-in, or null. */
	public static void setLastError(String message) {
		lastError = message;
	}

	/**
	 * Returns true if the username or password fields are blank.
	 * @return Whether a required form field is empty.
	 */
	private boolean hasEmptyFields() {
		// Checks the field contents. signIn copies the same values into the static fields just
		// before calling this.
		return (Util.isBlank(usernameField.getValue()) ||
				Util.isBlank(passwordField.getValue()));
	}
	
	/**
	 * Invoked when an item within the form is selected.
	 * @param item The widget that was just clicked.
	 */
	public final void onItemAction(Widget item, int x, int y) {
		// Same as pressing the select key
		onKeyAction(Keys.selectKey, Canvas.FIRE);
	}

	/** Overrides the default key behavior for forms. */
	public final boolean onKeyAction(int keyCode, int gameAction) {
		/*
		 * Remove the error message if the user presses a key while a text
		 * field is focused
		 */
		// The message is cleared only for a non-soft key, with no menu open, while a text field
		// has focus. errorLabel.visible acts as the flag that clearing hasn't happened yet.
		if (Keys.isNonSoftKey(MiniGMail.getController(), keyCode) &&
			!isMenuShown() &&
			errorLabel != null && errorLabel.visible &&
			getFocused() instanceof InputField) {
			// The user is pressing a non-softkey key in-form; remove error message
			errorLabel.visible = false;
			// The sign-up hint takes back the place of the hidden message. updateLayout is needed
			// because the visible heights change.
			signupHint.visible = true;
			updateLayout();
		}
    
		// When this returns false for the select key, MainController.keyPressed activates the
		// focused widget.
		return super.onKeyAction(keyCode, gameAction);
	}
	
	/**
	 * Rebuilds the form with an error message and, if a CAPTCHA token is
	 * present, the CAPTCHA fields.
	 * @param message The message to show to the user.
	 */
	public final void showMessage(String message) {
		// The whole form is rebuilt first, so the previous message and CAPTCHA items are dropped
		// before the new ones are added.
		buildForm();
    
		// Replace the sign-up label with the error message
		signupHint.visible = false;
		// A new label each time. The one from an earlier message was dropped by buildForm.
		errorLabel = new Label(message);
		// The message is red without a CAPTCHA and black (0) when a CAPTCHA is shown.
		errorLabel.setColor(captchaToken == null ? 0x00ff0000 : 0);
		errorLabel.setWrapWidth(getContentWidth() - 10);
		append(errorLabel);
    
		// If we have a CAPTCHA token, show the CAPTCHA options
		if (captchaToken != null) {
			// Show the CAPTCHA image at the bottom
			ImageItem captchaImageItem = new ImageItem(captchaImage);
			add(captchaImageItem, Graphics.BOTTOM);
      
			// Add an entry field for the CAPTCHA answer
			captchaField = new InputField(TextField.EMAILADDR,
      		usernameField.getWidth(), "Security Image Text",
      		MiniGMail.getController(), MiniGMail.currentDisplay());
			captchaField.setListener(true, this);
			add(captchaField, Graphics.BOTTOM);
      
			// Add help text
			Label hintLabel = new Label(
			                                   "Enter the letters as they are shown in the image above."
			);
			hintLabel.setColor(0x00ff0000);
			hintLabel.setWrapWidth(getContentWidth() - 10);
			append(hintLabel);
		}
    
		// Focus the username field if it is empty, otherwise the password field
		setFocus(Util.isBlank(usernameField.getValue()) ?
			usernameField : passwordField);
		// Makes the sign-in page current even if the answer arrives while another page is showing,
		// and puts its softkeys back.
		MiniGMail.getController().setPage(5);
		updateLayout();
		MiniGMail.getController().repaint();
	}
	
	/**
	 * Invoked when the user presses one of the softkeys 
	 */
	public final void commandAction(Command command, Displayable display) {
		// The labels come from MainController.LABELS. Renaming one there stops this dispatch from
		// matching.
		String label = command.getLabel();
		if ("Sign in".equals(label)) // Sign-in button
			signIn();
		else if ("Exit".equals(label)) // Exit button
			MiniGMail.getInstance().quit();
	}
	
	/**
	 * Reads the entered credentials and starts signing in.
	 */
	private void signIn() {
		// The typed values are stored before the blank check. showMessage rebuilds the form from
		// the stored values, so what was typed survives the error.
		MainController mainController = MiniGMail.getController();
    
		// Extract the contents of the fields
		LoginPage.username = usernameField.getValue();
		LoginPage.password = passwordField.getValue();
		// captchaField exists only after a showMessage that found a CAPTCHA token.
		if (captchaField != null)
			captchaAnswer = captchaField.getValue();
    
		if (hasEmptyFields()) {
			showMessage("Required field cannot be left blank.");
			return;
		}
    
		// Store the password if we're allowed
		if (!Platform.isPasswordStorageDisabled())
			saveDetails();
    
		// Try to authenticate
		mainController.prepareLogin();
		// prepareLogin runs first and drops the old session cookie and lists. That way the request
		// carries no cookie from an earlier account, and old threads can't appear under the new
		// one.
		mainController.login();
	}
	
	// Restore password routines
	
	/**
	 * Permanently saves the user's login information to the RMS store. This
	 * allows the user to remain signed in even if the MIDlet is closed.
	 */
	public static void saveDetails() {
		try {
			// 1. Create stream for storing username and password
			ByteArrayOutputStream credentialsBuffer = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(credentialsBuffer);
      
			// The record is two writeUTF strings, username first. loadDetails must read them back
			// in the same order. Strings above 65535 encoded bytes fail and are only logged.
			outputStream.writeUTF(username);
			outputStream.writeUTF(password);
      
			// 2. Store the data and close the I/O streams
			Storage.save(credentialsBuffer.toByteArray(), "LoginStore");
			credentialsBuffer.close();
			outputStream.close();
		}
		catch (Exception th) {
			// A failed save doesn't stop the sign-in that follows.
			logError("In saveDetails " + th);
		}
	}
	
	/**
	 * Restores the user's most-recently saved login information from the
	 * RMS store. This allows the user to remain signed in even if the
	 * MIDlet is closed.
	 */
	public static void loadDetails() {
		try {
			byte[] credentials;
			// With no stored record, the current values stay as they are. A read that fails
			// partway can leave the username updated but not the password.
			if ((credentials = Storage.load("LoginStore")) != null) {
				// 1. Read previously saved details from DataStore

				DataInputStream inputStream = new DataInputStream(
				                                                   new ByteArrayInputStream(credentials));

				// 2. Read the username and password
				username = inputStream.readUTF();
				password = inputStream.readUTF();
			}
		}
		catch (Exception ex) {
			logError("In readDetails " + ex);
		}
	}
	
	/**
   * Logs the given error message.
   * @param message Error message to log.
   */
	private static void logError(String message) {
		// Errors go only to standard output and are not shown to the user.
		System.out.println("[LoginPage] " + message);
	}
};
