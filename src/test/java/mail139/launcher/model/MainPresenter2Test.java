/*
 * Exercises MainPresenter2 in two jobs. The first loads the user profile into the view and keeps
 * it. The second is the app update check, from the offer through the download to the install, plus
 * what a later check from the settings reads. The MainView records showAccount, logout and
 * showUser in calls. The update test catches the offered IUpdateAgent through a prompter lambda
 * and records download progress as calls. checkFromSettings runs UpdatePresenter.checkUpdate(true)
 * with a PromptView that collects the dot state and the prompt texts.
 */
package mail139.launcher.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ezy.boost.update.IUpdateAgent;
import ezy.boost.update.IUpdatePrompter;
import ezy.boost.update.OnDownloadListener;
import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.presenter.MainPresenter2;
import mail139.launcher.presenter.UpdatePresenter;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.MainView;
import mail139.launcher.view.PromptView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen presenter's jobs of the main model: the profile and the update check. */
public class MainPresenter2Test extends ModelChain {

    private final MainView mainView = new MainView() {
        public void showAccount(AccountInfo a) { calls.add("showAccount"); }
        public void startRequest(Bundle b) { }
        public void showPromptDialog(String title, String message) { }
        public void startRequest(Bundle request, int requestId) { }
        // Returns the session account from setUp. Only the callbacks that add to calls are
        // checked.
        public AccountInfo getAccountInfo() { return account; }
        public void openWebPage(Bundle request) { }
        public void logout() { calls.add("logout"); }
        public void showUser(UserInfo u) { calls.add("showUser " + u.getUserName() + " " + u.getMobile() + " " + u.getEmail()); }
        public Context getContext() { return activity; }
        public void setPresenter(MainPresenter2 presenter) { }
    };

    @Test
    public void fetchesTheProfileAndCachesIt() throws Exception {
        MainPresenter2 presenter = new MainPresenter2(mainView);
        presenter.loadUserInfo(account);
        awaitCall("showUser");
        // The expected name, mobile and email are the profile the MailService holds for this
        // session.
        assertEquals("showUser Li Lei 13800138000 13800138000@mailhost.example", call("showUser"));
        // The presenter keeps the loaded profile and returns it from getUserInfo.
        assertEquals("Li Lei", presenter.getUserInfo().getUserName());
    }

    @Test
    public void checksForAnUpdateDownloadsItAndOffersItAgainFromSettings() throws Exception {
        // A one-slot array lets the prompter lambda store the agent it is offered.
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
        // The package must be larger than 256 KiB, that is 262144 bytes.
        assertTrue(offered[0].getInfo().size > 256 * 1024);

        // update starts the download. The listener records the start, each percent and the finish.
        offered[0].update();
        awaitCall("onFinish");
        assertTrue(calls.toString(), calls.contains("onProgress 100"));
        // After the download, an activity is started with the Android package MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the manual check in the settings reads what the automatic one kept
        assertEquals("[dot true]", checkFromSettings().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    /** The settings' check: the red dot ("dot") and the prompts it shows. */
    private List<String> checkFromSettings() {
        final List<String> prompts = new ArrayList<>();
        new UpdatePresenter(new PromptView() {
            public void showPrompt(String title, String content) { prompts.add(content); }
            public void showUpdateDot(boolean visible) { prompts.add("dot " + visible); }
            public Context getContext() { return activity; }
            public void setPresenter(UpdatePresenter presenter) { }
        }).checkUpdate(true);
        // Idles the main looper once so that work posted by checkUpdate delivers its prompts
        // before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return prompts;
    }

    @Test
    public void upToDateTheSettingsCheckSaysSo() throws Exception {
        // With this app's versionCode set to 2, the check finds no newer version to offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // Clearing key_update_info lets the wait below tell when this check has saved its result.
        Preferences.getInstance().remove("key_update_info");
        // No download listener is passed. The prompter would record offered if an update were
        // offered.
        new MainPresenter2(mainView).checkAppUpdate(activity, agent -> calls.add("offered"), null);
        await(() -> !Preferences.getInstance().getString("key_update_info").isEmpty());
        assertEquals("[dot false, " + app.getString(R.string.tip_no_update) + "]", checkFromSettings().toString());
        // calls stays empty: nothing was offered and the main view was never called.
        assertEquals("[]", calls.toString());
    }
}
