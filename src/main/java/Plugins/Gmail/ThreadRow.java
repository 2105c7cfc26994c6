package Plugins.Gmail;

import java.io.IOException;

/**
 * One conversation of the thread list.
 */
public final class ThreadRow {

	/** The server's id of the conversation */
	public String id;

	/** Whether every message of the conversation has been read */
	public boolean read;

	/** Whether a message of the conversation has an attachment */
	public boolean hasAttachment;

	/** Whether the conversation is starred */
	public boolean starred;

	/** The senders, separated by commas */
	public String senders;

	/** The date of the latest message as the server formats it ("3:41pm", "Dec 12") */
	public Object date;

	/** The subject of the conversation */
	public String subject;

	/** The start of the latest message */
	public String snippet;

	/**
	 * Returns the subject and the start of the latest message, for the second line of a row.
	 * @return The line of text.
	 */
	public String getSnippet() {
		// With subject "Hi" and snippet "See you" the line is "Hi - See you"; a blank snippet
		// leaves only the subject.
		String s = Util.isBlank(subject) ? "(no subject)" : subject;
		return Util.isBlank(snippet) ? s : s + " - " + snippet;
	}

	/**
	 * Reads a conversation from the records of a thread list: id, the read, attachment and star
	 * flags ("1" or "0"), senders, date, subject and snippet.
	 * @param in The answer.
	 * @return The conversation.
	 * @throws IOException At the end of the answer.
	 */
	public static ThreadRow read(Request in) throws IOException {
		ThreadRow row = new ThreadRow();
		// The reads must follow the record order of the answer. id and the flags are read raw,
		// while the text fields go through readText, which drops a leading "b".
		row.id = in.readString();
		// Any value other than "1", including null, gives false.
		row.read = "1".equals(in.readString());
		row.hasAttachment = "1".equals(in.readString());
		row.starred = "1".equals(in.readString());
		row.senders = Util.readText(in);
		row.date = Util.readText(in);
		row.subject = Util.readText(in);
		row.snippet = Util.readText(in);
		return row;
	}
}
