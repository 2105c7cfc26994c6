package Plugins.Gmail;

import java.io.IOException;

/**
 * Receives the answer to a Request.
 */
public interface RequestListener {
	/**
	 * Called with an answer of HTTP status 200; the records are read from the request.
	 * @param request The request, positioned at the first record of the answer.
	 * @throws IOException If reading the answer fails.
	 */
	void onResponse(Request request) throws IOException;

	/**
	 * Called when the server answers with another HTTP status.
	 * @param status The HTTP status.
	 * @return True if the listener has told the user, false for the generic error message.
	 */
	boolean onError(int status);
}
