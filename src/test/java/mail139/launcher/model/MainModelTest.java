package mail139.launcher.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import event.ContextReceiver;
import event.LaunchEventListener;
import event.MainEventListener;
import event.base.DefaultEventRouter;
import event.base.Event;
import ezy.boost.update.IUpdateAgent;
import ezy.boost.update.IUpdatePrompter;
import ezy.boost.update.OnDownloadListener;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.AdInfo;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.model.base.RequestAction;
import mail139.launcher.model.base.manager.ModelManager;
import mail139.launcher.model.biz.MainBiz;
import mail139.launcher.model.folder.MainModel;
import mail139.launcher.presenter.MainPresenter;
import mail139.launcher.presenter.MainPresenter2;
import mail139.launcher.presenter.UpdatePresenter;
import mail139.launcher.presenter.UserInfoPresenter2;
import mail139.launcher.view.AdView;
import mail139.launcher.view.MainView;
import mail139.launcher.view.PromptView;
import mail139.launcher.view.UserProfileView;
import standin.MailService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main model's jobs, each from a presenter through the router, MainModel and RequestManager to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainModelTest {
    private Application app;
    private Activity activity;
    private AccountInfo account;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field context = MailLauncherApplication.class.getDeclaredField("globalContext");
        context.setAccessible(true);
        context.set(null, app);
        // as MailLauncherApplication.onCreate does
        ModelManager.getInstance().register(app, MainModel.class, "main_mode");
        DefaultEventRouter.getRegistry().registerConsumerFactory(0, ModelManager.getConsumerFactory())
                .registerProcessor(0, new MainEventListener())
                .registerConsumerFactory(1, ContextReceiver.getConsumerFactory())
                .registerProcessor(1, new LaunchEventListener());
        MailService.Session session = MailService.start().openSession("13800138000", "Mail139pass");
        account = new AccountInfo();
        account.setAccount("13800138000");
        account.setSid(session.sid);
        account.setCookies("RMKEY=" + session.rmkey + ";Os_SSo_Sid=" + session.sid + ";");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out; calls so far: " + calls, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void awaitCall(final String prefix) throws Exception {
        await(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
    }

    private String call(String prefix) {
        return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().orElse(null);
    }

    private final AdView adView = new AdView() {
        public void loadAdUrl(String url) { calls.add("loadAdUrl " + url); }
        public void showAd(AdInfo info) { calls.add("showAd " + info.getImgUrl() + " " + info.getLinkUrl()); }
        public Context getContext() { return activity; }
        public void setPresenter(MainPresenter presenter) { }
    };

    private final MainView mainView = new MainView() {
        public void showAccount(AccountInfo a) { calls.add("showAccount"); }
        public void restoreState(Bundle b) { }
        public void showToast(String message, String filter) { }
        public void handleResult(Bundle data, int resultCode) { }
        public AccountInfo getAccountInfo() { return account; }
        public void saveState(Bundle outState) { }
        public void finishView() { calls.add("finishView"); }
        public void showUser(UserInfo u) { calls.add("showUser " + u.getUserName() + " " + u.getMobile() + " " + u.getEmail()); }
        public Context getContext() { return activity; }
        public void setPresenter(MainPresenter2 presenter) { }
    };

    private final UserProfileView profileView = new UserProfileView() {
        public void showNickname(String code, String msg) { calls.add("showNickname " + code + " " + msg); }
        public void setAvatar(String url, Uri uri) { calls.add("setAvatar " + url); }
        public void showUserInfo(UserInfo u) { calls.add("showUserInfo " + u.getUserName() + " " + u.getMobile()); }
        public void showUserError(String title, String msg) { calls.add("showUserError " + msg); }
        public Context getContext() { return activity; }
        public void setPresenter(UserInfoPresenter2 presenter) { }
    };

    @Test
    public void loadsTheLaunchAdThatRunsToday() throws Exception {
        new MainPresenter(adView).subscribe();
        awaitCall("showAd");
        String[] ad = call("showAd").split(" ");
        assertTrue(ad[1], ad[1].matches("https://assets\\.example/adsvr/img/\\w+\\.png"));
        assertTrue(ad[2], ad[2].startsWith("https://html5.mail.provider.example/html/"));
    }

    @Test
    public void fetchesTheProfileAndCachesIt() throws Exception {
        MainPresenter2 presenter = new MainPresenter2(mainView);
        presenter.loadUserInfo(account);
        awaitCall("showUser");
        assertEquals("showUser Li Lei 13800138000 13800138000@mailhost.example", call("showUser"));
        assertEquals("Li Lei", presenter.getUserInfo().getUserName());
    }

    @Test
    public void uploadsAnAvatarThatTheImageHostThenServes() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        File file = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        new UserInfoPresenter2(profileView).uploadHeader(account, Uri.fromFile(file));
        awaitCall("setAvatar");
        String url = call("setAvatar").substring("setAvatar ".length());
        assertTrue(url, url.startsWith("https://images.mailimages.example/headimg/80013800_"));
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) got.write(b);
            assertEquals(new String(png, "ISO-8859-1"), new String(got.toByteArray(), "ISO-8859-1"));
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture at all".getBytes("UTF-8"));
        }
        new UserInfoPresenter2(profileView).uploadHeader(account, Uri.fromFile(file));
        awaitCall("showUserError");
        assertEquals("showUserError not a picture", call("showUserError"));
    }

    @Test
    public void changesNameAndPhoneWhichTheProfileThenShows() throws Exception {
        UserInfo user = new UserInfo();
        UserInfoPresenter2 presenter = new UserInfoPresenter2(profileView);
        presenter.updateUserInfo(account, user, "Wang Wu", "13700137000");
        awaitCall("showUserInfo");
        assertEquals("showUserInfo Wang Wu 13700137000", call("showUserInfo"));
        new MainPresenter2(mainView).loadUserInfo(account);
        awaitCall("showUser ");
        assertEquals("showUser Wang Wu 13700137000 13800138000@mailhost.example", call("showUser "));

        presenter.updateUserInfo(account, user, "Wang Wu", "12345");
        awaitCall("showNickname");
        assertEquals("showNickname 3 not a mobile number", call("showNickname"));
    }

    @Test
    public void checksForAnUpdateDownloadsItAndOffersItAgainFromSettings() throws Exception {
        final IUpdateAgent[] offered = new IUpdateAgent[1];
        IUpdatePrompter prompter = agent -> offered[0] = agent;
        OnDownloadListener download = new OnDownloadListener() {
            public void onStart() { calls.add("onStart"); }
            public void onProgress(int percent) { calls.add("onProgress " + percent); }
            public void onFinish() { calls.add("onFinish"); }
        };
        new MainPresenter2(mainView).checkAppUpdate(activity, prompter, download);
        await(() -> offered[0] != null);
        assertEquals("v2.0.0", offered[0].getInfo().versionName);
        assertFalse(offered[0].getInfo().isForce);
        assertTrue(offered[0].getInfo().size > 256 * 1024);

        offered[0].update();
        awaitCall("onFinish");
        assertTrue(calls.toString(), calls.contains("onProgress 100"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the manual check in the settings reads what the automatic one kept
        final List<String> prompts = new ArrayList<>();
        new UpdatePresenter(new PromptView() {
            public void showPrompt(String content, String disclaimer) { prompts.add(disclaimer); }
            public void setLoginEnabled(boolean enabled) { prompts.add("enabled " + enabled); }
            public Context getContext() { return activity; }
            public void setPresenter(UpdatePresenter presenter) { }
        }).checkUpdate(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[enabled true]", prompts.toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void offlineTheModelIsSkippedAndAnswers102101() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new UserInfoPresenter2(profileView).updateUserInfo(account, new UserInfo(), "Offline Name", "13700137000");
        awaitCall("showNickname");
        String prompt = MainBiz.class.getMethod("updateUserInfo", Event.class).getAnnotation(RequestAction.class).prompt();
        assertEquals("showNickname 102101 " + prompt, call("showNickname"));
    }
}
