package Plugins.Gmail;

import Plugins.Gmail.com.google.gm.MiniGMail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * One exchange with the mail server: the parameters are posted as a form, and the answer is a
 * sequence of records, each as DataOutputStream.writeUTF writes it, optionally followed by the
 * bytes of an image. The session cookie the server sets at sign-in goes with every later request.
 */
public final class Request implements Runnable {

	/** The address of the mail server */
	private static final String BASE_URL = "http://mail.example/gm";

	/** The session cookie ("name=value") set by the server, or null */
	private static String session = null;

	/** The parameters the request was sent with */
	public String params;

	private String url;
	private RequestListener listener;

	/** The controller showing the progress of the request */
	private MainController controller;

	private HttpConnection connection;
	private DataInputStream in;

	/**
	 * Requests are made only through send and fetch.
	 */
	private Request(String url, String params, RequestListener listener) {
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	/** Returns the address of the mail server. */
	public static String getBaseUrl() {
		return BASE_URL;
	}

	/** Forgets the session, before a new sign-in. */
	static void clearSession() {
		session = null;
	}

	/**
	 * Encodes a string for a form parameter (application/x-www-form-urlencoded, UTF-8).
	 * @param s The string.
	 * @return The encoded string.
	 */
	public static String urlEncode(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset if UTF-8 is unavailable.
			bytes = s.getBytes();
		}
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// The mask turns bytes 128 to 255 into positive values. For example, "é" becomes C3 A9
			// and is encoded as "%C3%A9", and "a b" becomes "a+b".
			int c = bytes[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
			    || "-_.*".indexOf(c) != -1)
				encoded.append((char) c);
			else if (c == ' ')
				encoded.append('+');
			else
				encoded.append('%').append("0123456789ABCDEF".charAt(c >> 4))
				       .append("0123456789ABCDEF".charAt(c & 15));
		}
		return encoded.toString();
	}

	/**
	 * Sends a request in its own thread while the controller shows the progress text. An answer
	 * of status 200 goes to the listener's onResponse, another status to its onError; failures
	 * and errors the listener leaves are shown in an alert.
	 * @param url The server address.
	 * @param params The form parameters.
	 * @param listener The receiver of the answer.
	 * @param progressText The text shown while waiting.
	 */
	public static void send(String url, String params, RequestListener listener, String progressText) {
		Request request = new Request(url, params, listener);
		request.controller = MiniGMail.getController();
		// The progress text is set before the thread starts, so endProgress from the thread can't
		// run before it.
		request.controller.showProgress(progressText);
		new Thread(request, "Mail request").start();
	}

	/**
	 * Sends a request and waits for the answer.
	 * @return The request, positioned at the first record.
	 * @throws IOException If the exchange fails or the status is not 200.
	 */
	static Request fetch(String url, String params) throws IOException {
		Request request = new Request(url, params, null);
		int status = request.open();
		// On failure the request is closed here. On success the caller owns it and must close it.
		if (status != HttpConnection.HTTP_OK) {
			request.close();
			throw new IOException("HTTP status " + status);
		}
		return request;
	}

	/** Posts the parameters; returns the status, with the body ready to read for status 200. */
	private int open() throws IOException {
		connection = (HttpConnection) Connector.open(url);
		connection.setRequestMethod(HttpConnection.POST);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (session != null)
			connection.setRequestProperty("Cookie", session);
		OutputStream out = connection.openOutputStream();
		out.write(params.getBytes("UTF-8"));
		out.close();
		int status = connection.getResponseCode();
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null)
			session = (cookie.indexOf(';') == -1) ? cookie : cookie.substring(0, cookie.indexOf(';'));
		if (status == HttpConnection.HTTP_OK)
			in = connection.openDataInputStream();
		return status;
	}

	public void run() {
		try {
			int status = open();
			if (status == HttpConnection.HTTP_OK)
				listener.onResponse(this);
			else if (!listener.onError(status))
				Util.showMessage("Error", "The server answered with error " + status + ".");
		}
		catch (IOException e) {
			Util.showError("Network Error", e);
		}
		catch (RuntimeException e) {
			Util.showError("Error", e);
		}
		finally {
			// Runs after success, alerts and exceptions alike, so the progress text always ends
			// and the connection is released.
			close();
			controller.endProgress();
		}
	}

	/** Closes the connection. */
	void close() {
		try {
			if (in != null)
				in.close();
			if (connection != null)
				connection.close();
		}
		catch (IOException e) {
			// Nothing more to read
		}
	}

	/**
	 * Reads the next record of the answer.
	 * @return The record.
	 * @throws IOException At the end of the answer (EOFException) or if reading fails.
	 */
	public String readString() throws IOException {
		// Each record has a two-byte length prefix. The end of the answer raises EOFException,
		// which the list readers use to stop.
		return in.readUTF();
	}

	/**
	 * Reads an image from the rest of the answer.
	 * @return The image.
	 * @throws IOException If reading fails.
	 * @throws RuntimeException "The image could not be read." if the bytes are no image.
	 */
	public Image readImage() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// Reads to the end of the stream, so the image must be the last part of the answer.
		while ((count = in.read(buffer)) != -1)
			bytes.write(buffer, 0, count);
		byte[] data = bytes.toByteArray();
		try {
			return Image.createImage(data, 0, data.length);
		}
		catch (RuntimeException e) {
			throw new RuntimeException("The image could not be read.");
		}
	}
}
