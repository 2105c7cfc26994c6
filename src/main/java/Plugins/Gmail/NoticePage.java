package Plugins.Gmail;

import Plugins.Gmail.com.google.gm.MiniGMail;

/**
 * The page showing a notice: a title and a text with links. The notice is prepared before the
 * page is shown, when the page may not exist yet.
 */
public final class NoticePage extends Frame {

	/** The notice waiting to be shown */
	private static String noticeTitle;
	private static String noticeContents;
	/**
	 * onShow runs on every setPage(11). The flag makes it rebuild only for a newly prepared
	 * notice, so returning to the page keeps its scroll position.
	 */
	private static boolean pending = false;

	public NoticePage() {
		super("");
		this.backgroundColor = 0x00ffffff;
		this.scrollable = true;
		this.wrapping = true;
		this.rightCommand = MainController.getCommand(1);
		MiniGMail.getController().register(this);
	}

	/**
	 * Keeps a notice to be shown when the page becomes current.
	 * @param kind The kind of notice; every kind (1 is a text notice) is shown the same way.
	 * @param link A web address shown below the text, or null.
	 * @param title The title of the notice.
	 * @param contents The text of the notice.
	 */
	public static void prepare(int kind, String link, String title, String contents) {
		noticeTitle = title;
		// kind is not used. A link goes on its own line after the text.
		noticeContents = (link != null) ? contents + "\n" + link : contents;
		pending = true;
	}

	/** Shows the prepared notice. */
	public void onShow() {
		if (!pending)
			return;
		pending = false;
		clearItems();
		this.title = noticeTitle;
		append(new NoticeItem(this, noticeContents, getContentWidth()));
		resetScroll();
	}
}
