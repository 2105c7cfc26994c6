package Plugins.Gmail;

import Plugins.Gmail.com.google.gm.MiniGMail;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dorvitra.lcdui.Canvas;
import dorvitra.lcdui.Command;
import dorvitra.lcdui.CommandListener;
import dorvitra.lcdui.Displayable;

/**
 * The application's screen: shows one page at a time, passes it the keys and the softkey and
 * menu commands, and runs the exchanges with the server (sign-in, message lists). Pages: 1 the
 * thread list, 2 a message list, 5 sign-in, 9 attachment, 11 notice.
 */
public final class MainController extends Canvas implements CommandListener {

	/** The labels of the shared commands, by id */
	private static final String[] LABELS = {
		null, "Back", "Cancel", "Search", "Open", "Exit", "Sign in", "Attachment"
	};

	/** The shared commands, made on first use */
	private static Command[] commands = new Command[LABELS.length];

	/** The numbers of the thread list and the message list pages */
	private static final int HOME_PAGE = 1;
	private static final int LIST_PAGE = 2;

	/** The pages by number */
	private Frame[] pages = new Frame[12];

	/** The number of the current page, or -1 */
	private int page = -1;

	/** The list page that Back on the attachment or notice page returns to */
	private int returnPage = HOME_PAGE;

	/** The text shown while a request is under way, or null */
	private String progress = null;

	/** The conversations of the thread list (ThreadRow) */
	private Vector threads = new Vector();

	/** Creates the screen; the pages are made when first shown. */
	public MainController() {
		setTitle("Mail");
		setCommandListener(this);
	}

	/**
	 * Returns a shared command: 1 Back, 2 Cancel, 3 Search, 4 Open, 5 Exit, 6 Sign in,
	 * 7 Attachment. The softkey commands share a type and priority, so the one added first takes
	 * the right softkey; Attachment goes to the menu.
	 * @param id The command id.
	 * @return The command.
	 */
	public static synchronized Command getCommand(int id) {
		// Each id maps to one Command instance. setPage depends on that, because removeCommand has
		// to get the same instances that were added. Valid ids are 1 to 7, since id 0 has no
		// label.
		if (commands[id] == null)
			commands[id] = new Command(LABELS[id], Command.SCREEN, (id == 7) ? 2 : 1);
		return commands[id];
	}

	/**
	 * Records a page that has just been built: the sign-in page is 5, the attachment page 9 and
	 * the notice page 11.
	 * @param frame The page.
	 */
	public void register(Frame frame) {
		// Any frame that is neither a LoginPage nor an AttachmentPage is filed as the notice page.
		if (frame instanceof LoginPage)
			pages[5] = frame;
		else if (frame instanceof AttachmentPage)
			pages[9] = frame;
		else
			pages[11] = frame;
	}

	/** Returns a page, building the sign-in, attachment and notice pages on first use. */
	private Frame getFrame(int number) {
		// Only pages 5, 9 and 11 are built here. Pages 1 and 2 come only from showHome and
		// openList, and must exist before they are asked for.
		if (pages[number] == null) {
			// The constructors register themselves, and that is what fills pages[number].
			if (number == 5)
				new LoginPage();
			else if (number == 9)
				new AttachmentPage();
			else if (number == 11)
				new NoticePage();
		}
		return pages[number];
	}

	/**
	 * Makes a page current: its softkey commands replace the old page's, and it is laid out and
	 * repainted.
	 * @param number The page number.
	 */
	public void setPage(int number) {
		Frame next = getFrame(number);
		// Every shared command is removed, including ones not currently added. Index 0 is skipped
		// because it is never created.
		for (int i = 1; i < commands.length; i++)
			if (commands[i] != null)
				removeCommand(commands[i]);
		// Back from an attachment or notice returns to the page it was opened from
		if (number != page && (number == 9 || number == 11) && page != 9 && page != 11)
			returnPage = page;
		page = number;
		// Right before left: with equal type and priority, the command added first takes the right
		// softkey.
		if (next.rightCommand != null)
			addCommand(next.rightCommand);
		if (next.leftCommand != null)
			addCommand(next.leftCommand);
		if (number == LIST_PAGE)
			addCommand(getCommand(7));
		// onShow runs before layout because NoticePage rebuilds its items there.
		next.onShow();
		next.updateLayout();
	}

	/** Returns the number of the current page. */
	public int getPage() {
		return page;
	}

	/** Makes a page current and the controller the screen on the display. */
	public void showScreen(int number) {
		setPage(number);
		MiniGMail.currentDisplay().setCurrent(this);
	}

	/** Starts with the stored account: shows the sign-in page and signs in. */
	public void start() {
		// The sign-in page is made current before the request, so the progress text is painted
		// over it.
		showScreen(5);
		prepareLogin();
		login();
	}

	/** Drops the session and the lists of the last account before a sign-in. */
	public void prepareLogin() {
		Request.clearSession();
		threads = new Vector();
		pages[HOME_PAGE] = null;
		pages[LIST_PAGE] = null;
	}

	/**
	 * Signs in with the username and password of the sign-in page, and the CAPTCHA answer while
	 * a CAPTCHA token is set. Success shows the thread list; a refusal shows the server's message
	 * on the sign-in page, with the CAPTCHA image if the server sent one.
	 */
	public void login() {
		// Built from the static fields of LoginPage. signIn or loadDetails must have filled them.
		String params = "username=" + Request.urlEncode(LoginPage.getUsername())
		                + "&password=" + Request.urlEncode(LoginPage.getPassword());
		if (LoginPage.getCaptchaToken() != null)
			params += "&captchaToken=" + Request.urlEncode(LoginPage.getCaptchaToken())
			          + "&captchaAnswer=" + Request.urlEncode(LoginPage.getCaptchaAnswer());
		Request.send(Request.getBaseUrl(), params, new RequestListener() {
			public void onResponse(Request in) throws IOException {
				onLogin(in);
			}

			// Returning false lets Request show its alert with the status.
			public boolean onError(int status) {
				return false;
			}
		}, "Signing in");
	}

	/** Reads the sign-in answer: "OK" and the thread list, or "ERROR", message, token, image. */
	private void onLogin(Request in) throws IOException {
		// The first record is "OK" or anything else. Every other value counts as a refusal.
		if ("OK".equals(in.readString())) {
			LoginPage.setCaptchaToken(null);
			LoginPage.setCaptchaImage(null);
			LoginPage.setLastError(null);
			Vector rows = new Vector();
			// EOFException ends the list. Any other IOException reaches Request.run and is shown
			// as a network error.
			try {
				while (true)
					rows.addElement(ThreadRow.read(in));
			}
			catch (EOFException e) {
				// The list ends with the answer
			}
			threads = rows;
			showHome();
			return;
		}
		// The order is fixed: message, then token, then the image bytes to the end of the answer.
		String message = Util.readText(in);
		String token = in.readString();
		if (token.length() > 0) {
			// The image is read first: a token without an image cannot be shown
			Image image = in.readImage();
			LoginPage.setCaptchaImage(image);
			LoginPage.setCaptchaToken(token);
		}
		else {
			LoginPage.setCaptchaToken(null);
			LoginPage.setCaptchaImage(null);
			// A refusal without a CAPTCHA clears the password, so the form comes back with it
			// empty.
			LoginPage.clearPassword();
		}
		LoginPage.setLastError(message);
		((LoginPage) getFrame(5)).showMessage(message);
		refresh();
	}

	/** Shows the thread list of the signed-in account. */
	public void showHome() {
		// The thread list is built once per sign-in. prepareLogin clears it, and later calls only
		// show it again.
		if (pages[HOME_PAGE] == null) {
			Frame home = new Frame("Inbox");
			home.subtitle = LoginPage.getUsername();
			home.leftCommand = getCommand(3);
			home.rightCommand = getCommand(5);
			int width = getWidth() - home.scrollBar.getWidth();
			for (int i = 0; i < threads.size(); i++)
				home.append(new ThreadItem((ThreadRow) threads.elementAt(i), width));
			if (threads.isEmpty())
				home.append(new NoticeItem(home, "There are no conversations.", width));
			pages[HOME_PAGE] = home;
		}
		setPage(HOME_PAGE);
		refresh();
	}

	/**
	 * Requests a message list and shows it on the list page.
	 * @param query The search text or the conversation id.
	 * @param paramPrefix The parameters the encoded query is appended to.
	 * @param search Whether the list is a search result (else a conversation).
	 * @param title The title of the list page.
	 * @param subtitle The text shown after the title.
	 */
	public void openList(final String query, String paramPrefix, final boolean search,
	                     final String title, final String subtitle) {
		// The controller is made current first, so the progress text shows even if another screen
		// was up.
		MiniGMail.currentDisplay().setCurrent(this);
		Request.send(Request.getBaseUrl(), paramPrefix + Request.urlEncode(query), new RequestListener() {
			public void onResponse(Request in) throws IOException {
				Frame list = new Frame(title);
				list.subtitle = subtitle;
				list.leftCommand = getCommand(4);
				list.rightCommand = getCommand(1);
				int width = getWidth() - list.scrollBar.getWidth();
				int count = 0;
				try {
					for (;; count++)
						list.append(new MessageItem(Message.read(in), width));
				}
				catch (EOFException e) {
					// The list ends with the answer
				}
				// An empty conversation shows nothing, and only an empty search gets a notice. A
				// search for "x" gives "No messages matched your search: x".
				if (count == 0 && search)
					list.append(new NoticeItem(list, Util.fillPlaceholder(
					            "No messages matched your search: {0}", query), width));
				pages[LIST_PAGE] = list;
				setPage(LIST_PAGE);
				refresh();
			}

			public boolean onError(int status) {
				return false;
			}
		}, search ? "Searching" : "Opening");
	}

	/**
	 * Opens a widget of a list: a conversation shows its messages, a message its text.
	 * @param widget The widget, or null.
	 */
	public void openItem(Widget widget) {
		if (widget instanceof ThreadItem) {
			ThreadRow row = ((ThreadItem) widget).row;
			// The flag is set before the request, so it stays set even if opening fails.
			row.read = true;
			openList(row.id, "thread=", false, row.subject, row.senders);
		}
		else if (widget instanceof MessageItem) {
			Message message = ((MessageItem) widget).message;
			String text = "From: " + message.from + "\n\n" + message.body;
			for (int i = 0; i < message.attachmentNames.length; i++)
				text += "\n\nAttachment: " + message.attachmentNames[i];
			Util.openNotice(message.getSubject(), text);
		}
	}

	/**
	 * Opens the first attachment of a message of the list on the attachment page.
	 * @param widget The focused widget, or null.
	 */
	public void openAttachment(Widget widget) {
		if (!(widget instanceof MessageItem))
			return;
		Message message = ((MessageItem) widget).message;
		if (message.attachmentRefs.length == 0) {
			Util.showMessage("Attachment", "This message has no attachment.");
			return;
		}
		AttachmentPage attachmentPage = (AttachmentPage) getFrame(9);
		attachmentPage.title = message.attachmentNames[0];
		attachmentPage.openAttachment(message.attachmentRefs[0], message.attachmentRefs[0]);
	}

	/** Back: from an attachment or notice to the list it came from, else to the thread list. */
	public void back() {
		// prepareLogin nulls the list pages. In that case Back falls through to returnToMain.
		if ((page == 9 || page == 11) && pages[returnPage] != null) {
			setPage(returnPage);
			refresh();
		}
		else
			Util.returnToMain();
	}

	/** Shows a text over the page while a request is under way; keys and commands wait. */
	void showProgress(String text) {
		progress = text;
		repaint();
	}

	/** Ends the progress text. */
	void endProgress() {
		progress = null;
		repaint();
	}

	/** Ends the progress text and shows the current page on the display. */
	public void refresh() {
		progress = null;
		if (!isShown())
			MiniGMail.currentDisplay().setCurrent(this);
		repaint();
	}

	/** Returns the current page, or null. */
	Frame currentFrame() {
		return (page >= 0) ? pages[page] : null;
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		Frame frame = currentFrame();
		if (frame != null)
			frame.paint(g, width, height);
		else {
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, width, height);
		}
		String text = progress;
		if (text != null) {
			Font font = Fonts.getBoldFont();
			text += "...";
			// The box is text width plus 24 and font height plus 16, centred. For example, text
			// 100 px wide on a 240 px screen gives a 124 px box at x = 58.
			int boxWidth = font.stringWidth(text) + 24;
			int boxHeight = font.getHeight() + 16;
			int x = (width - boxWidth) / 2;
			int y = (height - boxHeight) / 2;
			g.setColor(0x00ffffff);
			g.fillRect(x, y, boxWidth, boxHeight);
			// Colour index 9 is used when no page is current.
			g.setColor(Palette.palette[(frame != null) ? frame.colorIndex : 9]);
			g.drawRect(x, y, boxWidth - 1, boxHeight - 1);
			g.drawRect(x + 1, y + 1, boxWidth - 3, boxHeight - 3);
			g.setFont(font);
			g.setColor(0x00000000);
			GraphicsUtil.drawString(g, text, x + 12, y + 8);
		}
	}

	/**
	 * The page gets the key; a select key it leaves activates the focused widget.
	 */
	protected void keyPressed(int keyCode) {
		Frame frame = currentFrame();
		// Keys are ignored while a request shows progress, which keeps a second request from
		// starting.
		if (frame == null || progress != null)
			return;
		int action = getGameAction(keyCode);
		if (!frame.onKeyAction(keyCode, action) && action == FIRE && frame.getFocused() != null)
			frame.onItemAction(frame.getFocused(), -1, -1);
		repaint();
	}

	protected void keyRepeated(int keyCode) {
		// Held keys act as repeated presses.
		keyPressed(keyCode);
	}

	/** The page runs its softkey and menu commands. */
	public void commandAction(Command command, Displayable displayable) {
		Frame frame = currentFrame();
		if (frame != null && progress == null)
			frame.commandAction(command, displayable);
	}
}
