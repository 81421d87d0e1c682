/*
 * Robolectric tests of MainActivity, each built from an intent that carries, under
 * "request_key_account_info", an account from the static login helper. That helper runs
 * LoginPresenter through MailService and collects the result through a proxied LoginView. The
 * tests then act through scan results, the mail tab's newWindow, the navigation bar, the tabs' web
 * views, EventBus messages and key and touch events. They check the started intents, cookies,
 * views and menus. Work posted to the main looper runs only when a test idles the shadow looper,
 * and await repeats that idling until a condition holds or 15 seconds pass.
 */
package mail139.launcher.ui.activitys;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

import mail139.launcher.AppConfig;
import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.presenter.LoginPresenter;
import mail139.launcher.ui.fragments.MailFragment;
import mail139.launcher.ui.fragments.MainFragment;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.LoginView;
import standin.ArService;
import standin.MailService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: opened with a logged-in account, it shows the account, its four tabs and, through the AR gate, the AR entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailLauncherApplication.class)
public class MainActivityTest {

    /** Logs 13800138000 in through the login presenter, as the login screen does, and returns its account. */
    public static AccountInfo login() throws Exception {
        // Started before the presenter is built, so the service is up before any login request
        // goes out.
        MailService.start();
        // Preferences is shared across tests, so a profile stored by an earlier login would
        // otherwise still be there when this one starts.
        Preferences.getInstance().remove("key_user_info"); // no profile kept by an earlier test
        // A one-element array lets the proxy's lambda store the account, since a lambda can only
        // capture effectively final locals.
        final AccountInfo[] account = new AccountInfo[1];
        // A dynamic proxy stands in for the login screen. It keeps the first argument of
        // showLoggedIn, answers getContext with the application, and returns null for every other
        // call.
        LoginView view = (LoginView) Proxy.newProxyInstance(LoginView.class.getClassLoader(), new Class<?>[]{LoginView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showLoggedIn")) account[0] = (AccountInfo) args[0];
                    return method.getName().equals("getContext") ? RuntimeEnvironment.getApplication() : null;
                });
        // The login result does not come back from this call; it arrives later through
        // showLoggedIn, which is why the next line polls.
        new LoginPresenter(view).loginByAccount("13800138000", "Mail139pass", "", "", 0);
        // Fails with "timed out" if showLoggedIn has not stored an account within 15 seconds.
        await(() -> account[0] != null);
        return account[0];
    }

    /**
     * Checks the condition before each round and returns at once if it already holds. Otherwise
     * each round asserts the deadline, runs the main looper's pending tasks, then sleeps 10 ms. An
     * exception from the condition ends the wait.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is taken once on entry, so a call starting at time t fails on the first
        // round after t + 15000 ms.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A vCard scanned on the main screen must open the card screen, whose save choice must produce
     * a contacts insert intent.
     */
    @Test
    public void aScannedBusinessCardOpensTheCardScreenThatSavesItAsAContact() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("request_key_account_info", (Parcelable) login());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The vCard has FN, ORG, TEL and EMAIL lines but no fax line, which is why the fax row is
        // expected to be hidden below.
        assertTrue(main.onInterceptScanResult("BEGIN:VCARD\nFN:Han Meimei\nORG:Example Co\nTEL;CELL;VOICE:13900139000\n"
                + "EMAIL;INTERNET:han@example.com\nEND:VCARD"));
        // Idling is needed before reading the started intent, since the start only runs once the
        // looper runs its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(CardActicity.class.getName(), card.getComponent().getClassName());

        // Built from the captured intent, so the card screen receives exactly the extras the main
        // screen sent.
        CardActicity screen = Robolectric.buildActivity(CardActicity.class, card).setup().get();
        assertEquals("Han Meimei", ((TextView) screen.findViewById(R.id.textview_card_linkman)).getText().toString());
        assertEquals("13900139000", ((TextView) screen.findViewById(R.id.textview_telphone)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rlyt_fax).getVisibility());
        screen.findViewById(R.id.btn_save_vcard).performClick();
        // The save button shows a popup window; its btn1 is the option expected to lead to the
        // contacts insert.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent insert = shadowOf(screen).getNextStartedActivity();
        // Name and email come from the vCard's FN and EMAIL lines and are put under the
        // ContactsContract insert extra keys.
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Han Meimei", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("han@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    /**
     * Only a calendar link on the mail's own host may carry the session.
     */
    @Test
    public void aScannedCalendarCodeOpensWithTheSessionOnlyOnTheMailsOwnHost() throws Exception {
        AccountInfo account = login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("request_key_account_info", (Parcelable) account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String own = AppConfig.HTML5_BASE_URL + "ipad/calendar/share.html";
        assertTrue(main.onInterceptScanResult(own));
        shadowOf(Looper.getMainLooper()).idle();
        // The session is passed by appending "?sid=" and the account's sid to the scanned URL,
        // under the "Url" extra.
        assertEquals(own + "?sid=" + account.getSid(), shadowOf(main).getNextStartedActivity().getStringExtra("Url"));

        // The same path on another host must not be taken, and the loop below drains every started
        // intent to make sure none carries a "Url".
        assertFalse(main.onInterceptScanResult("https://calendar.example/ipad/calendar/share.html"));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) assertNull(next.getStringExtra("Url"));
    }

    /**
     * New windows must receive the session cookie only for the mail's own hosts.
     */
    @Test
    public void aPageOpensANewWindowWithTheSessionOnlyOnTheMailsOwnHosts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("request_key_account_info", (Parcelable) login());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The mail tab is the adapter's item 0.
        MailFragment mail = (MailFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        String settings = "https://html5.webmail.example/html/settings_sub.html";
        String other = "https://tracker.example/ad.html";
        // Each URL goes through newWindow; the started intent is then used to build a
        // CustomWebActivity, and that screen sets or withholds cookies.
        for (String url : new String[]{AppConfig.VIP_H5_URL, settings, other}) {
            mail.newWindow(url); // as the mail page's script does
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildActivity(CustomWebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        }
        // CookieManager is process-wide, so the checks read what the three web screens left
        // behind: cookies for the two own hosts and none for the other one.
        assertNotNull(CookieManager.getInstance().getCookie(AppConfig.VIP_H5_URL));
        assertNotNull(CookieManager.getInstance().getCookie(settings));
        assertNull(CookieManager.getInstance().getCookie(other));
    }

    @Test
    public void opensWithAnAccountShowsItsTabsAndTheArEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The AR service is started with its activity open, and gravity and magnetic-field sensors
        // are registered, all before the activity is built.
        ArService.start();
        ArService.setActivityOpen(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("request_key_account_info", (Parcelable) login());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // the account, then its profile fetched from the mail service
        final TextView account = (TextView) activity.findViewById(R.id.text_user_account);
        // The label is polled because the full address appears only after the profile comes back
        // from the mail service.
        await(() -> account.getText().toString().equals("13800138000@mailhost.example"));
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(4, navigation.getMenu().size());
        assertEquals(4, pager.getAdapter().getCount());
        // Navigation and pager are kept in step both ways: picking the me item moves the pager to
        // index 3, and moving the pager to page 1 selects the calendar item.
        navigation.setSelectedItemId(R.id.navigation_me);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(R.id.navigation_calendar, navigation.getSelectedItemId());

        // the AR gate opens the AR entry in the bar's menu
        final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The AR item is polled because it has to exist and also turn visible, which happens after
        // the activity is set up.
        await(() -> menu.findItem(R.id.ar) != null && menu.findItem(R.id.ar).isVisible());
    }

    /**
     * After recreate, the adapter must still report four tabs, and the fragment manager must hold
     * exactly one MainFragment rather than one from before and one from after.
     */
    @Test
    public void aMainScreenThatTheSystemRecreatesShowsItsFourTabsOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("request_key_account_info", (Parcelable) login());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling before and after recreate lets pending work finish, so the fragment count
        // reflects the settled state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        int tabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MainFragment) tabs++;
        assertEquals(1, tabs);
    }

    @Test
    public void aTabWhosePageFallsBackToItsStartPageSendsTheUserToTheLogin() throws Exception {
        // Each pass builds a fresh login and activity, so one tab's trip to the login does not
        // affect the next tab.
        for (int tab : new int[]{0, 1, 2}) { // mail, calendar, contacts
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("request_key_account_info", (Parcelable) login());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
            pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            // The tab's fragment view has to exist, which is why the pager is moved to the tab and
            // the looper idled first.
            WebView page = (WebView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.webview);
            // the session has expired: the page goes to its site's start page
            Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url.getScheme() + "://" + url.getHost() + "/");
            shadowOf(Looper.getMainLooper()).idle();
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // The login screen must be asked to log in automatically, through the
            // "request_key_auto_login" extra.
            assertTrue(login.getBooleanExtra("request_key_auto_login", false));
        }
    }

    @Test
    public void theSideMenuBringsTheBarWithTheBannerBelowAndClosesOnBackOrATapBeside() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("request_key_account_info", (Parcelable) login());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View bar = main.findViewById(R.id.main_actionbar);
        View banner = main.findViewById(R.id.net_prompt);
        // The banner is made visible by hand to put the screen in its offline state.
        banner.setVisibility(View.VISIBLE); // offline
        // The side menu is opened through the default EventBus, the same way other parts of the
        // app ask for it.
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusMessage(MainActivity.WHAT_OPEN_SIDE_MENU));
        // Idling for a second of looper time lets timed work finish before the layout is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The banner's top must meet the bar's bottom, so the banner sits directly below the bar
        // while the menu is open.
        assertEquals(bar.getBottom(), banner.getTop());

        // A full back press, down then up, must close the menu and hide the bar without finishing
        // the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, bar.getVisibility());

        main.getSlidingMenu().showMenu();
        View root = main.getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // A tap 5 px inside the window's bottom-right corner, outside the menu, must close it;
            // each event gets the current uptime for both its down time and its event time.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, root.getWidth() - 5, root.getHeight() - 5, 0));
        }
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }
}
