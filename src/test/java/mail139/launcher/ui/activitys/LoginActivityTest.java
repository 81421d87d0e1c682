/*
 * Drives LoginActivity through its view ids against the MailService. The tests cover the password
 * login with its error dialog and remembered account, a recreated activity, and the picture check
 * after repeated wrong passwords. They also cover the SMS code login, the SIM login after granting
 * permissions, and the forgotten-password and register pages. setUp starts the MailService, clears
 * the saved account and password, and builds a fresh activity; tearDown destroys it unless it is
 * already destroyed. The helpers find the error dialog inside any fragment, tap the picture at
 * image coordinates scaled to the view, and wait for the login screen to finish and pass its
 * account to MainActivity.
 */
package mail139.launcher.ui.activitys;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.utils.Preferences;
import standin.MailService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-7: the login screen with its account, SMS and SIM logins and its web pages, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MailLauncherApplication.class)
public class LoginActivityTest {
    private Application app;
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The picture test calls start again to get the service whose captchas it reads.
        MailService.start();
        com.cmcc.sso.sdk.util.a.a(null);
        // no account saved by an earlier test to fill in
        Preferences.getInstance().remove("key_save_account");
        Preferences.getInstance().remove("key_save_password");
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The check skips an activity that is already destroyed.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Same polling as ModelChain.await: every 10 ms for up to 15 s, idling the main looper each
     * round.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The error dialog that a login fragment shows, or null. */
    private Fragment errorDialog() {
        // Looks in each top-level fragment's child fragments for the tag errorDialog, skipping
        // null entries.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Fragment dialog = f == null ? null : f.getChildFragmentManager().findFragmentByTag("errorDialog");
            // Only a dialog that has a view counts as shown.
            if (dialog != null && dialog.getView() != null) return dialog;
        }
        return null;
    }

    /** The message of the error dialog that a login fragment shows, or null. */
    private String errorShown() {
        Fragment dialog = errorDialog();
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.text_message)).getText().toString();
    }

    /** Taps on the picture at these points of the picture, where the view shows them. */
    private void tapPicture(View picture, int... points) {
        // Points are given in pixels of the 240-px-wide picture, and scale maps them to view
        // pixels. In a view 480 px wide the scale is 2, so (120, 60) is touched at (240, 120).
        float scale = picture.getWidth() / 240f;
        for (int i = 0; i < points.length; i += 2) {
            // Each point gets a down event and then an up event at the same spot, one tap.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                picture.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points[i] * scale, points[i + 1] * scale, 0));
            }
        }
    }

    /** The main screen is started with the account that logged in, and the login screen goes. */
    private AccountInfo mainScreenStarted() throws Exception {
        // A successful login finishes the login screen. The started activity must be MainActivity,
        // and its account extra is returned.
        await(() -> activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("mail139.launcher.ui.activitys.MainActivity", main.getComponent().getClassName());
        return main.getParcelableExtra("request_key_account_info");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void accountLoginShowsEmptyAndWrongInputAndIsRememberedForTheNextStart() throws Exception {
        assertEquals(app.getString(R.string.title_login), activity.getTitle().toString());
        type(R.id.edt_password, "Mail139pass");
        // With only the password typed, the button is disabled. A click still shows the
        // empty-account prompt in the error dialog.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        activity.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.prompt_input_account), errorShown());

        type(R.id.edt_account, "13800138000");
        type(R.id.edt_password, "Wrong139pass");
        activity.findViewById(R.id.btn_login).performClick();
        // The server's wrong-password message must appear in the dialog.
        await(() -> "wrong account or password".equals(errorShown()));

        activity.findViewById(R.id.cb_seepassword).performClick();
        // The see-password checkbox switches the field to the visible-password input type.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) activity.findViewById(R.id.edt_password)).getInputType());
        type(R.id.edt_password, "Mail139pass");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("13800138000", mainScreenStarted().getPassid());

        // "remember password" was on: the next login screen is filled in
        controller.pause().stop().destroy();
        // A new controller replaces the destroyed one. Its fields fill in later, so the test waits
        // for the password first.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        await(() -> "Mail139pass".equals(((EditText) activity.findViewById(R.id.edt_password)).getText().toString()));
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.edt_account)).getText().toString());
    }

    @Test
    public void aLoginScreenThatTheSystemRecreatesStillLogsIn() throws Exception {
        // recreate rebuilds the activity, so the new instance must be fetched from the controller
        // again.
        controller.recreate();
        activity = controller.get();
        type(R.id.edt_account, "13800138000");
        type(R.id.edt_password, "Mail139pass");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("13800138000", mainScreenStarted().getPassid());
    }

    @Test
    public void fiveWrongPasswordsBringThePictureWhoseCharactersAreTappedInOrder() throws Exception {
        MailService mail = MailService.start();
        type(R.id.edt_account, "13800138000");
        // Five wrong passwords in a row; each round waits for a dialog instance different from the
        // one shown before the click.
        for (int i = 0; i < 5; i++) {
            Fragment before = errorDialog();
            type(R.id.edt_password, "Wrong139pass");
            activity.findViewById(R.id.btn_login).performClick();
            await(() -> errorDialog() != null && errorDialog() != before);
            // After the fourth attempt only the fifth attempt's picture remains, so the single
            // captcha checked below is the picture on screen.
            if (i == 3) mail.captchas.clear(); // the next picture is the one shown
        }
        View picture = activity.findViewById(R.id.img_valifycodepic);
        TextView prompt = (TextView) activity.findViewById(R.id.txt_refresh_valifycodepic);
        // Waits until exactly one captcha exists and the prompt asks for taps.
        await(() -> mail.captchas.size() == 1 && prompt.getText().toString().startsWith("Tap the characters"));
        int[] first = mail.captchas.values().iterator().next();
        // Three taps not at the dots fail, so a new picture replaces the first. The identity check
        // on the dots array detects the swap.
        tapPicture(picture, 0, 0, 239, 119, 120, 60); // wrong: a new picture
        await(() -> mail.captchas.size() == 1 && mail.captchas.values().iterator().next() != first
                && prompt.getText().toString().startsWith("Tap the characters"));
        // The captcha's own coordinate array is passed as the points, so each character is tapped
        // at its dot and in order.
        tapPicture(picture, mail.captchas.values().iterator().next());
        await(() -> app.getString(R.string.prompt_verify_success).equals(prompt.getText().toString()));

        // Once the picture passes, the right password logs in.
        type(R.id.edt_password, "Mail139pass");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("13800138000", mainScreenStarted().getPassid());
    }

    @Test
    public void smsCodeLoginWithTheResendCountdown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Switches to the SMS login form; idling lets the switch finish before its fields are
        // used.
        activity.findViewById(R.id.btn_sms_login_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.edit_phone_number, "13800138000");
        TextView getCode = (TextView) activity.findViewById(R.id.text_get_sms_code);
        getCode.performClick();
        // Sending starts the countdown. The button is disabled, and its first text is the
        // 59-second prompt.
        await(() -> !getCode.isEnabled());
        assertEquals(app.getString(R.string.prompt_send_sms_timeout, 59), getCode.getText().toString());

        List<Notification> sms = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Takes the first six-digit run in the newest notification's text as the sent code.
        Matcher code = Pattern.compile("\\d{6}").matcher(sms.get(sms.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(code.find());
        type(R.id.edit_sms_code, code.group());
        activity.findViewById(R.id.btn_sms_login).performClick();
        assertEquals("13800138000", mainScreenStarted().getPassid());
    }

    @Test
    public void simLoginAsksForThePermissionsFirst() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service reports a ready SIM with this line number. The passid expected
        // below is the number without its +86 prefix.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number("+8613900139000");
        activity.findViewById(R.id.btn_umc_auto_login).performClick();
        // The click requests permissions. The test grants them on the shadow application and then
        // feeds the result back to the activity itself.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(asked);
        // READ_PHONE_NUMBERS is granted on top of what was asked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(requestCode, asked, granted);
        assertEquals("13900139000", mainScreenStarted().getPassid());
    }

    @Test
    public void forgottenPasswordAndRegisterPagesSwitchTheTitleAndGoBackToTheForm() throws Exception {
        activity.findViewById(R.id.txt_toforgetpasswordpage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title and the loaded URL come from string resources.
        assertEquals(app.getString(R.string.label_find_forget_password), activity.getTitle().toString());
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals(app.getString(R.string.url_forget_password), shadowOf(page).getLastLoadedUrl());
        // the page leads to the login page when it is done: back to the form
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://html5.mail.provider.example/html/welcome.html");
        // Idling lets the move back to the form run, so the login title and the login button
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_login), activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());

        activity.findViewById(R.id.text_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_register), activity.getTitle().toString());
        assertEquals(app.getString(R.string.url_register), shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back on the register page returns to the login form rather than leaving the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_login), activity.getTitle().toString());
    }
}
