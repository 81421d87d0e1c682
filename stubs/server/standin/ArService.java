// Stand-in for the AR activity's server (ArConfig.apiBaseUrl, ar.example/jsp/cn/ar/arapi/, and its pages), on
// StandInServer. It answers the two checks of the AR gate from stubs/data/ar-service.properties: whether a number is in
// the operator's ranges (isChinaMobileNumber.do) and whether the activity is open for a device (isActivityOpen.do); and
// the game from stubs/data/ar-game.json: the target pictures (and the pictures themselves, one solid shape each), what a
// recognised picture gives, the rules, the sprite offered now and its catch, the sprites at POIs around the position
// sent and their catch, the auto-login that opens the activity's H5 pages, and those pages, which show what the session
// caught. It keeps each session's offered sprite, POIs and catches in memory.
// It knows the sessions that the mail service opened and those a test adds (addSession): an API call must carry a known
// sid with its RMKEY cookie (else 405, not logged in), an app id that it knows and access_token = the hex MD5 of
// "app_id=<id>&sid=<sid>&timestamp=<ts>&app_secret=<secret>" (else 401).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ArService {
    private static final String API = "/jsp/cn/ar/arapi/";
    private static final double EARTH_RADIUS = 6378137;
    private static final Properties data = new Properties();
    private static JsonObject game;
    private static final Random random = new Random();
    /** sid -> what that session did in the game. */
    private static final Map<String, Player> players = new ConcurrentHashMap<>();
    /** JSESSIONID cookie of the H5 pages -> the sid that auto-login checked. */
    private static final Map<String, String> pageSessions = new ConcurrentHashMap<>();

    /** A session in the game: the sprite offered to it, the POIs around its last position, what it caught. */
    private static final class Player {
        volatile String offered;
        final Map<String, JsonObject> pois = new ConcurrentHashMap<>();
        /** popId -> the sprite or prize caught. */
        final Map<String, JsonObject> caught = new LinkedHashMap<>();
    }

    public static synchronized void start() throws Exception {
        StandInServer server = StandInServer.start();
        if (game == null) {
            try (InputStream in = new FileInputStream(StandInServer.DATA_DIR + "ar-service.properties")) {
                data.load(in);
            }
            try (Reader in = new InputStreamReader(new FileInputStream(StandInServer.DATA_DIR + "ar-game.json"), StandardCharsets.UTF_8)) {
                game = new JsonParser().parse(in).getAsJsonObject();
            }
        }
        // on every start: the routes answer from the state of the sandbox whose test started them last
        server.route(API + "isChinaMobileNumber.do", ArService::checkNumber);
        server.route(API + "isActivityOpen.do", ArService::checkActivity);
        server.route(API + "getScanPictureList.do", ArService::pictureList);
        server.route(API + "captureScanSpirit.do", ArService::captureScan);
        server.route(API + "getActivityRuleDescription.do", ArService::rules);
        server.route(API + "getRandomSpirit.do", ArService::randomSprite);
        server.route(API + "captureNormalSpirit.do", ArService::captureNormal);
        server.route(API + "getNearbySpirits.do", ArService::nearbySprites);
        server.route(API + "captureLocationSpirit.do", ArService::captureLocation);
        server.route(API + "autoLoginBySidRmkey.do", ArService::autoLogin);
        server.route("/jsp/cn/ar/pic/", ArService::picture);
        server.route("/jsp/cn/ar/download/", ArService::download);
        server.route("/jsp/cn/ar/wap/arerqi/html/", ArService::page);
        server.route("/jsp/cn/ar/html/index.html", ArService::page);
        server.route("/wap/arerqi/business/html/index.html", ArService::page);
    }

    /** Opens or closes the activity, as its operator does. */
    public static void setActivityOpen(boolean open) {
        data.setProperty("activity.open", String.valueOf(open));
    }

    /** Lets the server know a session that the mail service did not open, as a test hands the AR SDK its own. */
    public static void addSession(String sid, String rmkey) {
        StandInServer.sessions().put(sid, rmkey);
    }

    // ---- the gate ----

    private static void checkNumber(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        String number = q.getOrDefault("phonenumber", "");
        boolean operator = number.matches("1\\d{10}") && Arrays.asList(
                data.getProperty("operator.prefixes").split(",")).contains(number.substring(0, 3));
        JsonObject result = new JsonObject();
        result.addProperty("cmccPhone", operator);
        result.addProperty("msg", operator ? "ok" : "not an operator number");
        reply(exchange, "200", "ok", result);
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
        JsonObject result = new JsonObject();
        result.addProperty("enable", enable);
        result.addProperty("msg", !open ? "activity closed" : enable ? "ok" : "device too old");
        reply(exchange, "200", "ok", result);
    }

    // ---- scanning ----

    private static void pictureList(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        JsonArray result = new JsonArray();
        for (JsonElement e : game.getAsJsonArray("pictures")) {
            JsonObject picture = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : new String[] {"pictureId", "pictureName", "businessIntro"}) item.add(key, picture.get(key));
            item.addProperty("pictureUrl", pictureUrl(exchange, picture));
            item.addProperty("businessLink", link(exchange, picture));
            result.add(item);
        }
        reply(exchange, "200", "ok", result);
    }

    /** What the recognised picture image_id gives: its pop (a sprite and a prize are kept as caught). */
    private static void captureScan(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        JsonObject picture = find("pictures", "pictureId", q.get("image_id"));
        if (picture == null) {
            reply(exchange, "404", "no such picture: " + q.get("image_id"), null);
            return;
        }
        JsonObject pop = picture.getAsJsonObject("pop").deepCopy();
        if (!pop.has("popIcon")) pop.addProperty("popIcon", pictureUrl(exchange, picture));
        if (!pop.has("popUrl")) pop.addProperty("popUrl", link(exchange, picture));
        keep(q.get("sid"), pop);
        reply(exchange, "200", "ok", pop);
    }

    private static void rules(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        List<String> lines = new ArrayList<>();
        for (JsonElement line : game.getAsJsonArray("rules")) lines.add(line.getAsString());
        JsonObject result = new JsonObject();
        // the rule page turns the two characters \n into line breaks
        result.addProperty("arDescription", String.join("\\n", lines));
        reply(exchange, "200", "ok", result);
    }

    // ---- catching sprites ----

    /** A sprite in season now, not a map one, that the session has not caught yet (any in season once it has all). */
    private static void randomSprite(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        Player player = player(q.get("sid"));
        List<JsonObject> fresh = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>();
        MonthDay today = MonthDay.now();
        for (JsonElement e : game.getAsJsonArray("sprites")) {
            JsonObject sprite = e.getAsJsonObject();
            String id = sprite.get("id").getAsString();
            if (id.startsWith("map_") || sprite.has("from") && !inSeason(today, sprite)) continue;
            all.add(sprite);
            synchronized (player) {
                if (!player.caught.containsKey(id)) fresh.add(sprite);
            }
        }
        List<JsonObject> choice = fresh.isEmpty() ? all : fresh;
        if (choice.isEmpty()) {
            reply(exchange, "404", "no sprite now", null);
            return;
        }
        JsonObject sprite = choice.get(random.nextInt(choice.size()));
        player.offered = sprite.get("id").getAsString();
        reply(exchange, "200", "ok", spritePop(sprite));
    }

    private static boolean inSeason(MonthDay day, JsonObject sprite) {
        MonthDay from = MonthDay.parse("--" + sprite.get("from").getAsString());
        MonthDay to = MonthDay.parse("--" + sprite.get("to").getAsString());
        return from.isAfter(to) ? !day.isBefore(from) || !day.isAfter(to) : !day.isBefore(from) && !day.isAfter(to);
    }

    /** Catches spirit_id when it is the sprite offered to the session; else it got away (401, as the app reads it). */
    private static void captureNormal(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        Player player = player(q.get("sid"));
        String id = q.getOrDefault("spirit_id", "");
        if (!id.equals(player.offered)) {
            reply(exchange, "401", "the sprite got away", null);
            return;
        }
        player.offered = null;
        JsonObject pop = spritePop(find("sprites", "id", id));
        keep(q.get("sid"), pop);
        reply(exchange, "200", "ok", pop);
    }

    /** The POIs of the data at their offsets from the position sent, with their sprites, but those caught there. */
    private static void nearbySprites(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        double[] at = position(q);
        if (at == null) {
            reply(exchange, "400", "no position", null);
            return;
        }
        Player player = player(q.get("sid"));
        player.pois.clear();
        JsonArray result = new JsonArray();
        for (JsonElement e : game.getAsJsonArray("pois")) {
            JsonObject poi = e.getAsJsonObject();
            String poiId = poi.get("poiId").getAsString();
            synchronized (player) {
                if (player.caught.containsKey(poiId)) continue;
            }
            double latitude = at[0] + Math.toDegrees(poi.get("north").getAsDouble() / EARTH_RADIUS);
            double longitude = at[1] + Math.toDegrees(poi.get("east").getAsDouble() / (EARTH_RADIUS * Math.cos(Math.toRadians(at[0]))));
            JsonObject item = new JsonObject();
            item.addProperty("latitude", String.format(java.util.Locale.US, "%.6f", latitude));
            item.addProperty("longitude", String.format(java.util.Locale.US, "%.6f", longitude));
            item.addProperty("spiritId", poi.get("spiritId").getAsString());
            item.addProperty("poiId", poiId);
            item.addProperty("poiName", poi.get("poiName").getAsString());
            player.pois.put(poiId, item);
            result.add(item);
        }
        reply(exchange, "200", "ok", result);
    }

    /** Catches the sprite of a POI last sent to the session, from a position within the catch radius of it. */
    private static void captureLocation(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (refused(exchange, q)) return;
        Player player = player(q.get("sid"));
        JsonObject poi = player.pois.get(q.getOrDefault("poi_id", ""));
        double[] at = position(q);
        if (poi == null || !poi.get("spiritId").getAsString().equals(q.get("spirit_id"))) {
            reply(exchange, "404", "no such sprite here", null);
        } else if (at == null || distance(at[0], at[1], poi.get("latitude").getAsDouble(), poi.get("longitude").getAsDouble())
                > game.get("catchRadius").getAsDouble()) {
            reply(exchange, "403", "too far from the sprite", null);
        } else {
            player.pois.remove(poi.get("poiId").getAsString());
            JsonObject pop = spritePop(find("sprites", "id", q.get("spirit_id")));
            synchronized (player) {
                player.caught.put(poi.get("poiId").getAsString(), pop);
            }
            reply(exchange, "200", "ok", pop);
        }
    }

    /** {latitude, longitude} of user_latitude and user_longitude, or null. */
    private static double[] position(Map<String, String> q) {
        try {
            double latitude = Double.parseDouble(q.get("user_latitude"));
            double longitude = Double.parseDouble(q.get("user_longitude"));
            return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 ? new double[] {latitude, longitude} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** The pop of a caught sprite: type 1 with its id and name, or what its "pop" says. */
    private static JsonObject spritePop(JsonObject sprite) {
        JsonObject pop = new JsonObject();
        pop.addProperty("popId", sprite.get("id").getAsString());
        pop.addProperty("popType", 1);
        pop.addProperty("popTitle", sprite.get("name").getAsString());
        pop.addProperty("popContent", "捉到了" + sprite.get("name").getAsString());
        if (sprite.has("pop")) {
            for (Map.Entry<String, JsonElement> e : sprite.getAsJsonObject("pop").entrySet()) pop.add(e.getKey(), e.getValue());
        }
        return pop;
    }

    /** Keeps a sprite (1) or prize (2) as the session's catch. */
    private static void keep(String sid, JsonObject pop) {
        int type = pop.get("popType").getAsInt();
        if (type != 1 && type != 2) return;
        Player player = player(sid);
        synchronized (player) {
            player.caught.put(pop.get("popId").getAsString(), pop);
        }
    }

    private static Player player(String sid) {
        return players.computeIfAbsent(sid, key -> new Player());
    }

    // ---- the H5 pages ----

    /** Checks sid and rmkey, gives the pages' session cookie and redirects to redirectUri (relative to /jsp/cn/ar/). */
    private static void autoLogin(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (!known(q.get("sid"), q.get("rmkey"))) {
            reply(exchange, "405", "not logged in", null);
            return;
        }
        byte[] token = new byte[12];
        random.nextBytes(token);
        String session = String.format("%024x", new BigInteger(1, token));
        pageSessions.put(session, q.get("sid"));
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        exchange.getResponseHeaders().set("Location", URI.create("/jsp/cn/ar/").resolve(q.getOrDefault("redirectUri", "")).toString());
        StandInServer.send(exchange, 302, "text/plain", "");
    }

    /** The sid of a page's request: from the auto-login cookie, or sid and rmkey (query, else cookie RMKEY or RM_KEY). */
    private static String pageSid(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String sid = pageSessions.get(String.valueOf(MailService.cookieValue(cookie, "JSESSIONID")));
        if (sid != null) return sid;
        Map<String, String> q = query(exchange);
        String rmkey = q.get("rmkey");
        if (rmkey == null) rmkey = MailService.cookieValue(cookie, "RMKEY");
        if (rmkey == null) rmkey = MailService.cookieValue(cookie, "RM_KEY");
        return known(q.get("sid"), rmkey) ? q.get("sid") : null;
    }

    /**
     * The pages: the activity's home (html/index.html, whose button asks the app to start catching), the session's
     * sprites (wap/arerqi/html/index.html), its centre, its prizes, a business's detail, and the business hall, whose
     * links the app opens (JSInterface.androidLink); the pages' back button is JSInterface.changeActivity.
     */
    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String sid = pageSid(exchange);
        List<JsonObject> sprites = new ArrayList<>();
        List<JsonObject> prizes = new ArrayList<>();
        Player player = sid == null ? null : players.get(sid);
        if (player != null) {
            synchronized (player) {
                for (JsonObject pop : player.caught.values()) (pop.get("popType").getAsInt() == 1 ? sprites : prizes).add(pop);
            }
        }
        String back = "<p><button onclick=\"JSInterface.changeActivity()\">返回</button></p>";
        StringBuilder body = new StringBuilder();
        String title;
        if (path.startsWith("/wap/arerqi/business/")) {
            title = "商户馆";
            for (JsonElement e : game.getAsJsonArray("pictures")) {
                JsonObject picture = e.getAsJsonObject();
                String link = link(exchange, picture).replace("$sid", sid == null ? "" : sid);
                body.append("<p><b>").append(picture.get("pictureName").getAsString()).append("</b> ")
                        .append(picture.get("businessIntro").getAsString()).append(" <button onclick='JSInterface.androidLink(")
                        .append("JSON.stringify({webUrl: \"").append(link).append("\"}))'>去看看</button></p>");
            }
            body.append(back);
        } else if (name.equals("detail-page.html")) {
            JsonObject picture = find("pictures", "pictureId", query(exchange).get("pictureId"));
            if (picture == null) {
                StandInServer.send(exchange, 404, "text/plain", "no such business");
                return;
            }
            title = picture.get("pictureName").getAsString();
            body.append("<p><img src=\"").append(pictureUrl(exchange, picture)).append("\" width=\"120\"></p><p>")
                    .append(picture.get("businessIntro").getAsString()).append("</p>").append(back);
        } else if (!Arrays.asList("index.html", "center-page.html", "lottery-page.html").contains(name)) {
            StandInServer.send(exchange, 404, "text/plain", "no page " + path);
            return;
        } else if (sid == null) {
            title = "请先登录";
            body.append("<p>登录已失效，请重新登录</p>").append(back);
        } else if (path.startsWith("/jsp/cn/ar/html/")) {
            title = "AR 寻宝";
            body.append("<p>已捉到精灵 ").append(sprites.size()).append(" 个，获得奖品 ").append(prizes.size()).append(" 个</p>")
                    .append("<p><button onclick=\"JSInterface.changeActivity()\">去捉精灵</button></p>");
        } else if (name.equals("index.html")) {
            title = "我的精灵";
            list(body, sprites, "还没有捉到精灵").append(back);
        } else if (name.equals("lottery-page.html")) {
            title = "我的奖品";
            list(body, prizes, "还没有奖品").append(back);
        } else {
            title = "个人中心";
            String site = site(exchange);
            body.append("<p>已捉到精灵 ").append(sprites.size()).append(" 个，获得奖品 ").append(prizes.size()).append(" 个</p>")
                    .append("<p><button onclick='JSInterface.androidLink(JSON.stringify({webUrl: \"").append(site)
                    .append("wap/arerqi/html/index.html\"}))'>我的精灵</button> <button onclick='JSInterface.androidLink(")
                    .append("JSON.stringify({webUrl: \"").append(site).append("wap/arerqi/html/lottery-page.html\"}))'>我的奖品</button></p>")
                    .append(back);
        }
        StandInServer.send(exchange, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>");
    }

    private static StringBuilder list(StringBuilder body, List<JsonObject> pops, String none) {
        if (pops.isEmpty()) return body.append("<p>").append(none).append("</p>");
        body.append("<ul>");
        for (JsonObject pop : pops) body.append("<li>").append(pop.get("popTitle").getAsString()).append("</li>");
        return body.append("</ul>");
    }

    /** A picture: one solid shape in its colour on white. */
    private static void picture(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceAll(".*/|\\.png$", "");
        JsonObject picture = find("pictures", "pictureId", id);
        if (picture == null) {
            StandInServer.send(exchange, 404, "text/plain", "no picture " + id);
            return;
        }
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.decode(picture.get("color").getAsString()));
        String shape = picture.get("shape").getAsString();
        if (shape.equals("circle")) {
            g.fillOval(20, 20, 120, 120);
        } else if (shape.equals("square")) {
            g.fillRect(25, 25, 110, 110);
        } else if (shape.equals("triangle")) {
            g.fillPolygon(new int[] {80, 145, 15}, new int[] {18, 140, 140}, 3);
        } else {
            g.fillPolygon(new int[] {80, 145, 80, 15}, new int[] {15, 80, 145, 80}, 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        StandInServer.send(exchange, 200, "image/png", out.toByteArray());
    }

    /** A business's app (download/<pictureId>.apk): a package whose one entry names the business. */
    private static void download(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceAll(".*/|\\.apk$", "");
        JsonObject picture = find("pictures", "pictureId", id);
        if (picture == null) {
            StandInServer.send(exchange, 404, "text/plain", "no package " + id);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("business.txt"));
            zip.write(picture.get("pictureName").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + id + ".apk");
        StandInServer.send(exchange, 200, "application/vnd.android.package-archive", out.toByteArray());
    }

    // ---- helpers ----

    /** https://<host>/jsp/cn/ar/ as the request reached it. */
    private static String site(HttpExchange exchange) {
        return (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + "/jsp/cn/ar/";
    }

    private static String pictureUrl(HttpExchange exchange, JsonObject picture) {
        return site(exchange) + "pic/" + picture.get("pictureId").getAsString() + ".png";
    }

    private static String link(HttpExchange exchange, JsonObject picture) {
        String link = picture.get("businessLink").getAsString();
        return link.startsWith("http") ? link : site(exchange) + link;
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : game.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Whether the mail service opened this session (or a test added it) with this rmkey. */
    private static boolean known(String sid, String rmkey) {
        return sid != null && rmkey != null && rmkey.equals(StandInServer.sessions().get(sid));
    }

    private static boolean refused(HttpExchange exchange, Map<String, String> q) throws IOException {
        String secret = data.getProperty("app." + q.get("app_id"));
        String sid = q.getOrDefault("sid", "");
        if (!known(sid, MailService.cookieValue(exchange.getRequestHeaders().getFirst("Cookie"), "RMKEY"))) {
            reply(exchange, "405", "not logged in", null);
        } else if (secret == null || !MailService.md5(("app_id=" + q.get("app_id") + "&sid=" + sid + "&timestamp=" + q.get("timestamp")
                + "&app_secret=" + secret).getBytes(StandardCharsets.UTF_8)).equals(q.get("access_token"))) {
            reply(exchange, "401", "bad signature", null);
        } else {
            return false;
        }
        return true;
    }

    private static void reply(HttpExchange exchange, String code, String msg, JsonElement result) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("returnCode", code);
        reply.addProperty("msg", msg);
        if (result != null) reply.add("result", result);
        StandInServer.send(exchange, 200, "application/json;charset=UTF-8", reply.toString());
    }

    /** The query's parameters, and a POST's form fields. */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = MailService.query(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                q.putAll(MailService.formFields(StandInServer.body(exchange)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }
}
