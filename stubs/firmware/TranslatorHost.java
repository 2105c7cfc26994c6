/*
 * Stand-in for the online translation service (translator.example) the translator plugin posts to:
 * POST /translate?dir=CODE with the text as UTF-8 (CODE: source and target language letters, e.g.
 * er English to Russian). It translates word by word from the plain dictionary file
 * stubs/data/translator/CODE.txt ("word<TAB>translation" lines, words in lower case), keeping the
 * lines, the punctuation, a leading capital and every word it does not know, and answers 200 with
 * the translation as UTF-8 text. An unknown direction or a blank text is answered 400 with a short
 * message.
 */
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class TranslatorHost implements HttpHandler {

    public void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/translate") || query == null
                || !query.startsWith("dir=")) {
            WebServer.answer(ex, 404, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        String code = query.substring(4);
        File dictionary = new File(WebServer.dataDir, "translator/" + code + ".txt");
        if (!code.matches("[a-z]{2}") || !dictionary.isFile()) {
            WebServer.answer(ex, 400, "text/plain; charset=utf-8", ("unknown direction " + code).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            WebServer.answer(ex, 400, "text/plain; charset=utf-8", "nothing to translate".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> words = new HashMap<>();
        for (String line : Files.readAllLines(dictionary.toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.split("\t", 2);
            if (p.length == 2) {
                words.put(p[0].trim().toLowerCase(), p[1].trim());
            }
        }
        WebServer.answer(ex, 200, "text/plain; charset=utf-8", translate(text, words).getBytes(StandardCharsets.UTF_8));
    }

    /** Every run of letters (with inner apostrophes or hyphens) looked up; all else kept as it is. */
    static String translate(String text, Map<String, String> words) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int j = i;
            while (j < text.length() && (Character.isLetter(text.charAt(j))
                    || j > i && j + 1 < text.length() && "'-".indexOf(text.charAt(j)) >= 0 && Character.isLetter(text.charAt(j + 1)))) {
                j++;
            }
            if (j == i) {
                sb.append(text.charAt(i++));
                continue;
            }
            String word = text.substring(i, j);
            String t = words.get(word.toLowerCase());
            if (t == null) {
                sb.append(word);
            } else if (Character.isUpperCase(word.charAt(0))) {
                sb.append(Character.toUpperCase(t.charAt(0))).append(t.substring(1));
            } else {
                sb.append(t);
            }
            i = j;
        }
        return sb.toString();
    }
}
