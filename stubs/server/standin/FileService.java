// Stand-in for the web servers whose pages offer files for download (they can't be had here). It serves
// /dl/<size>/<name> on any host: <size> bytes made from the name (the same bytes on every request, see content),
// with Content-Length, an ETag and byte ranges (206, or 416 past the end), at the pace of a slow link
// (8 KB every 10 ms a connection), so that a download takes a while and can be paused and resumed.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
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
        fill(name.hashCode(), 0, bytes, bytes.length);
        return bytes;
    }

    /** Fills the buffer with the file's bytes from the offset on: each one a mix of the name's hash and its offset. */
    private static void fill(int seed, long offset, byte[] buffer, int length) {
        for (int i = 0; i < length; i++) {
            long x = (offset + i) * 0x9E3779B97F4A7C15L + seed;
            buffer[i] = (byte) ((x ^ (x >>> 29)) >>> 24);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            StandInServer.send(exchange, 404, "text/plain", "no such file");
            return;
        }
        String name = path.group(2);
        long size = Long.parseLong(path.group(1));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + size + "-" + Integer.toHexString(name.hashCode()) + "\"");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long start = 0, end = size - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher bytes = range == null ? null : RANGE.matcher(range.trim());
        if (bytes != null && bytes.matches()) {
            start = Long.parseLong(bytes.group(1));
            if (!bytes.group(2).isEmpty()) end = Math.min(end, Long.parseLong(bytes.group(2)));
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        exchange.sendResponseHeaders(code, end - start + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] chunk = new byte[8192];
            for (long at = start; at <= end; at += chunk.length) {
                int length = (int) Math.min(chunk.length, end + 1 - at);
                fill(name.hashCode(), at, chunk, length);
                out.write(chunk, 0, length);
                out.flush();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
