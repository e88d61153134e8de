/*
 * Stand-in for the update and info server (not reachable from here): an HTTP server on 127.0.0.1
 * that serves the files of www/ beside this file by path, with @SERVER@ in update texts replaced by
 * its own address; records each update-check.php report; and answers info.php?id=ID with the
 * advertising content in www/update/info/ID.html, or an empty body when there is none.
 * start() points the app at it through the system property jalnovo.update.server.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateServer {
    public static final Path FOLDER = Paths.get("stubs/updateserver/www");
    private static final List<String> sReports = new CopyOnWriteArrayList<>();
    private static HttpServer sServer;
    private static int sPort;

    /** Starts the server, after a stop on the same port, and returns its address. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", sPort), 0);
            sServer.createContext("/", UpdateServer::handle);
            sServer.start();
            sPort = sServer.getAddress().getPort();
            System.setProperty("jalnovo.update.server", address());
        }
        return address();
    }

    /** Takes the server down, as when it can't be reached. */
    public static synchronized void stop() {
        sServer.stop(0);
        sServer = null;
    }

    public static String address() {
        return "http://127.0.0.1:" + sPort;
    }

    /** The query strings of the update-check.php reports received so far. */
    public static List<String> reports() {
        return sReports;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        if (path.endsWith("/update-check.php")) {
            sReports.add(query);
            body = new byte[0];
        } else if (path.endsWith("/info.php")) {
            Path content = FOLDER.resolve("update/info/" + query.replaceFirst("^id=", "") + ".html");
            body = Files.isRegularFile(content) ? Files.readAllBytes(content) : new byte[0];
        } else {
            Path file = FOLDER.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (path.endsWith(".txt")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("@SERVER@", address()).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
