// Stand-in for the mail provider's servers that the app's models call (login, session, captcha, dispatch address,
// folders, profile, avatar, launch ad, app update), which cannot be had here. It works from the accounts, folders, ads
// and update manifest in stubs/data/mail-service.json and keeps sessions, captchas, profile changes and avatars in
// memory. A sign-in token (token exchange) is checked as the sign-in SDK's stand-in writes it (SsoServiceProxy).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class MailService {
    private static MailService running;

    final JsonObject data;
    /** account -> its record of the data file, with the profile as changed since the start. */
    final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** sid -> the session that login opened. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private byte[] updatePackage;

    public static final class Session {
        public final String sid;
        public final String rmkey;
        public final JsonObject account;

        Session(String sid, String rmkey, JsonObject account) {
            this.sid = sid;
            this.rmkey = rmkey;
            this.account = account;
        }
    }

    /** Starts the stand-in server with this service, once per JVM. */
    public static synchronized MailService start() throws Exception {
        StandInServer server = StandInServer.start();
        if (running == null) {
            running = new MailService();
            running.register(server);
        }
        return running;
    }

    private MailService() throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(StandInServer.DATA_DIR + "mail-service.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject().deepCopy();
            account.getAsJsonObject("profile").addProperty("ImageUrl", "");
            accounts.put(account.get("account").getAsString(), account);
        }
    }

    private void register(StandInServer server) {
        server.route("/adsvr/launch", this::ad);
        server.route("/adsvr/img/", this::adImage);
        server.route("/addrsvr/QueryNewUserInfo", this::queryUserInfo);
        server.route("/addrsvr/ModUserInfo", this::modUserInfo);
        server.route("/mw2/bmail/s", this::bmail);
        server.route("/headimg/", this::avatar);
        server.route("/WebService/jpdyMobile/appIsUpdate.do", this::checkUpdate);
        server.route("/packages/", this::updatePackage);
        server.route("/login/inlogin.action", this::accountLogin);
        server.route("/s", this::func);
        server.route("/self/app.js", this::dispatchUrl);
        server.route("/getimage", this::captchaImage);
        server.route("/Login/Login.ashx", this::captchaLogin);
    }

    /** Opens a session for an account whose password matches; null otherwise. */
    public Session openSession(String account, String password) {
        JsonObject record = accounts.get(account);
        return record == null || !record.get("password").getAsString().equals(password) ? null : newSession(record);
    }

    /** The session whose sid this is, when the cookie carries its RMKEY; else null. */
    Session session(String sid, String cookie) {
        Session session = sid == null ? null : sessions.get(sid);
        return session != null && cookie != null && cookie.contains("RMKEY=" + session.rmkey) ? session : null;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    // ---- login ----

    /** The fields of an {@code <object><string name="..">..</string></object>} request. */
    static Map<String, String> xmlFields(String xml) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("<string name=\"([^\"]*)\">(.*?)</string>", Pattern.DOTALL).matcher(xml);
        while (m.find()) fields.put(m.group(1), m.group(2));
        return fields;
    }

    /** The login reply of a new session: code S_OK and the account's mail settings in var. */
    JsonObject loginResult(Session session) {
        JsonObject account = session.account;
        JsonObject var = new JsonObject();
        for (String key : new String[] {"uin", "partid", "prov", "userNumber", "userAttrType", "userType"}) {
            var.addProperty(key, account.get(key).getAsString());
        }
        var.addProperty("sid", session.sid);
        var.addProperty("rmkey", session.rmkey);
        var.addProperty("maildomain", "mailhost.example");
        JsonObject skin = new JsonObject();
        skin.addProperty("id", "44");
        skin.addProperty("type", "1");
        skin.addProperty("val1", "");
        skin.addProperty("val2", account.get("skin").getAsString());
        JsonArray configs = new JsonArray();
        configs.add(skin);
        var.add("configs", configs);
        JsonObject reply = result("S_OK", "");
        reply.add("var", var);
        return reply;
    }

    Session newSession(JsonObject account) {
        Session session = new Session(token(16), token(12), account);
        sessions.put(session.sid, session);
        StandInServer.sessions().put(session.sid, session.rmkey);
        return session;
    }

    /** Account and password digest (loginName, loginPassword); a wrong one answers PasswordError. */
    private void accountLogin(HttpExchange ex) throws IOException {
        Map<String, String> fields = xmlFields(StandInServer.body(ex));
        JsonObject account = accounts.get(fields.getOrDefault("loginName", ""));
        if (account == null || !account.get("passwordDigest").getAsString().equalsIgnoreCase(fields.get("loginPassword"))) {
            sendJson(ex, result("PasswordError", "wrong account or password"));
        } else {
            sendJson(ex, loginResult(newSession(account)));
        }
    }

    /** The functions at /s, by ?func=. */
    private void func(HttpExchange ex) throws IOException {
        if (!"/s".equals(ex.getRequestURI().getPath())) {
            StandInServer.send(ex, 404, "text/plain", "no stand-in for " + ex.getRequestURI().getPath());
            return;
        }
        Map<String, String> query = query(ex);
        String func = query.getOrDefault("func", "");
        String body = StandInServer.body(ex);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if ("login:getUMCAuthentication".equals(func)) {
            Session session = session(xmlFields(body).get("sid"), cookie);
            if (session == null) {
                sendJson(ex, result("FA_INVALID_SESSION", "session expired, please log in again"));
            } else {
                String number = session.account.get("account").getAsString();
                StandInServer.send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>"
                        + "<passid>" + number + "</passid><uid>" + session.account.get("uin").getAsString() + "</uid>"
                        + "<phoneNumber>" + number + "</phoneNumber></Response>");
            }
        } else if ("login:authToken".equals(func) || "login:sdkLogin".equals(func)) {
            String token = "login:authToken".equals(func) ? query.get("token") : formFields(body).get("token");
            JsonObject account = accounts.get(String.valueOf(tokenNumber(token)));
            sendJson(ex, account == null ? result("FA_INVALID_TOKEN", "the sign-in token is not valid") : loginResult(newSession(account)));
        } else if ("login:checkNewPictureCode".equals(func)) {
            sendJson(ex, checkCaptcha(xmlFields(body).get("code"), cookieValue(cookie, "agentid")));
        } else if ("login:sendSmsCode".equals(func)) {
            String number = xmlFields(body).getOrDefault("account", "");
            if (!accounts.containsKey(number)) {
                sendJson(ex, result("FA_NO_ACCOUNT", "no such account"));
            } else {
                smsCodes.put(number, String.format(Locale.US, "%06d", random.nextInt(1000000)));
                sendJson(ex, result("S_OK", "sent"));
            }
        } else if ("mbox:getAllFolders".equals(func)) {
            Session session = session(query.get("sid"), cookie);
            sendJson(ex, session == null ? result("FA_INVALID_SESSION", "session expired, please log in again") : folders(session));
        } else {
            sendJson(ex, result("FA_UNKNOWN_FUNC", "no function " + func));
        }
    }

    /** The number that a sign-in token was issued for, when it is good (SSO1.<number>.<issued>.<sig>, 30 minutes). */
    static String tokenNumber(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 4 || !"SSO1".equals(parts[0]) || !parts[1].matches("1\\d{10}") || !parts[2].matches("\\d+")) return null;
        long age = System.currentTimeMillis() / 1000 - Long.parseLong(parts[2]);
        String body = parts[0] + "." + parts[1] + "." + parts[2];
        try {
            String sig = hex(MessageDigest.getInstance("SHA-256").digest((body + ".cmcc-sso-standin").getBytes(StandardCharsets.UTF_8)));
            return age >= 0 && age <= 30 * 60 && sig.substring(0, 32).equals(parts[3]) ? parts[1] : null;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> formFields(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
                }
            }
        }
        return map;
    }

    static String cookieValue(String cookie, String name) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
        }
        return null;
    }

    /** The address of the user's web mail for this session. */
    private void dispatchUrl(HttpExchange ex) throws IOException {
        StandInServer.body(ex);
        Session session = session(ex);
        if (session == null) {
            sendJson(ex, result("FA_INVALID_SESSION", "session expired, please log in again"));
            return;
        }
        JsonObject var = new JsonObject();
        var.addProperty("loginUrl", "https://html5.mail.provider.example/html/mailList.html?sid=" + session.sid);
        JsonObject reply = result("S_OK", "");
        reply.add("var", var);
        sendJson(ex, reply);
    }

    // ---- picture captcha: tap the characters on the picture in order ----

    /** agentid -> the centres {x, y, ...} of the characters to tap, in the order to tap them. */
    public final Map<String, int[]> captchas = new ConcurrentHashMap<>();
    final Map<String, Boolean> captchasPassed = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    /**
     * A 240x120 picture with three characters, one in each third, in a random order; the cookie agentid holds
     * "<agentid>&<the characters in the order to tap>", URL-encoded.
     */
    private void captchaImage(HttpExchange ex) throws IOException {
        String letters = "ABCDEFGHJKLMNPRSTUVWXYZ";
        StringBuilder chars = new StringBuilder();
        while (chars.length() < 3) {
            char c = letters.charAt(random.nextInt(letters.length()));
            if (chars.indexOf(String.valueOf(c)) < 0) chars.append(c);
        }
        int first = random.nextInt(3), step = 1 + random.nextInt(2);
        int[] centres = new int[6];
        BufferedImage image = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 240, 120);
        g.setColor(new Color(0xD0021B));
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28));
        java.awt.FontMetrics metrics = g.getFontMetrics();
        for (int i = 0; i < 3; i++) {
            int third = (first + step * i) % 3;
            centres[2 * i] = 24 + 80 * third + random.nextInt(32);
            centres[2 * i + 1] = 24 + random.nextInt(72);
            String c = String.valueOf(chars.charAt(i));
            g.drawString(c, centres[2 * i] - metrics.stringWidth(c) / 2,
                    centres[2 * i + 1] + (metrics.getAscent() - metrics.getDescent()) / 2);
        }
        g.dispose();
        String agentId = token(8);
        captchas.put(agentId, centres);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ex.getResponseHeaders().set("Set-Cookie", "agentid=" + java.net.URLEncoder.encode(agentId + "&" + chars, "UTF-8") + "; Path=/");
        StandInServer.send(ex, 200, "image/png", out.toByteArray());
    }

    /**
     * The answer is VerifyCodeInfo's JSON URL-encoded twice: {k, p: [{x, y}], c = md5(agentid + sum of x + y)}. Right
     * when there are three taps and the n-th lies within 14 px of the n-th character: var.result "0", else "1".
     */
    JsonObject checkCaptcha(String code, String agentId) {
        int[] centres = agentId == null ? null : captchas.remove(agentId);
        boolean right = false;
        try {
            JsonObject answer = new JsonParser().parse(URLDecoder.decode(URLDecoder.decode(code, "UTF-8"), "UTF-8")).getAsJsonObject();
            JsonArray taps = answer.getAsJsonArray("p");
            int sum = 0;
            for (JsonElement t : taps) sum += t.getAsJsonObject().get("x").getAsInt() + t.getAsJsonObject().get("y").getAsInt();
            right = centres != null && taps.size() == centres.length / 2 && md5((agentId + sum).getBytes(StandardCharsets.UTF_8))
                    .equals(answer.get("c").getAsString());
            for (int i = 0; right && i < taps.size(); i++) {
                int dx = taps.get(i).getAsJsonObject().get("x").getAsInt() - centres[2 * i];
                int dy = taps.get(i).getAsJsonObject().get("y").getAsInt() - centres[2 * i + 1];
                right = dx * dx + dy * dy <= 196;
            }
        } catch (Exception e) {
            right = false;
        }
        if (right) captchasPassed.put(agentId, true);
        JsonObject var = new JsonObject();
        var.addProperty("result", right ? "0" : "1");
        JsonObject reply = result("S_OK", "");
        reply.add("var", var);
        return reply;
    }

    /** The older login with a password and a passed captcha (UserName, Password, verifyAgentId). */
    private void captchaLogin(HttpExchange ex) throws IOException {
        Map<String, String> fields = formFields(StandInServer.body(ex));
        JsonObject account = accounts.get(fields.getOrDefault("UserName", ""));
        boolean passed = captchasPassed.remove(String.valueOf(fields.get("verifyAgentId"))) != null;
        if (account == null || !account.get("password").getAsString().equals(fields.get("Password")) || !passed) {
            sendJson(ex, result("PasswordError", passed ? "wrong account or password" : "the picture code is not right"));
        } else {
            Session session = newSession(account);
            ex.getResponseHeaders().add("Set-Cookie", "Os_SSo_Sid=" + session.sid + "; Path=/");
            ex.getResponseHeaders().add("Set-Cookie", "RMKEY=" + session.rmkey + "; Path=/");
            sendJson(ex, loginResult(session));
        }
    }

    // ---- folders ----

    /** The account's folders with their counts, worked out from the flags of their mails (u unread, s star, t task, d done). */
    JsonObject folders(Session session) {
        JsonArray var = new JsonArray();
        int stars = 0, unreadStars = 0, tasks = 0, todo = 0;
        for (JsonElement e : session.account.getAsJsonArray("folders")) {
            JsonObject folder = e.getAsJsonObject();
            int unread = 0;
            JsonArray mail = folder.getAsJsonArray("mail");
            for (JsonElement m : mail) {
                String flags = m.getAsString();
                if (flags.contains("u")) unread++;
                if (flags.contains("s")) stars++;
                if (flags.contains("s") && flags.contains("u")) unreadStars++;
                if (flags.contains("t")) tasks++;
                if (flags.contains("t") && !flags.contains("d")) todo++;
            }
            JsonObject stats = new JsonObject();
            stats.addProperty("messageCount", mail.size());
            stats.addProperty("unreadMessageCount", unread);
            JsonObject item = new JsonObject();
            for (String key : new String[] {"fid", "name", "type", "folderColor"}) item.add(key, folder.get(key));
            item.add("stats", stats);
            var.add(item);
        }
        JsonObject reply = result("S_OK", "");
        reply.addProperty("totalStarCount", stars);
        reply.addProperty("unreadStarCount", unreadStars);
        reply.addProperty("totalTaskCount", tasks);
        reply.addProperty("todoTaskCount", todo);
        reply.add("var", var);
        return reply;
    }

    // ---- launch ad ----

    /** The first ad of each slot that runs today, in the feed's JSON (after a script prefix, as the feed has it). */
    private void ad(HttpExchange ex) throws IOException {
        LocalDate today = LocalDate.now();
        JsonObject feed = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            String slot = ad.get("slot").getAsString();
            if (feed.has(slot) || today.isBefore(LocalDate.parse(ad.get("from").getAsString()))
                    || today.isAfter(LocalDate.parse(ad.get("to").getAsString()))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("content", "https://assets.example/adsvr/img/" + ad.get("id").getAsString() + ".png");
            item.addProperty("hreflink", ad.get("hreflink").getAsString());
            JsonArray items = new JsonArray();
            items.add(item);
            feed.add(slot, items);
        }
        if (feed.size() == 0) {
            feed.addProperty("code", "S_OK");
            feed.addProperty("summary", "");
        }
        StandInServer.send(ex, 200, "application/javascript; charset=UTF-8", "var adData = " + feed);
    }

    /** The ad's picture: one solid shape in the ad's colour. */
    private void adImage(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceAll(".*/|\\.png$", "");
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (!ad.get("id").getAsString().equals(id)) continue;
            BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(ad.get("color").getAsString()));
            g.fillRect(0, 0, 360, 640);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            StandInServer.send(ex, 200, "image/png", out.toByteArray());
            return;
        }
        StandInServer.send(ex, 404, "text/plain", "no ad " + id);
    }

    // ---- profile ----

    /** The session of the request's sid, when the Cookie header carries its RMKEY; else null. */
    Session session(HttpExchange ex) {
        return session(query(ex).get("sid"), ex.getRequestHeaders().getFirst("Cookie"));
    }

    static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        StandInServer.send(ex, 200, "application/json; charset=UTF-8", reply.toString());
    }

    static JsonObject result(String code, String summary) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("summary", summary);
        return reply;
    }

    private void queryUserInfo(HttpExchange ex) throws IOException {
        String body = StandInServer.body(ex);
        Session session = session(ex);
        try {
            javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            sendJson(ex, result("FA_BAD_REQUEST", "the request is not XML: " + e.getMessage()));
            return;
        }
        if (session == null) {
            sendJson(ex, result("FA_INVALID_SESSION", "session expired, please log in again"));
            return;
        }
        JsonObject profile = session.account.getAsJsonObject("profile");
        JsonObject var = new JsonObject();
        var.addProperty("AddrFirstName", profile.get("AddrFirstName").getAsString());
        var.addProperty("ImageUrl", profile.get("ImageUrl").getAsString());
        JsonObject mobile = new JsonObject();
        mobile.addProperty("JobMobile", profile.get("JobMobile").getAsString());
        mobile.addProperty("FamilyMobile", profile.get("FamilyMobile").getAsString());
        JsonArray mobiles = new JsonArray();
        mobiles.add(mobile);
        var.add("Mobile", mobiles);
        JsonObject email = new JsonObject();
        email.addProperty("Email", profile.get("Email").getAsString());
        JsonArray emails = new JsonArray();
        emails.add(email);
        var.add("Email", emails);
        JsonObject reply = result("S_OK", "");
        reply.add("var", var);
        sendJson(ex, reply);
    }

    /** Changes the name and mobile number: {@code <ModUserInfo><AddrFirstName/><MobilePhone/></ModUserInfo>}. */
    private void modUserInfo(HttpExchange ex) throws IOException {
        String body = StandInServer.body(ex);
        Session session = session(ex);
        String code;
        String msg;
        String name = xmlText(body, "AddrFirstName");
        String phone = xmlText(body, "MobilePhone");
        if (session == null) {
            code = "9";
            msg = "session expired";
        } else if (name == null || name.trim().isEmpty() || name.length() > 32) {
            code = "2";
            msg = "the name must have 1 to 32 characters";
        } else if (phone == null || !phone.matches("(86)?1[3-9][0-9]{9}")) {
            code = "3";
            msg = "not a mobile number";
        } else {
            JsonObject profile = session.account.getAsJsonObject("profile");
            profile.addProperty("AddrFirstName", name.trim());
            profile.addProperty("JobMobile", phone);
            code = "0";
            msg = "ok";
        }
        StandInServer.send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ModUserInfoResp>"
                + "<ResultCode>" + code + "</ResultCode><ResultMsg>" + msg + "</ResultMsg></ModUserInfoResp>");
    }

    static String xmlText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return null;
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /** The mail web app's functions, by ?func=. */
    private void bmail(HttpExchange ex) throws IOException {
        String func = query(ex).getOrDefault("func", "");
        if ("contact:uploadAfterDealImage".equals(func)) {
            uploadAvatar(ex);
        } else {
            StandInServer.body(ex);
            sendJson(ex, result("FA_UNKNOWN_FUNC", "no function " + func));
        }
    }

    /** Takes {serialId, base64Img}; keeps a PNG, JPEG or GIF as the user's avatar and answers its path. */
    private void uploadAvatar(HttpExchange ex) throws IOException {
        String body = StandInServer.body(ex);
        Session session = session(ex);
        JsonObject reply = new JsonObject();
        if (session == null) {
            reply.addProperty("code", "FA_INVALID_SESSION");
            reply.addProperty("msg", "session expired, please log in again");
            sendJson(ex, reply);
            return;
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(new JsonParser().parse(body).getAsJsonObject().get("base64Img").getAsString());
        } catch (RuntimeException e) {
            image = new byte[0];
        }
        String type = imageType(image);
        if (type == null) {
            reply.addProperty("code", "FA_INVALID_IMAGE");
            reply.addProperty("msg", "not a picture");
        } else {
            String path = "/headimg/" + session.account.get("uin").getAsString() + "_" + token(4) + "." + type;
            avatars.put(path, image);
            session.account.getAsJsonObject("profile").addProperty("ImageUrl", path);
            reply.addProperty("code", "S_OK");
            reply.addProperty("msg", path);
        }
        sendJson(ex, reply);
    }

    static String imageType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        return null;
    }

    private void avatar(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] image = avatars.get(path);
        if (image == null) {
            StandInServer.send(ex, 404, "text/plain", "no picture " + path);
        } else {
            StandInServer.send(ex, 200, "image/" + path.substring(path.lastIndexOf('.') + 1), image);
        }
    }

    // ---- app update ----

    /**
     * Takes {apn: version name, avc: version code, acn: channel}. returnCode 0 offers the manifest's version
     * when it is newer than avc and the channel gets it (fp 0 forces it below forceBelow); else it answers the
     * current version with no url: no update.
     */
    private void checkUpdate(HttpExchange ex) throws IOException {
        JsonObject request;
        try {
            request = new JsonParser().parse(StandInServer.body(ex)).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        JsonObject update = data.getAsJsonObject("update");
        int avc = request.has("avc") ? request.get("avc").getAsInt() : 0;
        String channel = request.has("acn") && !request.get("acn").isJsonNull() ? request.get("acn").getAsString() : "";
        JsonObject reply = new JsonObject();
        int latest = update.get("versionCode").getAsInt();
        reply.addProperty("returnCode", 0);
        if (avc >= latest || !update.getAsJsonArray("channels").toString().contains("\"" + channel + "\"")) {
            reply.addProperty("fp", 1);
            reply.addProperty("versionCode", avc);
            reply.add("lv", request.get("apn"));
        } else {
            byte[] pack = updatePackage();
            String name = update.get("versionName").getAsString();
            reply.addProperty("fp", avc < update.get("forceBelow").getAsInt() ? 0 : 1);
            reply.addProperty("versionCode", latest);
            reply.addProperty("lv", name);
            reply.addProperty("url", "http://update.mailhost.example/packages/mail139-" + name + ".apk");
            reply.addProperty("fixLog", update.get("fixLog").getAsString());
            reply.addProperty("fileSize", String.format(Locale.US, "%.1fK", pack.length / 1024.0));
            reply.addProperty("fileMD5", md5(pack));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(bytes);
            }
            bytes = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        StandInServer.send(ex, 200, "application/json; charset=UTF-8", bytes);
    }

    /** The offered version's package: a zip with its version and a body of the manifest's size. */
    synchronized byte[] updatePackage() throws IOException {
        if (updatePackage == null) {
            JsonObject update = data.getAsJsonObject("update");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((update.get("versionCode") + " " + update.get("versionName").getAsString()).getBytes(StandardCharsets.UTF_8));
                byte[] body = new byte[update.get("packageBytes").getAsInt()];
                new Random(update.get("versionCode").getAsInt()).nextBytes(body);
                ZipEntry entry = new ZipEntry("classes.dex");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(body.length);
                CRC32 crc = new CRC32();
                crc.update(body);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(body);
            }
            updatePackage = out.toByteArray();
        }
        return updatePackage;
    }

    private void updatePackage(HttpExchange ex) throws IOException {
        String name = "/packages/mail139-" + data.getAsJsonObject("update").get("versionName").getAsString() + ".apk";
        if (ex.getRequestURI().getPath().equals(name)) {
            StandInServer.send(ex, 200, "application/vnd.android.package-archive", updatePackage());
        } else {
            StandInServer.send(ex, 404, "text/plain", "no package " + ex.getRequestURI().getPath());
        }
    }

    // ---- helpers ----

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
            }
        }
        return map;
    }

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b & 0xff));
        return text.toString();
    }
}
