/*
 * Drives the login model's operations end to end. Each test builds a presenter around a view that
 * records every callback, calls it, and waits for the expected entry in the shared calls list. It
 * then asserts on that entry and on the MailService state, such as its open sessions and the
 * captchas it issued. The LoginView also puts the captcha bitmap or the logged-in account into
 * shown, so shown is read only after the matching awaitCall. The send helper issues raw
 * login_model requests through the event router for operations no presenter reaches, pumping the
 * main looper until a response arrives.
 */
package mail139.launcher.model;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import event.base.EventFactoryProvider;
import event.base.EventSender;
import event.base.RequestBuilder;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.SimpleAccountInfo;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.result.AccountLoginResult;
import mail139.launcher.presenter.LoginPresenter;
import mail139.launcher.presenter.LoginPresenter2;
import mail139.launcher.presenter.UmcLoginPresenter;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.AccountView;
import mail139.launcher.view.LoginView;
import mail139.launcher.view.SwitchAccountView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login model's jobs, each from a presenter through the router, LoginModel and RequestManager to the stand-ins. */
public class LoginModelTest extends ModelChain {
    /**
     * Objects the view received, in arrival order: a Bitmap from showVerifyPicture or an
     * AccountInfo from showLoggedIn. The tests read index 0, the first one delivered.
     */
    private final List<Object> shown = new ArrayList<>();

    /**
     * Each callback becomes one line of text: a name or short tag, then its arguments joined by
     * spaces. So the showVerifyPicture line splits into the name, the agent id and the key at
     * indexes 0, 1 and 2.
     */
    private final LoginView loginView = new LoginView() {
        public void showVerifyPicture(Bitmap bitmap, String agentId, String key) { shown.add(bitmap); calls.add("showVerifyPicture " + agentId + " " + key); }
        // captchaRight, captchaWrong and captchaFailedToLoad all start with captcha. So
        // awaitCall("captcha") wakes on whichever outcome comes first, and call("captcha") returns
        // it.
        public void showVerifySuccess(String code) { calls.add("captchaRight"); }
        public void showPromptDialog(String title, String message) { calls.add("showPromptDialog " + title + " " + message); }
        public void showLoggedIn(AccountInfo account) { shown.add(account); calls.add("showLoggedIn " + account.getAccount()); }
        public void showSimpleAccount(SimpleAccountInfo info) { calls.add("showSimpleAccount " + info.getAccount() + " " + info.getPassword()); }
        public void showVerifyPictureFailed() { calls.add("captchaFailedToLoad"); }
        public void showLoginFailure(String code, String message) { calls.add("loginError " + code + " " + message); }
        public void showVerifyFailed() { calls.add("captchaWrong"); }
        // The Robolectric activity built in ModelChain.setUp.
        public Context getContext() { return activity; }
        public void setPresenter(LoginPresenter presenter) { }
    };

    @Test
    public void logsInWithAccountAndPasswordAndTheNextStartRestoresTheSession() throws Exception {
        LoginPresenter presenter = new LoginPresenter(loginView);
        // An empty account fails validation at once, so the prompt is already the first call
        // without any waiting.
        assertFalse(presenter.validateLoginInput("", "Mail139pass"));
        assertEquals("showPromptDialog 登录失败 请输入账号", calls.get(0));

        // Wrong139pass is not the password the session in setUp was opened with, so this login
        // answers PasswordError with its message.
        presenter.loginByAccount("13800138000", "Wrong139pass", "", "", 0);
        awaitCall("loginError");
        assertEquals("loginError PasswordError wrong account or password", call("loginError"));

        assertTrue(presenter.validateLoginInput("13800138000", "Mail139pass"));
        presenter.loginByAccount("13800138000", "Mail139pass", "", "", 0);
        awaitCall("showLoggedIn");
        AccountInfo account = (AccountInfo) shown.get(0);
        assertEquals("13800138000", account.getPassid());
        // The dispatch URL must carry the new session id as its sid parameter. The message
        // argument prints the URL if the check fails.
        assertTrue(account.getDispatchUrl(), account.getDispatchUrl().contains("sid=" + account.getSid()));
        // The saved account info in preferences must not contain the session id as plain text.
        assertFalse(Preferences.getInstance().getString("key_login_account_info").contains(account.getSid()));

        // the next start: the saved login is verified and read back, and its session works
        final List<AccountInfo> restored = new ArrayList<>();
        // A second presenter plays the next app start. Its view records restored when a saved
        // account arrives, or noSavedLogin.
        LoginPresenter2 start = new LoginPresenter2(new AccountView() {
            public void showAccount(AccountInfo a) { restored.add(a); calls.add("restored"); }
            public void refreshAccount() { calls.add("noSavedLogin"); }
            public Context getContext() { return activity; }
            public void setPresenter(LoginPresenter2 presenter) { }
        });
        // isLocalLoginValid answers synchronously from what the login above saved.
        // loadSavedAccount then delivers the account later through showAccount.
        assertTrue(start.isLocalLoginValid());
        start.loadSavedAccount();
        awaitCall("restored");
        assertEquals(account.getSid(), restored.get(0).getSid());
        // The restored sid must still be a session the MailService knows.
        assertTrue(mail.sessions.containsKey(account.getSid()));
    }

    @Test
    public void remembersTheAccountEncryptedForTheNextStart() throws Exception {
        // Clears key_private_for_account so that saveAccount starts without anything an earlier
        // login left there.
        Preferences.getInstance().remove("key_private_for_account"); // no login yet
        LoginPresenter presenter = new LoginPresenter(loginView);
        presenter.saveAccount("13900139000", "Orange2026");
        // saveAccount writes in the background, so poll every 10 ms until key_save_password is
        // non-empty, failing after 5 s. The main looper is not idled here, so the write has to
        // finish without it.
        for (long end = System.currentTimeMillis() + 5000; Preferences.getInstance().getString("key_save_password").isEmpty(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // The stored account value must not contain the number as plain text.
        assertFalse(Preferences.getInstance().getString("key_save_account").contains("13900139000"));
        presenter.loginByAccount("13900139000", "Orange2026", "", "", 0);
        awaitCall("showLoggedIn");
        // After the login, loadSavedAccount reads both saved values back. They reach
        // showSimpleAccount as the original account and password.
        presenter.loadSavedAccount();
        awaitCall("showSimpleAccount");
        assertEquals("showSimpleAccount 13900139000 Orange2026", call("showSimpleAccount"));
    }

    @Test
    public void pictureCaptchaIsShownAndOnlyTheRightTapsPass() throws Exception {
        LoginPresenter presenter = new LoginPresenter(loginView);
        presenter.loadVerifyImage();
        awaitCall("showVerifyPicture");
        String[] avatar = call("showVerifyPicture").split(" ");
        // The picture is 240 px wide. The MailService keeps the dots under the agent id, the
        // second field of the recorded line.
        assertEquals(240, ((Bitmap) shown.get(0)).getWidth());
        int[] dots = mail.captchas.get(avatar[1]);
        assertEquals(3, avatar[2].length()); // the characters to tap
        // The key holds three characters and the dots array holds six numbers, one x,y pair per
        // character.
        assertEquals(3, dots.length / 2);

        List<Point> taps = new ArrayList<>();
        // Each tap is moved 3 px right and 4 px up from its dot, so a dot at (100, 50) becomes a
        // tap at (103, 46). The check still passes, so taps this close to their dots, in the right
        // order, count as hits.
        for (int i = 0; i < dots.length; i += 2) taps.add(new Point(dots[i] + 3, dots[i + 1] - 4));
        presenter.checkVerifyCode("13800138000", avatar[1], avatar[2], taps);
        awaitCall("captcha");
        assertEquals("captchaRight", call("captcha"));

        // Clearing calls makes the next awaitCall and call see only the second picture's calls.
        // shown is not cleared, but it is not read again.
        calls.clear();
        presenter.loadVerifyImage();
        awaitCall("showVerifyPicture");
        avatar = call("showVerifyPicture").split(" ");
        dots = mail.captchas.get(avatar[1]);
        taps.clear();
        // The exact dots in reverse order: every position is right but the order is wrong, so the
        // answer is captchaWrong.
        for (int i = dots.length - 2; i >= 0; i -= 2) taps.add(new Point(dots[i], dots[i + 1])); // out of order
        presenter.checkVerifyCode("13800138000", avatar[1], avatar[2], taps);
        awaitCall("captcha");
        assertEquals("captchaWrong", call("captcha"));
    }

    @Test
    public void smsCodeLoginExchangesTheSignInTokenForAMailSession() throws Exception {
        com.cmcc.sso.sdk.util.a.a(null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final List<AccountInfo> loggedIn = new ArrayList<>();
        UmcLoginPresenter presenter = new UmcLoginPresenter(new SwitchAccountView() {
            public void showLoggedIn(AccountInfo info) { loggedIn.add(info); calls.add("showLoggedIn"); }
            public void showSmsLoginError(String code, String message) { calls.add("error " + code + " " + message); }
            public void showSmsCodeError(String code, String message) { calls.add("smsNotSent " + code); }
            public void onSmsCodeSent(String code, String message) { calls.add("smsSent"); }
            public void showLoginError(String title, String message) { calls.add("inputError " + message); }
            public Context getContext() { return activity; }
            public void setPresenter(UmcLoginPresenter presenter) { }
        });
        // An empty SMS code is rejected at once through showLoginError, which is recorded as
        // inputError.
        presenter.loginByUmc("13800138000", "", 1);
        assertEquals("inputError 请输入验证码", calls.get(0));

        presenter.sendSmsCode("13800138000");
        awaitCall("smsSent");
        // The sent code arrives as a notification. The first run of six digits in the newest
        // notification's text is taken as the code.
        List<Notification> sms = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Matcher code = Pattern.compile("\\d{6}").matcher(sms.get(sms.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(code.find());
        presenter.loginByUmc("13800138000", code.group(), 1);
        awaitCall("showLoggedIn");
        assertEquals("13800138000", loggedIn.get(0).getPassid());
        // The SMS login must end with a mail session that the MailService holds.
        assertTrue(mail.sessions.containsKey(loggedIn.get(0).getSid()));
    }

    /** A login_model request sent through the router, as the presenters send theirs; its answer. */
    private Response2 send(int operation, Bundle params) throws Exception {
        // A list holds the answer so the listener lambda can add to it.
        final List<Response2> answer = new ArrayList<>();
        // Category 0 matches the consumer factory and processor that ModelChain.setUp registers
        // for category 0. The model name and the operation number choose the job.
        new RequestBuilder<Bundle, Response2>().setCategory(0).setModel("login_model").setOperation(operation)
                .setParams(params).setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setListener(event -> answer.add(event.response)).build().send();
        // Polls for up to 15 s, idling the main looper each round so anything posted to it, such
        // as the answer's delivery, runs.
        for (long end = System.currentTimeMillis() + 15000; answer.isEmpty(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the first answer is returned.
        return answer.get(0);
    }

    /** Ops 8 (password and picture code) and 10 (SMS code) that no presenter calls any more. */
    @Test
    public void olderLoginWithPictureCodeAndSmsCodeRequest() throws Exception {
        Bundle sms = new Bundle();
        sms.putString("key_account", "13900139000");
        // Operation 10 with only the account in the bundle must answer S_OK.
        assertEquals("S_OK", send(10, sms).fromJsonString(AccountLoginResult.class).getCode());

        LoginPresenter presenter = new LoginPresenter(loginView);
        // The picture is first solved with the exact dots. Operation 8 then sends the same agent
        // id, with the verify code x instead of the picture's key.
        presenter.loadVerifyImage();
        awaitCall("showVerifyPicture");
        String[] avatar = call("showVerifyPicture").split(" ");
        int[] dots = mail.captchas.get(avatar[1]);
        List<Point> taps = new ArrayList<>();
        for (int i = 0; i < dots.length; i += 2) taps.add(new Point(dots[i], dots[i + 1]));
        presenter.checkVerifyCode("13900139000", avatar[1], avatar[2], taps);
        awaitCall("captchaRight");

        Bundle login = new Bundle();
        login.putString("key_account", "13900139000");
        login.putString("key_password", "Orange2026");
        login.putString("key_verify_code", "x");
        login.putString("key_agent_id", avatar[1]);
        // The first operation-8 login opens a session the MailService holds.
        AccountLoginResult result = send(8, login).fromJsonString(AccountLoginResult.class);
        assertEquals("S_OK", result.getCode());
        assertTrue(mail.sessions.containsKey(result.getVar().getSid()));
        // Sending the identical bundle a second time is refused with PasswordError.
        assertEquals("PasswordError", send(8, login).fromJsonString(AccountLoginResult.class).getCode());
    }
}
