// Stand-in for the web servers whose pages offer files for download (they can't be had here). It serves
// /dl/<size>/<name> on any host: <size> bytes made from the name (the same bytes on every request, see content),
// with Content-Length, an ETag and byte ranges (206, or 416 past the end), at the pace of a slow link
// (8 KB every 5 ms a connection), so that a download takes a while and can be paused and resumed.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileService {
    private static final Pattern PATH = Pattern.compile("/dl/(\\d+)/([^/]+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static boolean registered;

    public static synchronized StandInServer start() throws Exception {
        StandInServer server = StandInServer.start();
        if (!registered) {
            server.route("/dl/", FileService::serve);
            registered = true;
        }
        return server;
    }

    /** The bytes of the file of that name and size. */
    public static byte[] content(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            StandInServer.send(exchange, 404, "text/plain", "no such file");
            return;
        }
        byte[] data = content(path.group(2), Integer.parseInt(path.group(1)));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + data.length + "-" + Integer.toHexString(path.group(2).hashCode()) + "\"");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int start = 0, end = data.length - 1, code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher bytes = range == null ? null : RANGE.matcher(range.trim());
        if (bytes != null && bytes.matches()) {
            start = Integer.parseInt(bytes.group(1));
            if (!bytes.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(bytes.group(2)));
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        exchange.sendResponseHeaders(code, end - start + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = start; at <= end; at += 8192) {
                out.write(data, at, Math.min(8192, end + 1 - at));
                out.flush();
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
