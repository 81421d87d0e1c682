// Stand-in for the servers that the app calls and that cannot be had here. One HTTPS server on 127.0.0.1:443 and one
// HTTP server on 127.0.0.1:80; stubs/hosts sends the app's host names here and app/target/standin.jks (made by the
// build from stubs/hosts) is the trusted certificate. Each area's service registers the paths it answers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final String DATA_DIR = "../stubs/data/";
    private static StandInServer running;

    /**
     * Robolectric loads this class again in each of its sandboxes; the routes live in the system properties, which
     * every sandbox shares, so that the one server of the JVM answers with the routes registered last.
     */
    @SuppressWarnings("unchecked")
    private final Map<String, HttpHandler> routes = (Map<String, HttpHandler>) System.getProperties()
            .computeIfAbsent("standin.routes", key -> new ConcurrentHashMap<String, HttpHandler>());

    /**
     * sid -> rmkey of the sessions that the mail service opened, which the other services accept (and those a test adds);
     * kept in the system properties like the routes, so that every sandbox sees the same sessions.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> sessions() {
        return (Map<String, String>) System.getProperties().computeIfAbsent("standin.sessions", key -> new ConcurrentHashMap<String, String>());
    }

    /** Starts the stand-in once for this JVM and returns it. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer();
            synchronized (System.getProperties()) {
                if (System.getProperties().put("standin.listening", "yes") == null) server.listen();
            }
            running = server;
        }
        return running;
    }

    /** Answers requests whose path starts with the prefix (the longest matching prefix wins), on any host. */
    public void route(String pathPrefix, HttpHandler handler) {
        routes.put(pathPrefix, handler);
    }

    private void listen() throws Exception {
        String keyStore = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", this::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        try {
            if (best == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + path);
            } else {
                routes.get(best).handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
