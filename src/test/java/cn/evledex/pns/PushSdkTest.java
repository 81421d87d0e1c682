/*
 * Runs the push SDK under Robolectric against the push server that PushStandIn.start() returns,
 * with the test playing the phone. runUntil advances the main looper in 200 ms steps and hands
 * each service start the app records to RPushService, building a fresh instance after the service
 * stops itself. Messages broadcast on the SDK's message actions land in received through the
 * test's Receiver. Other tests feed frames built by message() straight to PacketCollector or
 * PacketReader. The SDK's singletons keep their context across tests, so tearDown clears them
 * through resetSdk.
 */
package cn.evledex.pns;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import cn.evledex.http.RequestDispatcher;
import cn.evledex.net.http.request.RequestData;
import cn.evledex.net.http.request.ResponseListener;
import cn.evledex.pns.base.KeepAliveManager;
import cn.evledex.pns.connection.AbstractConnection;
import cn.evledex.pns.connection.PacketCollector;
import cn.evledex.pns.connection.PacketReader;
import cn.evledex.pns.connection.PushConnection;
import cn.evledex.pns.data.ServerAddress;
import cn.evledex.pns.data.cache.ConfigManager;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.helper.AppPrefs;
import cn.evledex.pns.helper.PNSAppStore;
import cn.evledex.pns.helper.PstPrefs;
import cn.evledex.pns.helper.PushSdkCore;
import cn.evledex.pns.helper.RegistrationManager;
import cn.evledex.pns.helper.ServiceHelper;
import cn.evledex.pns.http.HttpApi;
import cn.evledex.pns.http.HttpManager;
import cn.evledex.pns.packet.MessagePacket;
import cn.evledex.pns.receiver.MessageReceiver;
import cn.evledex.pns.sdk.AlarmScheduler;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.service.RPushService;
import cn.evledex.pns.storage.DeviceUtils;
import cn.evledex.push.PushInitializer;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.utils.AppSession;
import standin.PushStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push SDK's jobs against the stand-in push server. The test plays the phone: it runs the main looper (app time
 * moves on), fires alarms and hands each service start that the app asks for to RPushService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {
    /**
     * App time that each round of runUntil, and of the reconnect test, adds to the main looper.
     */
    private static final Duration STEP = Duration.ofMillis(200);
    private Application app;
    private PushStandIn server;
    /**
     * Null until the app asks for RPushService, and reset to null once the service stops itself,
     * so the next start builds a new instance, as Android would.
     */
    private ServiceController<RPushService> service;
    /**
     * Filled on the main looper by Receiver, so tests idle the looper before reading it.
     */
    private final List<PNSMessage> received = new ArrayList<>();

    /** A MessageReceiver of the test's own, beside the app's CustomerMessageBroadcastReceiver of the manifest. */
    public static class Receiver extends MessageReceiver {
        final List<PNSMessage> messages;

        Receiver(List<PNSMessage> messages) {
            this.messages = messages;
        }

        public void onComplexMessage(Context context, PNSMessage message) {
        }

        /**
         * Only delivered messages are recorded; the other callbacks ignore their input.
         */
        public void onMessageReceived(Context context, PNSMessage message) {
            messages.add(message);
        }

        public void onMessageClicked(Context context, String title) {
        }

        public void onAuth(Context context, String cid, int errorCode) {
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // as MailLauncherApplication.onCreate does for the app's receiver: its context (preferences) and session
        Field context = MailLauncherApplication.class.getDeclaredField("globalContext");
        context.setAccessible(true);
        context.set(null, app);
        AppSession.getInstance().init(app);
        server = PushStandIn.start();
        ShadowAlarmManager.setAutoSchedule(true);
        // The Receiver hears both actions, and whichever one leads to onMessageReceived adds to
        // received.
        IntentFilter filter = new IntentFilter("cn.evledex.pns.intent.MESSAGE");
        filter.addAction("cn.evledex.pns.intent.MESSAGE_ACTION");
        app.registerReceiver(new Receiver(received), filter);
    }

    @After
    public void tearDown() throws Exception {
        resetSdk();
    }

    /** Stops the push SDK and drops its singletons, which keep the context of the test that made them. */
    public static void resetSdk() throws Exception {
        // Shuts down first, while the singletons still exist, and only then clears each class's
        // static instance field, so the next getInstance builds anew with the next test's context.
        // Each listed class must declare a field named instance, or getDeclaredField throws
        // NoSuchFieldException.
        PushSdkCore.shutdown();
        for (Class<?> type : new Class<?>[] {PushManager.class, HttpApi.class, HttpManager.class,
                RegistrationManager.class, ConfigManager.class, AlarmScheduler.class, PNSAppStore.class,
                KeepAliveManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** What MailLauncherApplication.onCreate does for push. */
    private void startApp() {
        // The initializer itself asks for RPushService to start, as
        // pushInitializerStartsThePushService checks; runUntil hands that start on.
        PushInitializer.getInstance().init(app);
        PushManager.getInstance(app).init();
        PushManager.getInstance(app).setDebugMode(false);
    }

    /** Runs the phone until done, for at most the given real time; says whether it was done. */
    private boolean runUntil(long millis, BooleanSupplier done) throws Exception {
        // The limit is real time, not app time; a round with no service start also sleeps 10 ms
        // for the socket threads.
        long end = System.nanoTime() + millis * 1_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            // A service that called stopSelf is destroyed here, so its next start goes through
            // onCreate again.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            // Takes one recorded start per round, oldest first; the same intent both builds the
            // service and is passed to startCommand.
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null) {
                if (service == null) service = Robolectric.buildService(RPushService.class, start).create();
                service.withIntent(start).startCommand(0, 0);
            } else {
                Thread.sleep(10);
            }
        }
        return true;
    }

    /**
     * The device id the SDK keeps; the server tracks authentication and bindings by it.
     */
    private String cid() {
        return DeviceUtils.getCid(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The heartbeat is the alarm whose PendingIntent starts RPushService with AlarmAlert set to
     * OK; the method returns null while none is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm heartbeatAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && RPushService.class.getName().equals(intent.getComponent().getClassName())
                    && "OK".equals(intent.getStringExtra("AlarmAlert"))) return alarm;
        }
        return null;
    }

    /** The intents of the action that reach a receiver of the test's own. */
    private List<Intent> heard(String action) {
        List<Intent> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    /** A message packet as the server frames it (see cn.evledex.pns.packet), content not encrypted. */
    private static MessagePacket message(String id, String uid, int mode, String content) throws Exception {
        // Writes a two-byte length, a two-byte type 3 that matches the type given to
        // MessagePacket, six modified-UTF-8 strings (id, ack- plus id, uid, topic plus id, and two
        // empty ones), four bytes with the mode second, a two-byte content length, then the
        // content.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        // A placeholder, overwritten below with the frame's total length.
        out.writeShort(0);
        out.writeShort(3);
        for (String s : new String[] {id, "ack-" + id, uid, "topic " + id, "", ""}) out.writeUTF(s);
        out.write(new byte[] {0, (byte) mode, 0, 0});
        // writeBytes keeps only the low byte of each char, so the char count equals the bytes
        // written only for ASCII content, as every caller here passes.
        out.writeShort(content.length());
        out.writeBytes(content);
        byte[] frame = body.toByteArray();
        // The big-endian length of the whole frame, header included; a 50-byte frame gets 0 and
        // 50.
        frame[0] = (byte) (frame.length >> 8);
        frame[1] = (byte) frame.length;
        return new MessagePacket((short) 3, frame);
    }

    @Test
    public void keepsTheConnectionWithHeartbeatsAndReconnects() throws Exception {
        startApp();
        // The device must be authenticated, with a heartbeat alarm scheduled, before any beat is
        // forced.
        assertTrue(runUntil(20000, () -> server.isAuthenticated(cid()) && heartbeatAlarm() != null));
        int heartbeats = server.heartbeats();
        // the alarm fires when the last packet is 200 s old (one that comes late makes the SDK skip that beat)
        for (int i = 0; i < 5 && server.heartbeats() == heartbeats; i++) {
            PstPrefs.saveHeartbeat(app, System.currentTimeMillis() - 200_000);
            // Each try fires the alarm, found afresh, and waits up to 1 s of real time for the
            // server to count a new beat; there are at most five tries.
            alarms().fireAlarm(heartbeatAlarm());
            runUntil(1000, () -> server.heartbeats() > heartbeats);
        }
        assertTrue(server.heartbeats() > heartbeats);

        // The server drops the device's socket, and the SDK must authenticate again by itself
        // within 20 s.
        server.disconnect(cid());
        assertTrue(runUntil(20000, () -> server.isAuthenticated(cid())));
    }

    @Test
    public void authenticatesTheDeviceAndSchedulesTheHeartbeat() throws Exception {
        startApp();
        // AppPrefs must also record the authenticated state on the device side.
        assertTrue(runUntil(20000, () -> server.isAuthenticated(cid()) && AppPrefs.isAuthStatus(app) && heartbeatAlarm() != null));
    }

    @Test
    public void tellsOnlyThisAppThatTheDeviceIsAuthenticated() throws Exception {
        // Registered before startApp, so the first broadcast cannot be missed.
        List<Intent> told = heard("cn.evledex.pns.intent.MESSAGE_ACTION");
        startApp();
        assertTrue(runUntil(20000, () -> !told.isEmpty()));
        // The broadcast names this package, so no other app's receiver gets it.
        assertEquals(app.getPackageName(), told.get(0).getPackage());
    }

    @Test
    public void bindsAndUnbindsTheUid() throws Exception {
        startApp();
        PushManager.getInstance(app).bindUid("13800000003");
        assertTrue(runUntil(20000, () -> server.devicesOf("13800000003").contains(cid()) && AppPrefs.isBindStatus(app)));
        // Binding also leaves this app's entry in PNSAppStore.
        assertNotNull(PNSAppStore.getInstance(app).findAppByPkg(app.getPackageName()));
        PushManager.getInstance(app).unBindUid("13800000003");
        assertTrue(runUntil(20000, () -> server.devicesOf("13800000003").isEmpty()));
    }

    @Test
    public void theUnbindMethodSentToTheServiceUnbindsTheUid() throws Exception {
        startApp();
        PushManager.getInstance(app).bindUid("13800000005");
        assertTrue(runUntil(20000, () -> server.devicesOf("13800000005").contains(cid()) && AppPrefs.isBindStatus(app)));
        // Sent through ServiceHelper, as another component would send it; runUntil then hands the
        // start, with its method and uid extras, to RPushService.
        ServiceHelper.startServiceWithIntent(app, new Intent("cn.evledex.pns.intent.METHOD")
                .putExtra("method", "method_unbind").putExtra("uid", "13800000005"));
        assertTrue(runUntil(20000, () -> server.devicesOf("13800000005").isEmpty()));
    }

    @Test
    public void deliversAndAcknowledgesAMessageForTheBoundUid() throws Exception {
        startApp();
        PushManager.getInstance(app).bindUid("13800000004");
        assertTrue(runUntil(20000, () -> server.isAuthenticated(cid()) && AppPrefs.isBindStatus(app)));
        // The same shape as the mail XML that XmlMapParser turns into a map, and the receiver must
        // get it unchanged.
        String content = "<mail><mailMsgId>42</mailMsgId><mailFrom>a@example.com</mailFrom></mail>";
        List<String> ids = server.send("13800000004", "新邮件", content);
        // Waits both for delivery to Receiver and for the server to see the first returned id
        // acknowledged.
        assertTrue(runUntil(20000, () -> !received.isEmpty() && server.isAcknowledged(ids.get(0))));
        assertEquals("新邮件", received.get(0).getTopic());
        assertEquals(content, received.get(0).getContent());
    }

    @Test
    public void dropsAMessageSeenBefore() throws Exception {
        // PacketCollector is used on its own, with no connection; its broadcasts reach Receiver
        // when the looper idles.
        PacketCollector collector = new PacketCollector(app);
        MessagePacket packet = message("d1", "", 2, "hello");
        // The first process returns non-null; the same id a second time must not reach the
        // receiver again.
        assertNotNull(collector.process(packet));
        collector.process(packet);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void passesABroadcastMessageOnOnlyToAppsThatHoldTheSdksPermission() throws Exception {
        List<Intent> relayed = heard("cn.evledex.pns.intent.BROADCAST");
        PacketCollector collector = new PacketCollector(app);
        // With an empty uid, this app's Receiver gets the message, but the relay to other apps
        // needs the permission granted below.
        collector.process(message("r1", "", 2, "to all"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertTrue(relayed.isEmpty());

        shadowOf(app).grantPermissions("cn.evledex.pns.permission.MESSAGE"); // an app of the SDK, signed alike
        collector.process(message("r2", "", 2, "to all"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(relayed.isEmpty());
    }

    @Test
    public void deliversAMessageThatArrivesAByteAtATime() throws Exception {
        // Reuses the framing of message() and takes its bytes.
        byte[] frame = message("b1", "", 2, "slow network").data;
        CountDownLatch closed = new CountDownLatch(1);
        // a socket on a slow network: each read gives one byte, then it waits until the test ends
        InputStream slow = new InputStream() {
            // Index of the next byte to hand out.
            int next;

            public int read() {
                byte[] one = new byte[1];
                // Masks to 0..255, so a byte of 0xFF is not mistaken for end of stream.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) {
                // After the last byte, the read blocks until the test counts the latch down, then
                // reports end of stream, like a socket closing.
                if (next == frame.length) {
                    try {
                        closed.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return -1;
                }
                b[off] = frame[next++];
                return 1;
            }
        };
        // The reader needs a connection whose stream is the slow one. The field is set by
        // reflection, and the non-public constructor is opened the same way, so no socket is ever
        // made.
        PushConnection connection = new PushConnection(app);
        Field input = AbstractConnection.class.getDeclaredField("inputStream");
        input.setAccessible(true);
        input.set(connection, slow);
        Constructor<PacketReader> make = PacketReader.class.getDeclaredConstructor(AbstractConnection.class);
        make.setAccessible(true);
        PacketReader reader = make.newInstance(connection);
        reader.start();
        try {
            // Up to 300 rounds of idle plus 10 ms, about 3 s of real time, ending early once the
            // message arrives.
            for (int i = 0; i < 300 && received.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            // The reader is stopped before the latch is released, and both steps run even if the
            // wait throws.
            reader.stop();
            closed.countDown();
        }
        assertEquals(1, received.size());
        assertEquals("slow network", received.get(0).getContent());
    }

    @Test
    public void givesUpAfterAFewTriesWhenTheServerIsDown() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, which is closed again at once, so connecting to it is
        // refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        PushConnection connection = new PushConnection(app);
        // settings and reconnectTask are fields of PushConnection's superclass, reached by
        // reflection.
        Field settings = connection.getClass().getSuperclass().getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(connection, new ServerAddress("127.0.0.1", closedPort));
        Field task = connection.getClass().getSuperclass().getDeclaredField("reconnectTask");
        task.setAccessible(true);
        try {
            connection.start();
            // three minutes of the phone's time, with the server refusing every try
            for (int i = 0; i < 900; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(STEP);
                Thread.sleep(20);
            }
            Thread.sleep(500);
            Runnable retry = (Runnable) task.get(connection);
            // No retry may be left: either no task was kept, or the kept one is no longer queued
            // on the connection's handler.
            assertTrue(retry == null || !connection.handler.hasCallbacks(retry));
        } finally {
            connection.stop();
        }
    }

    @Test
    public void showsANoticeThatOpensTheAppOnClickAndGoesOnDelete() throws Exception {
        // Here a message of mode 1 gives a notification that shows its content.
        new PacketCollector(app).process(message("n1", "", 1, "notice text"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("notice text", shadowOf(notice).getContentText().toString());

        // send() fires the PendingIntent as a tap would, and it must start SplashActivity.
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mail139.launcher.ui.activitys.SplashActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The delete intent, which Android sends when the user swipes a notification away, must
        // leave no notification behind.
        notice.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void restartsOnBootAndStopsTheKeepAliveOnTheDaemonSignal() throws Exception {
        // The boot broadcast must lead, within about 200 rounds, to a start of RPushService that
        // carries the same AlarmAlert extra as the heartbeat alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = null;
        for (int i = 0; i < 200 && start == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            start = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        assertEquals(RPushService.class.getName(), start.getComponent().getClassName());
        assertEquals("OK", start.getStringExtra("AlarmAlert"));

        // With exactly one alarm scheduled, the daemon broadcast addressed to this package must
        // cancel it.
        KeepAliveManager.getInstance(app).startKeepAlive();
        assertEquals(1, alarms().getScheduledAlarms().size());
        app.sendBroadcast(new Intent("cn.evledex.pns.intent.DAEMON").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushInitializerStartsThePushService() {
        // Only init runs, without runUntil: the start is merely recorded, so it can be read
        // straight away.
        PushInitializer.getInstance().init(app);
        assertEquals(RPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reportsAnHttpStatusOrATransportFailure() {
        List<Integer> codes = new ArrayList<>();
        // Only error codes are kept; an onSuccess would leave the list short of the two expected
        // codes.
        ResponseListener listener = new ResponseListener() {
            public void onError(int resultCode, String summary) {
                codes.add(resultCode);
            }

            public void onSuccess(Object result) {
            }
        };
        // The codes are expected in URL order: HTTP 500 for the first URL, and 0 for the second,
        // whose request fails before any status arrives.
        for (String url : new String[] {"https://push-tcp.example/pns/none", "https://push-tcp.example:9/pns/"}) {
            RequestData request = new RequestData(listener) {
                public void parseResponse(String data) {
                }

                public String getBody() {
                    return "<none/>";
                }
            };
            request.url = url;
            // dispatch returns a Runnable, and running it on the test thread makes each request
            // finish before the assertion.
            new RequestDispatcher(app).dispatch(request).run();
        }
        assertEquals(List.of(500, 0), codes);
    }
}
