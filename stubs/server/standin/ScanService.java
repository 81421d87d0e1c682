// Stand-in for the QR scan server that com.evledex.scanlib calls (ScanConfig.SERVER, scan.mailhost.example), on
// StandInServer. It works from what it keeps: the URL check rates each URL by the hosts it knows (trusted: security,
// dangerous: danger, any other: unknown); a token report is taken for a web login scene that waits for one; the
// analysis of scanned text gives back its content. openLoginScene(uuid) plays the web page that shows a login code.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScanService {
    private static final List<String> TRUSTED = Arrays.asList("mailhost.example");
    private static final List<String> DANGEROUS = Arrays.asList("phish.example", "malware.example");
    private static final Gson GSON = new Gson();
    /** Login scenes by uuid, with the token reported for each ("" while the scene waits). */
    private static final Map<String, String> scenes = new ConcurrentHashMap<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        StandInServer server = StandInServer.start();
        if (!started) {
            server.route("/scan/url/check", ScanService::checkUrl);
            server.route("/scan/login/token", ScanService::reportToken);
            server.route("/scan/code/analyse", ScanService::analyse);
            started = true;
        }
    }

    /** Opens a login scene under the web page's uuid, as the page does, and returns the URL that its QR code carries. */
    public static String openLoginScene(String uuid) {
        scenes.put(uuid, "");
        return "https://scan.mailhost.example/login?sceneId=1&uuid=" + uuid;
    }

    /** The token reported for a scene: "" while it waits, null for a scene that was never opened. */
    public static String reportedToken(String uuid) {
        return scenes.get(uuid);
    }

    private static void checkUrl(HttpExchange exchange) throws IOException {
        List<Map<String, String>> results = new ArrayList<>();
        for (Object url : (List<?>) request(exchange).get("urls")) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("url", String.valueOf(url));
            item.put("level", level(String.valueOf(url)));
            results.add(item);
        }
        JsonObject answer = MailService.result("S_OK", "");
        answer.add("results", GSON.toJsonTree(results));
        MailService.sendJson(exchange, answer);
    }

    private static String level(String url) {
        String host;
        try {
            host = URI.create(url).getHost();
        } catch (IllegalArgumentException e) {
            host = null;
        }
        if (host != null) {
            for (String domain : TRUSTED) if (host.equals(domain) || host.endsWith("." + domain)) return "security";
            for (String domain : DANGEROUS) if (host.equals(domain) || host.endsWith("." + domain)) return "danger";
        }
        return "unknown";
    }

    private static void reportToken(HttpExchange exchange) throws IOException {
        Map<String, Object> in = request(exchange);
        String uuid = text(in, "uuid"), token = text(in, "token");
        boolean credentials = !token.isEmpty() || !text(in, "passId").isEmpty() && !text(in, "uid").isEmpty();
        if (!"1".equals(text(in, "sceneId")) || !credentials) {
            MailService.sendJson(exchange, MailService.result("FA_INVALID_PARAMETER", "a login scene needs a token, or a passId with a uid"));
        } else if (!"".equals(scenes.get(uuid))) {
            MailService.sendJson(exchange, MailService.result("FA_SCENE_NOT_FOUND", "no login scene waits under " + uuid));
        } else {
            scenes.put(uuid, token.isEmpty() ? text(in, "passId") + ":" + text(in, "uid") : token);
            MailService.sendJson(exchange, MailService.result("S_OK", "logged in"));
        }
    }

    private static void analyse(HttpExchange exchange) throws IOException {
        String content = text(request(exchange), "content").trim();
        if (content.isEmpty()) {
            MailService.sendJson(exchange, MailService.result("FA_INVALID_PARAMETER", "nothing to analyse"));
            return;
        }
        JsonObject answer = MailService.result("S_OK", "");
        answer.add("data", GSON.toJsonTree(java.util.Collections.singletonMap("content", content)));
        MailService.sendJson(exchange, answer);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> request(HttpExchange exchange) throws IOException {
        return GSON.fromJson(StandInServer.body(exchange), Map.class);
    }

    private static String text(Map<String, Object> in, String name) {
        Object value = in.get(name);
        return value == null ? "" : String.valueOf(value);
    }
}
