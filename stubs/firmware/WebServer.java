/*
 * Stand-in for the servers the programs reach over HTTP (weather, SMS gateway, translation, mail):
 * one HTTP server on this machine that the programs reach through the JVM proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It answers each host name with that host's
 * stand-in, which computes the answer from the request and the plain data files under stubs/data/.
 */
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class WebServer {
    /** The folder of the stand-ins' data files. */
    public static File dataDir = new File(System.getProperty("stubs.data", "stubs/data"));

    private static final Map<String, HttpHandler> hosts = new HashMap<>();

    static {
        hosts.put("weather-data.example", new WeatherHost());
        hosts.put("mail.example", new MailHost());
        hosts.put("sms-gateway.example", new SmsGatewayHost());
        hosts.put("translator.example", new TranslatorHost());
    }

    /** Starts the server on port (0 = a free one); returns the server. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WebServer::dispatch);
        server.start();
        return server;
    }

    /** Starts the server and points this JVM's HTTP proxy at it. */
    public static HttpServer startAsProxy() throws IOException {
        HttpServer server = start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
        }
        HttpHandler h = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
        try {
            if (h == null) {
                answer(ex, 404, "text/plain", ("unknown host " + host).getBytes("UTF-8"));
            } else {
                h.handle(ex);
            }
        } catch (RuntimeException e) {
            answer(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
        }
    }

    /** Sends a whole answer with its Content-Length. */
    public static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("web stand-in on 127.0.0.1:" + server.getAddress().getPort()
                + " (data " + dataDir + "); run the programs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + server.getAddress().getPort());
    }
}
