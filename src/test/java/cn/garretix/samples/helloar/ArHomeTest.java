/*
 * Drives the AR home through Robolectric, from the launcher's AR menu item to the home's buttons,
 * with the Engine shadow standing in for the home's native methods by recording each registered
 * picture id and a "scan" entry per scan toggle. launcher() prepares the state both tests rely on:
 * it clears Engine.calls, starts ArService with the activity open, adds the two sensors, logs in,
 * and waits for the AR item to show. recognise() passes a picture id to GetSpiritNameFromC.getName
 * and polls the main looper with await() until a new popup shows. The first test follows the
 * permission request, the loading dialog, target registration, each popup and the buttons. The
 * second follows the prize link back to the launcher, then the redirect to login once the server
 * drops the session.
 */
package cn.garretix.samples.helloar;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.ar.alrevo.ArMainActivity;
import com.ar.alrevo.GetSpiritNameFromC;
import com.ar.quaroro.H5ViewActivity;
import com.calbera.view.LoadingDialog;
import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.ui.activitys.LoginActivity;
import standin.ArService;
import standin.StandInServer;

import static mail139.launcher.ui.activitys.MainActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR home, opened from the main screen's AR item: the target pictures registered with the engine, what a
 * recognised picture gives (tries begin behind the engine's licence, at GetSpiritNameFromC.getName, as the engine
 * calls it), its buttons; and the hand-off of the session back to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailLauncherApplication.class, shadows = ArHomeTest.Engine.class)
public class ArHomeTest {
    /**
     * Set by launcher() from login(). The first test builds the expected auto-login URL from its
     * sid and rmkey, and the second removes its sid from the server's sessions.
     */
    private AccountInfo account;

    /** The engine's side of the AR home (its native methods): the targets registered and each opening of the scan. */
    @Implements(MainActivity.class)
    public static class Engine extends ShadowActivity {
        /**
         * Static, so it outlives each activity and each test; launcher() and the first test clear
         * it before each phase they check. It is a synchronized list, so every add and every
         * contains, indexOf or subList read takes the list's lock.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        /**
         * Records only the picture id and ignores the first argument. It returns true because
         * ArrayList.add always returns true.
         */
        @Implementation
        protected boolean nativeInitBy(String a, String pictureId) {
            return calls.add(pictureId);
        }

        /**
         * Adds "scan" whatever the flag is, so an entry shows only that the toggle was called, not
         * whether it opened or closed the scan.
         */
        @Implementation
        protected void nativeOpenScan(boolean open) {
            calls.add("scan");
        }
    }

    /**
     * Checks done before each wait, so it returns at once if the condition already holds.
     * Otherwise it advances the main looper's clock 10 ms and sleeps 10 ms of real time per round,
     * and fails with "timed out" after 15 seconds. ScanCardTest imports it statically.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The main screen of a logged-in account, with the AR item that the gate shows. */
    private mail139.launcher.ui.activitys.MainActivity launcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared before the home is built, so the later indexOf checks see only this run's
        // registrations.
        Engine.calls.clear();
        ArService.start();
        // ArGateTest shows the gate refusing when the activity is closed; that would keep the AR
        // item hidden and the await below would time out.
        ArService.setActivityOpen(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without gravity and magnetic-field sensors the gate answers "sensor nook" (see
        // ArGateTest).
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        account = login();
        // The cast selects the Parcelable overload of putExtra for the account.
        Intent intent = new Intent(app, mail139.launcher.ui.activitys.MainActivity.class)
                .putExtra("request_key_account_info", (Parcelable) account);
        mail139.launcher.ui.activitys.MainActivity launcher = Robolectric.buildActivity(
                mail139.launcher.ui.activitys.MainActivity.class, intent).setup().get();
        Menu menu = ((Toolbar) launcher.findViewById(R.id.toolbar)).getMenu();
        // The item becomes visible only after the gate's server checks answer, so the test polls
        // instead of asserting once.
        await(() -> menu.findItem(R.id.ar) != null && menu.findItem(R.id.ar).isVisible());
        return launcher;
    }

    /** Has the engine recognise a picture and returns the popup that opens for it. */
    private static PopupWindow recognise(String pictureId) throws Exception {
        // Captured first, so the wait below can tell a newly opened popup from one left showing by
        // an earlier recognition.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GetSpiritNameFromC.getName(pictureId);
        await(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup != before && popup.isShowing();
        });
        // Read again here because the lambda above cannot assign to a local variable.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theArItemOpensTheHomeWhichScansForTheTargetsAndShowsWhatARecognisedPictureGives() throws Exception {
        mail139.launcher.ui.activitys.MainActivity launcher = launcher();
        // Selecting the AR item first asks for runtime permissions; the home is started only after
        // the result comes back.
        launcher.onOptionsItemSelected(((Toolbar) launcher.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ar));
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"), Arrays.asList(asked.requestedPermissions));
        // The grant sets the application's permission state, and the callback hands the result to
        // the launcher; the home is then started on the main looper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Only created at first, so the loading dialog shown during creation can be checked before
        // start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        MainActivity home = controller.start().postCreate(null).resume().visible().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.scan_hint_text).getVisibility());
        // Registration finishes later, so the test waits for the last of the four expected ids.
        await(() -> Engine.calls.contains("hema_logo"));
        // Starts the window at the first expected id, so earlier entries don't matter, and
        // requires the four ids to be consecutive and in this order.
        assertEquals(Arrays.asList("kfc_logo", "139_logo", "10086_logo", "hema_logo"), new ArrayList<>(Engine.calls.subList(
                Engine.calls.indexOf("kfc_logo"), Engine.calls.indexOf("kfc_logo") + 4)));
        assertTrue(Engine.calls.contains("scan"));

        // Emptied so that the "scan" awaited after the popup is cancelled comes from that cancel,
        // not from the scan opened earlier.
        Engine.calls.clear();
        PopupWindow ad = recognise("kfc_logo");
        assertEquals("新品半价", text(ad.getContentView(), R.id.ads_title));
        assertEquals("凭此页面到店，新品汉堡半价。", text(ad.getContentView(), R.id.text));
        ad.getContentView().findViewById(R.id.btn_cancel).performClick();
        await(() -> Engine.calls.contains("scan"));
        // By the time the scan has reopened, the popup must already be closed.
        assertFalse(ad.isShowing());
        // A different id gives the sprite-catch popup, with its own title and text views.
        PopupWindow sprite = recognise("10086_logo");
        assertEquals("哇塞，捉到了！", text(sprite.getContentView(), R.id.title));
        assertEquals("西伊欧", text(sprite.getContentView(), R.id.text));
        sprite.getContentView().findViewById(R.id.btn_cancel).performClick();
        PopupWindow prize = recognise("139_logo");
        // This id's popup is the PrizePopup subclass.
        assertTrue(prize instanceof PrizePopup);
        assertEquals("恭喜获得 30M 流量，奖品通知已发到您的邮箱", text(prize.getContentView(), R.id.text));
        prize.getContentView().findViewById(R.id.btn_cancel).performClick();
        // For this id the test waits for the photo invite button instead of a popup.
        GetSpiritNameFromC.getName("hema_logo");
        await(() -> home.findViewById(R.id.but_invite_tophoto).getVisibility() == View.VISIBLE);

        // Back during the scan reveals the bottom button bar instead of closing the home.
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottombut_layout).getVisibility());
        // Prefix of each web link the home opens: the auto-login endpoint with this account's sid
        // and rmkey, followed by the redirect path.
        String autoLogin = "https://ar.example/jsp/cn/ar/arapi/autoLoginBySidRmkey.do?sid=" + account.getSid()
                + "&rmkey=" + account.getRmkey() + "&redirectUri=";
        // Each button is checked through getNextStartedActivity, which removes the intent it
        // returns, so each read sees the next start.
        home.findViewById(R.id.tocard).performClick();
        assertEquals(ScanCardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ar_tograp_sprite).performClick();
        assertEquals(ArMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ar_user_center).performClick();
        // The user centre opens in the web view activity, with the URL passed in the "load_url"
        // extra.
        Intent centre = shadowOf(home).getNextStartedActivity();
        assertEquals(H5ViewActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(autoLogin + "wap/arerqi/html/center-page.html", centre.getStringExtra("load_url"));
        home.findViewById(R.id.ar_3d_hall).performClick();
        assertEquals(autoLogin + "/wap/arerqi/business/html/index.html",
                shadowOf(home).getNextStartedActivity().getStringExtra("load_url"));
    }

    @Test
    public void thePrizeLeadsToTheMailTabAndASessionTheServerDoesNotKnowLeadsToTheLogin() throws Exception {
        mail139.launcher.ui.activitys.MainActivity launcher = launcher();
        // Set to page 2 so the return from the prize can be seen putting the pager back on page 0.
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        // Built directly rather than from the menu item, since this test starts at the prize.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(launcher, MainActivity.class)).setup().get();
        await(() -> Engine.calls.contains("hema_logo"));
        // The prize popup's web button leads back to the launcher, not to a web page.
        recognise("139_logo").getContentView().findViewById(R.id.but_to_web).performClick();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(mail139.launcher.ui.activitys.MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP asks for the existing launcher instance instead of a new one
        // on top of it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals(0, pager.getCurrentItem());

        // the mail service ends the session: the card page's next request (the rules) is answered 405
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(launcher, MainActivity.class)).setup();
        // A second home opens the card page, and is then paused and stopped as it would be once
        // the card page covers it.
        controller.get().findViewById(R.id.tocard).performClick();
        Intent cardIntent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop();
        ScanCardActivity card = Robolectric.buildActivity(ScanCardActivity.class, cardIntent).setup().get();
        // The tag appears once the targets have loaded, so the session is removed only after those
        // requests have gone through with it.
        await(() -> card.findViewById(R.id.ar_img_target_one).getTag() != null);
        // Removing the sid makes the server refuse the card page's next request, the rules.
        StandInServer.sessions().remove(account.getSid());
        card.findViewById(R.id.btn_regular).performClick();
        // On the refused rules request the card page finishes itself and starts the home.
        await(card::isFinishing);
        Intent toHome = shadowOf(card).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toHome.getFlags());
        // singleTop: the home, on top once CLEAR_TOP has closed the card page, gets the intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, launcher.getPackageManager().getActivityInfo(
                toHome.getComponent(), 0).launchMode);
        // Delivering the intent to the stopped home makes it finish. After the looper runs, the
        // launcher starts the login screen.
        controller.newIntent(toHome);
        assertTrue(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        Intent loginScreen = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginScreen.getComponent().getClassName());
    }
}
