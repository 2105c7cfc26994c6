package Plugins.InetTools_Translator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;

import dorvitra.lcdui.List;

/**
 * The translation thread: sends the text and the direction code to the translation service and
 * shows the answer as a new tab of the menu canvas, one entry per line of the answer.
 */
public class TranslationThread extends Thread {
    /** Адрес сервиса перевода; код направления добавляется в конец. */
    private static final String URL = "http://translator.example/translate?dir=";

    private Main main;
    private String text;
    private String direction;

    public TranslationThread(Main main, String text, String direction) {
        this.main = main;
        this.text = text;
        this.direction = direction;
    }

    public void run() {
        // The splash stays current with its progress lines until the answer or the error is shown.
        Main.getDisplay(main).setCurrent(Main.getSplash(main));
        Main.getSplash(main).pushLine("Соединение");
        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            // The text is encoded before connecting, so a failed encoding never opens a
            // connection, and the outgoing counter adds UTF-8 bytes rather than characters.
            byte[] request = text.getBytes("UTF-8");
            connection = (HttpConnection) Connector.open(URL + direction, Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            Main.getSplash(main).pushLine("Отправка");
            out = connection.openOutputStream();
            out.write(request);
            // Closing the output stream ends the request body. Setting out to null keeps the
            // finally block from closing it a second time.
            out.close();
            out = null;
            // Only the body is counted; request headers are not.
            Main.setOutgoingBytes(main, Main.getOutgoingBytes(main) + request.length);
            // Any response code other than 200 shows an alert and returns. The finally block still
            // closes the connection.
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                showError("Сервер не смог перевести текст (код " + code + ")");
                return;
            }
            Main.getSplash(main).pushLine("Получение");
            in = connection.openInputStream();
            // Without a length the answer is read to the end of the stream.
            int length = (int) connection.getLength();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            // Reading stops once length bytes are in, or when read gives -1 at the end of the
            // stream or 0. With no length, everything up to the end is read.
            while ((length < 0 || answer.size() < length) && (n = in.read(buffer)) > 0) {
                answer.write(buffer, 0, n);
            }
            // Counts the bytes of the answer body before they are decoded.
            Main.setIncomingBytes(main, Main.getIncomingBytes(main) + answer.size());
            showAnswer(new String(answer.toByteArray(), "UTF-8"));
        }
        catch (IOException ex) {
            // Every IOException gets this one message, including a failed UTF-8 encoding or
            // decoding.
            showError("Нет соединения с сервером перевода");
        }
        finally {
            // Close failures are ignored, because the answer or the error has already been shown.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (connection != null) connection.close();
            }
            catch (IOException ex) {
            }
        }
    }

    /**
     * Adds a tab titled with the direction; each non-empty line of the answer is an entry of its
     * own, so the FIRE key copies one line back to the input box.
     */
    private void showAnswer(String answer) {
        MenuCanvas menuCanvas = Main.getMenuCanvas(main);
        List directionList = Main.getDirectionList(main);
        // The tab takes the title of the direction selected when the answer arrives.
        menuCanvas.addItem(directionList.getString(directionList.getSelectedIndex()), Main.getMainMenu(main), -1, null);
        // addItem appends, so the new tab is the last item.
        ScrollableText view = menuCanvas.getItem(menuCanvas.getItemCount() - 1).view;
        // Carriage returns are removed before splitting, so "a\r\nb" and "a\nb" both give the
        // lines "a" and "b".
        String[] lines = NumberConverter.split(NumberConverter.replace(answer, "\r", ""), "\n");
        for (int i = 0; i < lines.length; i++) {
            // Blank and whitespace-only lines are skipped, so an answer made only of them gives an
            // empty tab.
            if (lines[i].trim().length() > 0) {
                view.append(lines[i]);
            }
        }
        menuCanvas.selectIndex(menuCanvas.getItemCount() - 1);
        // Только теперь "Назад" в главном меню может вернуть к результатам.
        Main.getMainMenu(main).addCommand(Main.getBackCommand(main));
        Main.getDisplay(main).setCurrent(menuCanvas);
    }

    private void showError(String message) {
        Main.setAlert(main, new AlertCanvas(Main.getDisplay(main), Main.getMainMenu(main), "Ошибка", message, Font.SIZE_SMALL, 0));
        Main.getAlert(main).showAlert();
    }
}
