/*
 * Checks the main model's jobs: the launch ad, the avatar upload and the profile update. Each test
 * drives MainPresenter or UserInfoPresenter2 with views that record every callback in calls, then
 * waits for that callback with awaitCall. Uploads and updates use the account session from
 * ModelChain.setUp. Results are checked against the MailService's session data and against the
 * image actually served at the returned URL. The last test removes the active network and expects
 * an error whose text is the prompt of MainBiz.updateUserInfo's RequestAction annotation.
 */
package mail139.launcher.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import event.base.Event;
import mail139.launcher.bean.AdInfo;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.model.base.RequestAction;
import mail139.launcher.model.biz.MainBiz;
import mail139.launcher.net.banner.BannerParser;
import mail139.launcher.presenter.MainPresenter;
import mail139.launcher.presenter.UserInfoPresenter2;
import mail139.launcher.view.AdView;
import mail139.launcher.view.UserProfileView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main model's jobs, each from a presenter through the router, MainModel and RequestManager to the stand-in. */
public class MainModelTest extends ModelChain {

    private final AdView adView = new AdView() {
        public void showMessage(String message) { calls.add("showMessage " + message); }
        // The image URL and the link URL are recorded after the name, separated by spaces. The
        // test reads them at indexes 1 and 2.
        public void showAd(AdInfo info) { calls.add("showAd " + info.getImgUrl() + " " + info.getLinkUrl()); }
        public Context getContext() { return activity; }
        public void setPresenter(MainPresenter presenter) { }
    };

    private final UserProfileView profileView = new UserProfileView() {
        public void showUpdateError(String code, String msg) { calls.add("showUpdateError " + code + " " + msg); }
        // Only the URL is recorded, so the test can cut it out after the setAvatar prefix.
        public void setAvatar(String url, Uri uri) { calls.add("setAvatar " + url); }
        public void showUserInfo(UserInfo u) { calls.add("showUserInfo " + u.getUserName() + " " + u.getMobile()); }
        public void showPromptDialog(String title, String msg) { calls.add("showPromptDialog " + msg); }
        public Context getContext() { return activity; }
        public void setPresenter(UserInfoPresenter2 presenter) { }
    };

    @Test
    public void loadsTheLaunchAdThatRunsToday() throws Exception {
        // subscribe starts the ad load, and the ad reaches showAd later.
        new MainPresenter(adView).subscribe();
        awaitCall("showAd");
        String[] ad = call("showAd").split(" ");
        // The image must be a .png directly under adsvr/img whose name is made of word characters.
        assertTrue(ad[1], ad[1].matches("https://assets\\.example/adsvr/img/\\w+\\.png"));
        assertTrue(ad[2], ad[2].startsWith("https://html5.mail.provider.example/html/"));
    }

    @Test
    public void aLaunchAdFeedWithNoAdObjectShowsNoAd() throws Exception {
        // A feed whose body is only the variable prefix, with no object after it, must parse to
        // null.
        BannerParser feed = new BannerParser(true, "var adData = ".getBytes("UTF-8"), new HashMap<String, String>(), "", "");
        assertNull(feed.fromJsonString(AdInfo.class));
    }

    @Test
    public void uploadsAnAvatarThatTheImageHostThenServes() throws Exception {
        // The bytes written as the image file; the test only checks that they come back byte for
        // byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        File file = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        new UserInfoPresenter2(profileView).uploadHeader(account, Uri.fromFile(file));
        awaitCall("setAvatar");
        String url = call("setAvatar").substring("setAvatar ".length());
        // The served URL must name the account's uin from setUp right after headimg/.
        assertTrue(url, url.startsWith("https://images.mailimages.example/headimg/80013800_"));
        // Fetching the URL must return exactly the uploaded bytes. ISO-8859-1 maps each byte to
        // one char, so comparing the two strings compares the bytes.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) got.write(b);
            assertEquals(new String(png, "ISO-8859-1"), new String(got.toByteArray(), "ISO-8859-1"));
        }

        // Overwrites the same file with text, so the second upload is refused with the prompt not
        // a picture.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture at all".getBytes("UTF-8"));
        }
        new UserInfoPresenter2(profileView).uploadHeader(account, Uri.fromFile(file));
        awaitCall("showPromptDialog");
        assertEquals("showPromptDialog not a picture", call("showPromptDialog"));
    }

    @Test
    public void changesNameAndPhoneWhichTheServerKeeps() throws Exception {
        UserInfo user = new UserInfo();
        UserInfoPresenter2 presenter = new UserInfoPresenter2(profileView);
        // Sends the new name and mobile using the account's session; the view then shows both.
        presenter.updateUserInfo(account, user, "Wang Wu", "13700137000");
        awaitCall("showUserInfo");
        assertEquals("showUserInfo Wang Wu 13700137000", call("showUserInfo"));
        // The server keeps the new name in the session's profile under AddrFirstName.
        assertEquals("Wang Wu", mail.sessions.get(account.getSid()).account.getAsJsonObject("profile").get("AddrFirstName").getAsString());

        // 12345 is refused as a mobile number, with error code 3.
        presenter.updateUserInfo(account, user, "Wang Wu", "12345");
        awaitCall("showUpdateError");
        assertEquals("showUpdateError 3 not a mobile number", call("showUpdateError"));
    }

    @Test
    public void offlineTheModelIsSkippedAndAnswers102101() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new UserInfoPresenter2(profileView).updateUserInfo(account, new UserInfo(), "Offline Name", "13700137000");
        awaitCall("showUpdateError");
        // The expected text is read from the RequestAction annotation on MainBiz.updateUserInfo,
        // so the test follows that prompt. It arrives after the code 102101.
        String prompt = MainBiz.class.getMethod("updateUserInfo", Event.class).getAnnotation(RequestAction.class).prompt();
        assertEquals("showUpdateError 102101 " + prompt, call("showUpdateError"));
    }
}
