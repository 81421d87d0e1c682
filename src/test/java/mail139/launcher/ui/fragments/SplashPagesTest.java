/*
 * Robolectric tests of the splash screen's pages: the guide shown on a first start, and the ad
 * page hosted alone in a plain FragmentActivity. The pages report which screen should come next by
 * posting a sticky EventBusMessage, which next() reads. setUp and tearDown clear sticky events, so
 * a message from one test or step cannot satisfy another. Hosts built by show are collected and
 * destroyed after each test. setUp also starts MailService and removes "key_login_account_info"
 * from Preferences.
 */
package mail139.launcher.ui.fragments;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.LoginActivity;
import mail139.launcher.ui.activitys.SplashActivity;
import mail139.launcher.utils.AppInfo;
import mail139.launcher.utils.Preferences;
import standin.MailService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3: the pages of the splash screen, the guide of a first start and the ad of later ones, up to the message
 * that asks the splash screen for the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailLauncherApplication.class)
public class SplashPagesTest {
    private Application app;
    /**
     * Every host built by show, kept so that tearDown can end their lifecycles.
     */
    private final List<ActivityController<FragmentActivity>> hosts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MailService.start();
        // Clears any sticky message left by an earlier test, so next() returns null until this
        // test's page posts one.
        EventBus.getDefault().removeAllStickyEvents();
        Preferences.getInstance().remove("key_login_account_info");
    }

    @After
    public void tearDown() {
        // Each host is paused, stopped and destroyed in that order, following the lifecycle.
        for (ActivityController<FragmentActivity> host : hosts) host.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * commitNow attaches the page synchronously, so its views can be found as soon as this
     * returns.
     */
    private FragmentActivity show(Fragment page) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        hosts.add(host);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host.get();
    }

    /**
     * Polls until the ad image is enabled, running the main looper between polls, and fails with
     * "timed out" after 15 seconds.
     */
    private static void awaitAd(FragmentActivity host) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !host.findViewById(R.id.img_ad).isEnabled(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns null when no page has posted a message since the last clear.
     */
    private static EventBusMessage next() {
        return EventBus.getDefault().getStickyEvent(EventBusMessage.class);
    }

    @Test
    public void firstStartShowsTheGuideAndGoStoresTheVersionAndOpensTheLogin() {
        // Without a stored first-install version, the splash screen treats the start as a first
        // start and shows the guide.
        Preferences.getInstance().remove("key_first_install_version");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity host = splash.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof GuideFragment);
        ViewPager pager = (ViewPager) host.findViewById(R.id.guide_viewpager);
        LinearLayout dots = (LinearLayout) host.findViewById(R.id.ll_point);
        assertEquals(3, pager.getAdapter().getCount());
        // The enabled dot marks the current page: dot 0 at the start, and dot 2 once the pager
        // moves to page 2.
        assertTrue(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(2).isEnabled());

        host.findViewById(R.id.btn_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The go button stores the app's version code under "key_first_install_version"; the
        // default of 0 is only returned if nothing was stored.
        assertEquals(AppInfo.getVersionCode(app), Preferences.getInstance().getInt("key_first_install_version", 0));
        // The login is started for a result with SplashActivity's request code.
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(SplashActivity.REQUEST_CODE, login.requestCode);
        splash.pause().stop().destroy();
    }

    @Test
    public void adCountsDownToTheLoginCanBeSkippedAndATapFollowsItsLink() throws Exception {
        FragmentActivity host = show(new AdFragment());
        TextView timer = host.findViewById(R.id.text_timer);
        shadowOf(Looper.getMainLooper()).idle();
        // The countdown shows 3 once the page's first posted work runs.
        assertEquals(app.getString(R.string.timer_text, 3), timer.getText().toString());
        awaitAd(host);
        // Counting from the point the ad is ready, two seconds pass with no message, and after the
        // third second the timer reads 0 and message 12 appears with no payload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.timer_text, 0), timer.getText().toString());
        assertEquals(12, next().getWhat());
        assertNull(next().getObj());

        // Cleared so the next check sees only the message from the new host.
        EventBus.getDefault().removeAllStickyEvents();
        host = show(new AdFragment());
        // Tapping the timer skips the countdown and posts message 12 right away, without waiting
        // for the ad.
        host.findViewById(R.id.text_timer).performClick();
        assertEquals(12, next().getWhat());

        EventBus.getDefault().removeAllStickyEvents();
        host = show(new AdFragment());
        awaitAd(host);
        // Tapping the loaded ad posts a Bundle with request_action 1 and the link under
        // "request_key_url". The URL also serves as the assertion's failure message.
        host.findViewById(R.id.img_ad).performClick();
        Bundle request = (Bundle) next().getObj();
        assertEquals(1, request.getInt("request_action"));
        assertTrue(request.getString("request_key_url"), request.getString("request_key_url").startsWith("https://html5.mail.provider.example/html/"));
    }
}
