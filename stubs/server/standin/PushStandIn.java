// Stand-in for the push server (the push SDK cn.evledex.pns talks to it). A TCP server on 127.0.0.1:7711 speaking the
// SDK's frames (u16 length, u16 category, body; see cn.evledex.pns.packet.DeviceInfo): it checks the device auth
// against the apps of stubs/data/pns-apps.properties, answers heartbeats, takes ACKs and sends messages to the devices
// bound to a uid. Its HTTP paths on StandInServer: /pns/deviceBind and /pns/unDeviceBind (signed, XML) keep the bound
// uids, and /pns/send?uid=&topic=&content= sends a message to a uid.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PushStandIn {
    public static final int PORT = 7711;
    private static PushStandIn running;

    /**
     * Robolectric loads this class again in each of its sandboxes: the state lives in the system properties, in JDK
     * types, so that the one server of the JVM and every sandbox's copy of this class share it.
     */
    @SuppressWarnings("unchecked")
    private final Map<String, Object> shared = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("standin.push", key -> new ConcurrentHashMap<String, Object>());
    /** pnsid -> pnskey of the apps it knows */
    private final Properties apps = shared("apps", Properties::new);
    /** uid -> device tokens (cids) bound to it */
    private final Map<String, Set<String>> bindings = shared("bindings", ConcurrentHashMap::new);
    /** cid -> the connection of that device, once authenticated; the connection -> its app's pnsid */
    private final Map<String, Socket> devices = shared("devices", ConcurrentHashMap::new);
    private final Map<Socket, String> appOf = shared("appOf", ConcurrentHashMap::new);
    /** message id -> ack token, until the device acknowledges it */
    private final Map<String, String> unacked = shared("unacked", ConcurrentHashMap::new);
    private final Set<String> acked = shared("acked", ConcurrentHashMap::newKeySet);
    private final AtomicInteger messageIds = shared("messageIds", AtomicInteger::new);
    private final AtomicInteger heartbeats = shared("heartbeats", AtomicInteger::new);

    public static synchronized PushStandIn start() throws Exception {
        if (running == null) {
            PushStandIn push = new PushStandIn();
            synchronized (System.getProperties()) {
                if (push.shared.put("listening", "yes") == null) {
                    try (InputStream in = new FileInputStream(StandInServer.DATA_DIR + "pns-apps.properties")) {
                        push.apps.load(in);
                    }
                    ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
                    daemon(() -> {
                        while (true) {
                            Socket socket = server.accept();
                            daemon(() -> push.serve(socket));
                        }
                    });
                }
            }
            StandInServer http = StandInServer.start();
            http.route("/pns/deviceBind", e -> push.bind(e, true));
            http.route("/pns/unDeviceBind", e -> push.bind(e, false));
            http.route("/pns/send", push::sendRoute);
            System.out.println("push stand-in on 127.0.0.1:" + PORT + "; send a message to a bound uid: "
                    + "curl 'http://127.0.0.1/pns/send?uid=<uid>&topic=<topic>&content=<content>'");
            running = push;
        }
        return running;
    }

    /** Sends a message to every authenticated device bound to the uid; returns the ids of the messages sent. */
    public List<String> send(String uid, String topic, String content) throws IOException {
        List<String> sent = new ArrayList<>();
        for (String cid : bindings.getOrDefault(uid, Set.of())) {
            Socket device = devices.get(cid);
            if (device == null) continue;
            String id = "m" + messageIds.incrementAndGet();
            String ack = UUID.randomUUID().toString();
            unacked.put(id, ack);
            String key = apps.getProperty(appOf.get(device));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            for (String s : new String[] {id, ack, uid, topic, "", ""}) out.writeUTF(s);
            out.write(new byte[] {1, 0, 0, 0}); // encrypted, pushMode NORMAL, moduleSerial, remindMode
            byte[] sealed = encrypt(key, content.getBytes(StandardCharsets.UTF_8));
            out.writeShort(sealed.length);
            out.write(sealed);
            try {
                write(device, 3, body.toByteArray());
                sent.add(id);
            } catch (IOException gone) {
                devices.remove(cid, device);
            }
        }
        return sent;
    }

    /** Drops the device's connection, as a server restart or a network loss would. */
    public void disconnect(String cid) throws IOException {
        Socket device = devices.remove(cid);
        if (device != null) device.close();
    }

    public boolean isAuthenticated(String cid) {
        return devices.containsKey(cid);
    }

    public Set<String> devicesOf(String uid) {
        return bindings.getOrDefault(uid, Set.of());
    }

    public boolean isAcknowledged(String messageId) {
        return acked.contains(messageId);
    }

    public int heartbeats() {
        return heartbeats.get();
    }

    private void serve(Socket socket) throws IOException {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int length = in.readUnsignedShort();
                int category = in.readUnsignedShort();
                byte[] bytes = new byte[length - 4];
                in.readFully(bytes);
                DataInputStream body = new DataInputStream(new ByteArrayInputStream(bytes));
                if (category == 0x7003) { // auth: cid, uniqueId, pnsId
                    String cid = body.readUTF(), uniqueId = body.readUTF(), pnsId = body.readUTF();
                    String key = apps.getProperty(pnsId);
                    if (key == null || !sha1(pnsId + cid + key).equals(uniqueId)) break;
                    appOf.put(socket, pnsId);
                    devices.put(cid, socket);
                    write(socket, 0x7008, new byte[0]);
                } else if (category == 0x7001) {
                    heartbeats.incrementAndGet();
                    write(socket, 0x7002, new byte[0]);
                } else if (category == 4) { // ack: messageId, ackData
                    String id = body.readUTF(), ack = body.readUTF();
                    if (unacked.remove(id, ack)) acked.add(id);
                }
            }
        } catch (IOException end) {
            // the device went away
        } finally {
            devices.values().remove(socket);
            appOf.remove(socket);
            socket.close();
        }
    }

    private void bind(HttpExchange exchange, boolean bind) throws IOException {
        Map<String, String> query = MailService.query(exchange);
        String appId = query.get("appId"), key = appId == null ? null : apps.getProperty(appId);
        if (key == null || !sha1(appId + query.get("t") + key).equals(query.get("sign"))) {
            StandInServer.send(exchange, 401, "text/plain", "bad sign");
            return;
        }
        String xml = StandInServer.body(exchange);
        String token = tag(xml, "deviceToken");
        for (String uid : tag(xml, "uid").split(",")) {
            if (uid.isEmpty()) continue;
            if (bind) bindings.computeIfAbsent(uid, u -> ConcurrentHashMap.newKeySet()).add(token);
            else bindings.getOrDefault(uid, ConcurrentHashMap.newKeySet()).remove(token);
        }
        StandInServer.send(exchange, 200, "application/xml", "<result><resultCode>S_OK</resultCode><message>"
                + (bind ? "bound" : "unbound") + "</message></result>");
    }

    private void sendRoute(HttpExchange exchange) throws IOException {
        Map<String, String> q = MailService.query(exchange);
        List<String> sent = send(q.getOrDefault("uid", ""), q.getOrDefault("topic", ""), q.getOrDefault("content", ""));
        StandInServer.send(exchange, 200, "text/plain", "sent to " + sent.size() + " device(s)\n");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5Padding under the MD5 of the app key, the random IV first. */
    private static byte[] encrypt(String key, byte[] plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv);
            out.write(cipher.doFinal(plain));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the socket closed
            }
        }, "push stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static void write(Socket socket, int category, byte[] body) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeShort(4 + body.length);
        out.writeShort(category);
        out.write(body);
        synchronized (socket) {
            socket.getOutputStream().write(frame.toByteArray());
            socket.getOutputStream().flush();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T shared(String name, Supplier<T> make) {
        return (T) shared.computeIfAbsent(name, key -> make.get());
    }
}
