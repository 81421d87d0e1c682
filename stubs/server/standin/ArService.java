// Stand-in for the AR activity's server (ArConfig.apiBaseUrl, ar.example/jsp/cn/ar/arapi/), on StandInServer. It
// answers the two checks of the AR gate from what it keeps in stubs/data/ar-service.properties: whether a number is in
// the operator's ranges (isChinaMobileNumber.do) and whether the activity is open for a device (isActivityOpen.do).
// Every call must carry an app id that it knows, a sid (else 405, not logged in) and access_token = the hex MD5 of
// "app_id=<id>&sid=<sid>&timestamp=<ts>&app_secret=<secret>" (else 401).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ArService {
    private static final Properties data = new Properties();
    private static boolean started;

    public static synchronized void start() throws Exception {
        StandInServer server = StandInServer.start();
        if (!started) {
            try (InputStream in = new FileInputStream(StandInServer.DATA_DIR + "ar-service.properties")) {
                data.load(in);
            }
            server.route("/jsp/cn/ar/arapi/isChinaMobileNumber.do", ArService::checkNumber);
            server.route("/jsp/cn/ar/arapi/isActivityOpen.do", ArService::checkActivity);
            started = true;
        }
    }

    /** Opens or closes the activity, as its operator does. */
    public static void setActivityOpen(boolean open) {
        data.setProperty("activity.open", String.valueOf(open));
    }

    private static void checkNumber(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        String number = q.getOrDefault("phonenumber", "");
        boolean operator = number.matches("1\\d{10}") && Arrays.asList(
                data.getProperty("operator.prefixes").split(",")).contains(number.substring(0, 3));
        reply(exchange, "200", "\"cmccPhone\":" + operator + ",\"msg\":\"" + (operator ? "ok" : "not an operator number") + "\"");
    }

    private static void checkActivity(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        boolean open = Boolean.parseBoolean(data.getProperty("activity.open"));
        int level;
        try {
            level = Integer.parseInt(q.getOrDefault("level", ""));
        } catch (NumberFormatException e) {
            level = 0;
        }
        boolean enable = open && level >= Integer.parseInt(data.getProperty("activity.minLevel"));
        reply(exchange, "200", "\"enable\":" + enable + ",\"msg\":\"" + (!open ? "activity closed" : enable ? "ok" : "device too old") + "\"");
    }

    private static boolean refused(HttpExchange exchange, Map<String, String> q) throws IOException {
        String secret = data.getProperty("app." + q.get("app_id"));
        String sid = q.getOrDefault("sid", "");
        if (sid.isEmpty() || "null".equals(sid)) {
            reply(exchange, "405", "\"msg\":\"not logged in\"");
        } else if (secret == null || !md5("app_id=" + q.get("app_id") + "&sid=" + sid + "&timestamp=" + q.get("timestamp")
                + "&app_secret=" + secret).equals(q.get("access_token"))) {
            reply(exchange, "401", "\"msg\":\"bad signature\"");
        } else {
            return false;
        }
        return true;
    }

    private static void reply(HttpExchange exchange, String code, String result) throws IOException {
        StandInServer.send(exchange, 200, "application/json;charset=UTF-8",
                "{\"returnCode\":\"" + code + "\",\"result\":{" + result + "}}");
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
