/*
 * Follows a pushed mail from the push server to a notification, and from a tap on it to the main
 * screen. The test opens MainActivity with a logged-in account and runs the device until the
 * PushStandIn server lists a device for the number and has authenticated this device. It then
 * sends a mail message and waits for the notification. Finally it starts the activity from the
 * notification's content intent and waits until a WebView has loaded the mail. runUntil drives all
 * of this: it idles the main looper and hands each started-service intent to one RPushService
 * controller. The push SDK is reset before and after each test.
 */
package mail139.launcher.receivers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.evledex.pns.PushSdkTest;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.service.RPushService;
import cn.evledex.pns.storage.DeviceUtils;
import cn.evledex.push.PushInitializer;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.ui.activitys.MainActivityTest;
import standin.PushStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A mail pushed to the logged-in account becomes a notification that opens the main screen on that mail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailLauncherApplication.class)
public class CustomerMessageBroadcastReceiverTest {
    /**
     * One controller serves the whole test. It is created from the first started-service intent
     * and reused, so later starts reach the same service.
     */
    private ServiceController<RPushService> service;

    @Before
    public void setUp() throws Exception {
        // an earlier test's push SDK keeps that test's app: start it again for this one, as the app's start does
        tearDown();
        Application app = RuntimeEnvironment.getApplication();
        PushInitializer.getInstance().init(app);
        PushManager.getInstance(app).init();
    }

    @After
    public void tearDown() throws Exception {
        PushSdkTest.resetSdk();
    }

    /** Runs the phone (main looper, the push service's starts) until done, for at most 20 s. */
    private boolean runUntil(Application app, BooleanSupplier done) throws Exception {
        // Returns false rather than failing on a timeout, so each caller asserts the result.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) return false;
            // Advances the main looper's clock by 200 ms each round so delayed posts also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Each queued start intent is passed to the service's onStartCommand, creating the
            // service on the first one.
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null) {
                if (service == null) service = Robolectric.buildService(RPushService.class, start).create();
                service.withIntent(start).startCommand(0, 0);
            } else {
                // Sleeps only when no start was pending, so queued starts are drained one after
                // another.
                Thread.sleep(10);
            }
        }
        return true;
    }

    /**
     * Searches the view tree depth first for a WebView whose last loaded URL contains
     * readmail.html. Returns the first such URL, or null.
     */
    private static String loadedMail(View view) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url != null && url.contains("readmail.html") ? url : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = loadedMail(((ViewGroup) view).getChildAt(i));
                if (url != null) return url;
            }
        }
        return null;
    }

    @Test
    public void aPushedMailPostsTheNotificationThatOpensTheMainScreenOnIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushStandIn server = PushStandIn.start();
        // the main screen, opened after the login, binds the account's number to this device
        Intent main = new Intent(app, MainActivity.class)
                .putExtra("request_key_account_info", (Parcelable) MainActivityTest.login());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Waits until the server lists a device for the number and has authenticated this device's
        // cid.
        assertTrue(runUntil(app, () -> !server.devicesOf("13800138000").isEmpty()
                && server.isAuthenticated(DeviceUtils.getCid(app))));

        // The body is the mail message as XML. Its mailMsgId 42 and its sender must show up in the
        // notification and in the opened page.
        server.send("13800138000", "新邮件", "<mail><mailMsgId>42</mailMsgId><mailFrom>a@example.com</mailFrom></mail>");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(runUntil(app, () -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("a@example.com发来一封邮件", shadowOf(notice).getContentTitle().toString());

        // a tap opens the main screen (on the saved login) with that mail
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        // The saved intent targets MainActivity and carries a custom_request bundle whose
        // request_action is 2.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Bundle request = open.getBundleExtra("custom_request");
        assertEquals(2, request.getInt("request_action"));
        // Builds the activity from the saved intent; the mail page must then load with mid=42,
        // taken from mailMsgId.
        final MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(runUntil(app, () -> loadedMail(opened.getWindow().getDecorView()) != null));
        assertTrue(loadedMail(opened.getWindow().getDecorView()).contains("mid=42"));
    }
}
