/*
 * Stand-in for the weather server (weather-data.example): town lookup and the ten-record forecast
 * text, computed from the plain files stubs/data/weather/towns.txt ("code name" lines) and
 * stubs/data/weather/CODE.txt (one forecast record a line: icon temperature pressure wind speed
 * humidity), dated today and starting at the current quarter of the day.
 */
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

public class WeatherHost implements HttpHandler {

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path.equals("/town.php") && query != null && query.startsWith("t=")) {
            String town = URLDecoder.decode(query.substring(2), "windows-1251");
            for (String line : read("towns.txt")) {
                String[] p = line.split(" ", 2);
                if (p.length == 2 && p[1].trim().equalsIgnoreCase(town)) {
                    WebServer.answer(ex, 200, "text/plain", p[0].getBytes("US-ASCII"));
                    return;
                }
            }
            WebServer.answer(ex, 404, "text/plain", new byte[0]);
        } else if (path.matches("/mob0\\.7\\.3/\\d+/3\\.txt")) {
            File f = new File(WebServer.dataDir, "weather/" + path.split("/")[2] + ".txt");
            if (!f.isFile()) {
                WebServer.answer(ex, 404, "text/plain", new byte[0]);
                return;
            }
            WebServer.answer(ex, 200, "text/plain", forecast(Files.readAllLines(f.toPath()), Calendar.getInstance()).getBytes("windows-1251"));
        } else {
            WebServer.answer(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The forecast text: date DD.MM.YYYY, the quarter of the day, then ten 26-character records. */
    static String forecast(List<String> records, Calendar now) {
        StringBuilder sb = new StringBuilder();
        sb.append(two(now.get(Calendar.DAY_OF_MONTH))).append('.').append(two(now.get(Calendar.MONTH) + 1)).append('.')
                .append(now.get(Calendar.YEAR)).append(now.get(Calendar.HOUR_OF_DAY) / 6);
        for (int i = 0; i < 10; i++) {
            String[] v = records.get(i % records.size()).trim().split("\\s+");
            sb.append(v[0].charAt(0)).append(pad(v[1], 8)).append(pad(v[2], 8)).append(v[3].charAt(0))
                    .append(pad(v[4], 2)).append(pad(v[5], 6));
        }
        return sb.toString();
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private static String pad(String s, int n) {
        StringBuilder sb = new StringBuilder(s.length() > n ? s.substring(0, n) : s);
        while (sb.length() < n) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static List<String> read(String name) throws IOException {
        return Files.readAllLines(new File(WebServer.dataDir, "weather/" + name).toPath());
    }
}
