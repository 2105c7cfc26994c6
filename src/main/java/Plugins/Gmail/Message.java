package Plugins.Gmail;

import java.io.IOException;

/**
 * One message of a message list (a search result or a conversation).
 */
public final class Message {

	/** The sender, never null */
	public String from;

	/** The subject as sent */
	public String subject;

	/** The text of the message, lines joined with "\n" */
	public String body;

	/** The file names of the attachments */
	public String[] attachmentNames;

	/** The request parameters that open each attachment ("attid=...") */
	public String[] attachmentRefs;

	/**
	 * Returns the subject, or "(no subject)" for a blank one.
	 * @return The subject to show.
	 */
	public String getSubject() {
		return Util.isBlank(subject) ? "(no subject)" : subject;
	}

	/**
	 * Reads a message from the records of a list answer: sender, subject, body,
	 * the number of attachments, then the file name and reference of each attachment.
	 * @param in The answer.
	 * @return The message.
	 * @throws IOException At the end of the answer.
	 */
	public static Message read(Request in) throws IOException {
		Message m = new Message();
		// Fields are read in the order the server writes them. Changing the order misreads every
		// later message.
		m.from = Util.readText(in);
		m.subject = Util.readText(in);
		m.body = Util.readText(in);
		int count = Util.parseIntOrZero(in.readString());
		// Both arrays have the same length, and attachmentRefs[i] opens attachmentNames[i]. With
		// no attachments they are empty, not null.
		m.attachmentNames = new String[count];
		m.attachmentRefs = new String[count];
		for (int i = 0; i < count; i++) {
			m.attachmentNames[i] = Util.readText(in);
			m.attachmentRefs[i] = in.readString();
		}
		return m;
	}
}
