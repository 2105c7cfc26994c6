/*
 * Sends a form-encoded HTTP POST on its own thread and hands the reply or an error message to a
 * subclass through doAnswer or doError. Subclasses fill hashParams and sUrl, optionally call
 * setUrlPrefix, then call start. A CheckTimeOut watcher thread runs beside each request. If the
 * request is still open after 60 seconds, the watcher calls checkTimeOut, which closes the shared
 * streams and the connection and reports a timeout. The request thread reads thCheckTimeOut as the
 * shared flag that tells whether that timeout has already been reported.
 */
package Plugins.SMSSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public abstract class SMSSender_RS implements Runnable {
    /**
     * Set by run and cleared by finishCheckTimeOut. It becomes null once the request finishes or
     * the timeout fires, so a null here inside run's catch blocks means the timeout already
     * reported the failure.
     */
    private CheckTimeOut thCheckTimeOut = null;
    protected String sUrlPrefix = "";
    protected String sUrl = "";
    /**
     * Keys and values are cast to String when the body is built, so both must be Strings.
     */
    protected Hashtable hashParams;
    /**
     * Shared with the watcher thread, which closes whatever is still open when it times out.
     */
    private HttpConnection hcHttpConnection = null;
    private InputStream isInput = null;
    private OutputStream osOutput = null;

    /**
     * The interrupt ends the watcher's sleep with InterruptedException, so it never reaches
     * checkTimeOut.
     */
    private void finishCheckTimeOut() {
        if (this.thCheckTimeOut != null) {
            this.thCheckTimeOut.interrupt();
            this.thCheckTimeOut = null;
        }
    }

    public SMSSender_RS() {
        this.hashParams = new Hashtable();
    }

    /**
     * Runs the request on a new thread so the caller is not blocked by network I/O.
     */
    public void start() {
        new Thread(this).start();
    }

    protected abstract void doAnswer(String sResponse);

    protected abstract void doError(String sError);

    public void run() {
        String sKey;
        String sParams = "";
        // The watcher starts before encoding and connecting, so the 60 seconds cover the whole
        // request.
        this.thCheckTimeOut = new CheckTimeOut(this);
        this.thCheckTimeOut.start();
        boolean bAnswerOk = false;
        // Hashtable enumeration order decides parameter order. Every pair ends with '&', so one
        // entry gives "key=<encoded value>&".
        Enumeration eKeys = this.hashParams.keys();
        while (eKeys.hasMoreElements()) {
            sKey = (String) eKeys.nextElement();
            sParams = new StringBuffer().append(sParams).append(sKey).append("=").append(SMSSender_B64.encode((String) this.hashParams.get(sKey))).append("&").toString();
        }
        try {
            this.hcHttpConnection = (HttpConnection) Connector.open(new StringBuffer().append("http://").append(this.sUrlPrefix).append(this.sUrl).toString(), Connector.READ_WRITE);
            this.hcHttpConnection.setRequestMethod("POST");
            this.hcHttpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            this.osOutput = this.hcHttpConnection.openOutputStream();
            this.osOutput.write(sParams.getBytes());
            // Asking for the response code is what sends the request. A status other than 200
            // becomes an error message, but it still counts as a handled answer.
            if (this.hcHttpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                this.isInput = this.hcHttpConnection.openInputStream();
                // getLength returns -1 when the server gives no length, so 0 or less falls through
                // to the byte-by-byte loop below.
                int nLength = (int) this.hcHttpConnection.getLength();
                String sAnswer = null;
                if (nLength > 0) {
                    byte[] b = new byte[nLength];
                    // a single read may return fewer bytes than announced
                    int nRead = 0;
                    while (nRead < nLength) {
                        int n = this.isInput.read(b, nRead, nLength - nRead);
                        if (n == -1) {
                            break;
                        }
                        nRead += n;
                    }
                    // Uses the platform default charset and only the bytes actually read, so a
                    // short body gives a short string.
                    sAnswer = new String(b, 0, nRead);
                } else {
                    StringBuffer sb = new StringBuffer();
                    while (true) {
                        int i = this.isInput.read();
                        if (i == -1) {
                            break;
                        }
                        // Each byte becomes one char directly, with no charset decoding.
                        sb.append((char) i);
                    }
                    sAnswer = sb.toString();
                }
                doAnswer(sAnswer);
            } else {
                doError("Неправильный ответ|сервера");
            }
            // Set after the callback, so a failure while closing afterwards is not reported as a
            // second error.
            bAnswerOk = true;
            finishCheckTimeOut();
        } catch (IOException e) {
            // After a timeout the watcher is gone: it has reported the timeout and closed the
            // connection, which is what broke this request (here or in the next catch).
            if (!bAnswerOk && this.thCheckTimeOut != null) {
                doError("Ошибка при закрытии|соединения");
            }
        } catch (SecurityException e) {
            // Connector.open throws SecurityException when the platform refuses the connection.
            if (!bAnswerOk) {
                doError("Ошибка при|подключении");
            }
        } catch (Exception e) {
            if (this.thCheckTimeOut != null) {
                doError("Неизвестная ошибка");
            }
        } finally {
            // Fields are nulled after closing, so a checkTimeOut that comes later finds nothing
            // open and stays silent.
            try {
                if (this.osOutput != null) {
                    this.osOutput.close();
                    this.osOutput = null;
                }
                if (this.isInput != null) {
                    this.isInput.close();
                    this.isInput = null;
                }
                if (this.hcHttpConnection != null) {
                    this.hcHttpConnection.close();
                    this.hcHttpConnection = null;
                }
            } catch (IOException e) {
                if (!bAnswerOk) {
                    doError("Ошибка при закрытии|соединения");
                }
            }
        }
    }

    /**
     * Runs on the watcher thread. Clearing the watcher first makes run's catch blocks skip their
     * own message. If run already closed everything, nothing is reported.
     */
    public void checkTimeOut() {
        finishCheckTimeOut();
        try {
            if (this.osOutput != null || this.isInput != null || this.hcHttpConnection != null) {
                if (this.osOutput != null) {
                    this.osOutput.close();
                    this.osOutput = null;
                }
                if (this.isInput != null) {
                    this.isInput.close();
                    this.isInput = null;
                }
                if (this.hcHttpConnection != null) {
                    this.hcHttpConnection.close();
                    this.hcHttpConnection = null;
                }
                doError("Ожидание отправки|таймаут");
            }
        } catch (IOException e) {
            doError("Ожидание отправки|таймаут");
        }
    }

    public void setUrlPrefix(String sUrlPrefix) {
        this.sUrlPrefix = sUrlPrefix;
    }

    // Aborts the request if it has not finished within a minute.
    private static class CheckTimeOut extends Thread {
        private final SMSSender_RS sender;

        private CheckTimeOut(SMSSender_RS sender) {
            this.sender = sender;
        }

        /**
         * An interrupt during the sleep cancels the watch silently.
         */
        public void run() {
            try {
                sleep(60000L);
                this.sender.checkTimeOut();
            } catch (InterruptedException e) {
            }
        }
    }
}
