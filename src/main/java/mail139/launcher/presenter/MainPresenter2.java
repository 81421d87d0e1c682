/*
 * Runs the main screen's presenter: it loads the saved account and the user's profile, routes
 * scanned QR text, checks for app updates and fetches an SSO access token. Each network call is
 * built with a RequestBuilder and sent through the shared EventSender. Its handle goes into a
 * weak-reference set, and unsubscribe cancels whatever is still alive. Results come back through
 * an EventListener and are passed to the MainView or saved in Preferences. Profile data is saved
 * under the same key that getUserInfo reads back. The update check has two steps: a request is
 * sent first, and its response is then fed into the update manager through UpdateCallback and this
 * class's parse().
 */
package mail139.launcher.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ar.ArSDKManager;
import com.google.gson.Gson;
import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.TokenListener;

import cn.evledex.crypto.CryptoUtils;

import event.base.Event;
import event.base.EventFactoryProvider;
import event.base.EventListener;
import event.base.EventSender;
import event.base.RequestBuilder;
import event.base.SendHandle;

import ezy.boost.update.UpdateError;
import ezy.boost.update.UpdateInfo;
import ezy.boost.update.UpdateManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.bean.VcardInfo;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.result.BaseResult;
import mail139.launcher.net.result.CheckAppUpdateResult;
import mail139.launcher.net.result.UserInfoResult;
import mail139.launcher.ui.activitys.CardActicity;
import mail139.launcher.utils.DimenUtils;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.NetworkUtils;
import mail139.launcher.utils.Preferences;
import mail139.launcher.utils.ReflectUtils;
import mail139.launcher.view.MainView;

import org.json.JSONObject;

/**
 * Acts as the update library's parser, so the update manager hands its fetched text to parse()
 * below.
 */
public class MainPresenter2 extends BasePresenter implements ezy.boost.update.IUpdateParser {
    /**
     * Holds weak references only, so a finished handle can be garbage-collected. unsubscribe then
     * skips any reference that has already been cleared.
     */
    private HashSet<Reference<SendHandle>> disposables;
    private MainView view;

    public MainPresenter2(MainView view) {
        this.view = view;
        disposables = new HashSet<>();
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    /**
     * Tears down in this order: it cancels pending requests, removes any error dialog, nulls
     * SDK-held fields, then registers this presenter with the application's reference watcher.
     * view.getContext() must be a FragmentActivity, or the cast throws ClassCastException.
     */
    @Override
    public void unsubscribe() {
        for (Reference<SendHandle> r : disposables) {
            SendHandle disposable = r.get();
            if (disposable != null) {
                disposable.cancel();
            }
        }
        disposables.clear();

        FragmentManager manager = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment errorDialog = manager.findFragmentByTag("errorDialog");
        if (errorDialog != null) {
            transaction.remove(errorDialog);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }

        // Nulls listener and callback fields on the AR SDK singleton and on an SSO SDK class, so
        // those objects stop referencing this screen. Reflection failures are only printed in
        // debug builds.
        try {
            ReflectUtils ar = ReflectUtils.wrap(ArSDKManager.getInstance());
            ar.setField("mlistenner", null);
            ar.setField("muireq", null);
            ar.setField("mCheck", null);

            ReflectUtils sso = ReflectUtils.wrap(com.cmcc.sso.sdk.util.a.class);
            sso.setField("a", null);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }

        MailLauncherApplication.Companion.getRefWatcher().watch(MainPresenter2.this);
    }

    /**
     * Asks the login model (operation 3) for the stored account. A failed request and an
     * unparsable body both end in view.logout().
     */
    public void loadSavedAccount() {
        SendHandle disposable = new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(3)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> data) {
                        if (data.response.getSuccessfully()) {
                            AccountInfo accountInfo = data.response.fromJsonString(AccountInfo.class);
                            if (accountInfo != null) {
                                view.showAccount(accountInfo);
                            } else {
                                view.logout();
                            }
                        } else {
                            view.logout();
                        }
                    }
                }).build().send();
        disposables.add(new WeakReference<>(disposable));
    }

    /**
     * Treats the stored login as valid only when its JSON is non-empty and its MD5 equals the
     * digest saved beside it. If the JSON was edited, its digest no longer matches and the method
     * returns false.
     */
    public boolean hasSavedLogin() {
        String jsonString = Preferences.getInstance().getString("key_login_account_info");
        String md5 = Preferences.getInstance().getString("key_md5_verify");
        String newMd5 = CryptoUtils.md5(jsonString);
        return !TextUtils.isEmpty(jsonString) && newMd5.equals(md5);
    }

    /**
     * Returns null when nothing is stored. Otherwise it deserializes the JSON that loadUserInfo
     * saves.
     */
    public UserInfo getUserInfo() {
        String userStr = Preferences.getInstance().getString("key_user_info");
        return !TextUtils.isEmpty(userStr) ? fromJson(userStr, UserInfo.class) : null;
    }

    /**
     * Does nothing for a null account. Any failure, whether the request failed, the JSON could not
     * be parsed or the code was not "S_OK", is only logged, and the view is not told.
     */
    public void loadUserInfo(final AccountInfo accountInfo) {
        if (accountInfo != null) {
            // Captured before sending so the saved profile keeps the login time of the account
            // that made the request.
            final long loginTime = accountInfo.getLoginTime();

            Bundle params = new Bundle();
            params.putString("key_sid", accountInfo.getSid());
            params.putString("key_cookies", accountInfo.getCookies());

            SendHandle disposable = new RequestBuilder().setCategory(0)
                    .setModel("main_mode")
                    .setOperation(1)
                    .setParams(params)
                    .setSender(EventSender.getInstance())
                    .setFactory(EventFactoryProvider.getDefaultFactory())
                    .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                    .setTimestamp(System.currentTimeMillis())
                    .setListener(new EventListener<Bundle, Response2>() {
                        @Override
                        public void handle(Event<Bundle, Response2> data) {
                            if (data.response.getSuccessfully()) {
                                UserInfoResult userResult = data.response.fromJsonString(UserInfoResult.class);
                                if (userResult != null) {
                                    // Only "S_OK" counts as success. The user info is then built
                                    // from the wrapped result, or from the account alone if that
                                    // result is missing.
                                    if ("S_OK".equals(userResult.getCode())) {
                                        UserInfoResult.WrapResult wrapResult = userResult.getVar();
                                        UserInfo info = new UserInfo();
                                        if (wrapResult != null) {
                                            info.setUserName(wrapResult.getAddrFirstName());
                                            info.setHeaderUrl("https://images.mailimages.example" + wrapResult.getImageUrl());
                                            info.setEmail(accountInfo.getAccount() + "@mailhost.example");
                                            List<UserInfoResult.MobileResult> mobiles = wrapResult.getMobile();
                                            if (mobiles != null && mobiles.size() > 0) {
                                                // Each entry overwrites the mobile, preferring its
                                                // job number over its family number. For example,
                                                // the entries [job "", family "A"], [job "B"] end
                                                // with "B", because the last non-empty entry wins.
                                                for (UserInfoResult.MobileResult m : mobiles) {
                                                    if (!TextUtils.isEmpty(m.getJobMobile())) {
                                                        info.setMobile(m.getJobMobile());
                                                    } else if (!TextUtils.isEmpty(m.getFamilyMobile())) {
                                                        info.setMobile(m.getFamilyMobile());
                                                    }
                                                }
                                                // Falls back to the account's user number only when
                                                // the list had entries but none gave a number. A
                                                // null or empty list leaves mobile unset.
                                                if (TextUtils.isEmpty(info.getMobile())) {
                                                    info.setMobile(accountInfo.getUserNumber());
                                                }
                                            }
                                        } else {
                                            info.setEmail(accountInfo.getAccount() + "@mailhost.example");
                                        }
                                        info.setLoginTime(loginTime);
                                        // Saved under the key getUserInfo reads, so the profile
                                        // survives restarts.
                                        Preferences.getInstance().putString("key_user_info", toJson(info));
                                        view.showUser(info);
                                        // Recycles and returns here, so the success path skips the
                                        // recycle at the end of the handler and the event is
                                        // recycled once.
                                        data.recycle();
                                        return;
                                    } else {
                                        Logger.info("BasePresenter", "get user info error!>>>errorCode=" + userResult.getCode() + ">>>>msg = " + userResult.getSummary());
                                    }
                                } else {
                                    Logger.info("BasePresenter", ">>>>>>>>>>>>>json parse error<<<<<<<<<<<<<<<<");
                                }
                            } else {
                                BaseResult result = data.response.fromJsonString(BaseResult.class);
                                if (result != null) {
                                    Logger.info("BasePresenter", "get user info error!>>>errorCode=" + result.getCode() + ">>>>msg = " + result.getSummary());
                                } else {
                                    Logger.info("BasePresenter", ">>>>>>>>>>>>>json parse error<<<<<<<<<<<<<<<<");
                                }
                            }
                            data.recycle();
                        }
                    }).build().send();
            disposables.add(new WeakReference<>(disposable));
        }

    }

    /**
     * Tries three cases in order and returns true only if one of them acted. Empty or null text,
     * or text matching none of them, returns false.
     */
    public boolean handleScanResult(String result) {
        boolean handled = false;
        Logger.verbose("BasePresenter", "扫描结果111：" + result);
        if (!TextUtils.isEmpty(result)) {
            // A file link is checked first, so a link that also contains "VCARD" opens as a web
            // page.
            if (result.contains("http://file.carrier.example")) {
                Bundle b = new Bundle();
                b.putString("request_key_url", result);
                view.openWebPage(b);
                handled = true;
            } else if (result.contains("VCARD")) {
                VcardInfo vCard = parseVcard(result);
                Intent intent = new Intent();
                intent.setClass(view.getContext(), CardActicity.class);
                intent.putExtra("vcard", vCard);
                // The account info must be Parcelable, or this cast throws. The view then starts
                // the card activity from the Intent wrapped in the bundle.
                intent.putExtra("request_key_account_info", (Parcelable) view.getAccountInfo());
                Bundle b = new Bundle();
                b.putParcelable("intent_intent", intent);
                view.startRequest(b);
                handled = true;
            } else if (result.contains("ipad/calendar") && NetworkUtils.isMailUrl(result)) {
                // Appends the current session id as a sid parameter. view.getAccountInfo() must
                // not be null at this point.
                String url = result + "?sid=" + view.getAccountInfo().getSid();
                Bundle b = new Bundle();
                b.putString("request_key_url", url);
                view.openWebPage(b);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Splits the text on newlines and gives each line to the first branch whose marker it
     * contains, so a later line overwrites an earlier value of the same field.
     */
    private VcardInfo parseVcard(String content) {
        VcardInfo vcardInfo = new VcardInfo();

        String[] Base = content.split("\n");
        for (int i = 0; i < Base.length; i++) {
            // Checked before every other marker, so any line containing "N:" is read as a name.
            // "FN:" wins within the line, and the value stops at the first ";". For example,
            // "N:Doe;John;;;" gives "Doe" and "FN:John Doe" gives "John Doe".
            if (Base[i].contains("N:")) {
                if (Base[i].contains("FN:")) {
                    if (Base[i].contains(";")) {
                        vcardInfo.setName(Base[i].substring(Base[i].indexOf("FN:") + 3,
                                Base[i].indexOf(";")));
                    } else {
                        vcardInfo.setName(Base[i].substring(Base[i].indexOf("FN:") + 3));
                    }
                } else {
                    if (Base[i].contains(";")) {
                        vcardInfo.setName(Base[i].substring(Base[i].indexOf("N:") + 2,
                                Base[i].indexOf(";")));
                    } else {
                        vcardInfo.setName(Base[i].substring(Base[i].indexOf("N:") + 2));
                    }

                }
            } else if (Base[i].contains("ORG:")) {
                Logger.debug("test", Base[i].substring(Base[i].indexOf("ORG:") + 4));
                vcardInfo.setOrg(Base[i].substring(Base[i].indexOf("ORG:") + 4));
            } else if (Base[i].contains("TITLE:")) {
                Logger.debug("test", Base[i].substring(Base[i].indexOf("TITLE:") + 6));
                vcardInfo.setTitle(Base[i].substring(Base[i].indexOf("TITLE:") + 6));
            } else if (Base[i].contains("EMAIL;")) {
                vcardInfo.setEmail(Base[i].substring(Base[i].indexOf(":") + 1));
            } else if (Base[i].contains("FAX:")) {
                // Comes before the TEL branches, so "TEL;WORK;FAX:123" fills fax with "123" rather
                // than a phone field.
                vcardInfo.setFax(Base[i].substring(Base[i].indexOf("FAX:") + 4));
            } else if (Base[i].contains("TEL;CELL;VOICE:")) {
                vcardInfo.setTelPhone(Base[i].substring(Base[i].indexOf("VOICE:") + 6));
            } else if (Base[i].contains("TEL;WORK;VOICE:")) {
                vcardInfo.setTelWork(Base[i].substring(Base[i].indexOf("VOICE:") + 6));
            } else if (Base[i].contains("TEL;PAGER;VOICE:")) {
                // Pager and home lines both fill the home number, and whichever comes later wins.
                vcardInfo.setTelHome(Base[i].substring(Base[i].indexOf("VOICE:") + 6));
            } else if (Base[i].contains("TEL;HOME;VOICE:")) {
                vcardInfo.setTelHome(Base[i].substring(Base[i].indexOf("VOICE:") + 6));
            } else if (Base[i].contains("ADR;")) {
                // Keeps the text after ":;;". For example, "ADR;WORK:;;Main St;City" gives "Main
                // St;City".
                vcardInfo.setAddress(Base[i].substring(Base[i].indexOf(":;;") + 3));
            } else if (Base[i].contains("URL:")) {
                vcardInfo.setHomepage(Base[i].substring(Base[i].indexOf("URL:") + 4));
                Logger.debug("test", "homepage: " + Base[i].substring(Base[i].indexOf("URL:") + 4));
            }
        }


        return vcardInfo;
    }

    /**
     * Works in two steps: the main model's operation 4 fetches the update response first, and the
     * listener then starts the update manager with that response. The context is held only through
     * a weak reference and read back in the listener.
     */
    public void checkAppUpdate(final Context context, final ezy.boost.update.IUpdatePrompter prompt,
                               final ezy.boost.update.OnDownloadListener listener) {
        Bundle params = new Bundle();
        SendHandle disposable = new RequestBuilder().setCategory(0)
                .setModel("main_mode")
                .setOperation(4)
                .setParams(params)
                .setReference(new WeakReference<>(context))
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> data) {
                        Response2 response = data.response;
                        // UpdateCallback judges the response already fetched, and this presenter's
                        // parse() turns the agent's info into an UpdateInfo.
                        UpdateManager.create((Context) data.getReference().get())
                                .setUrl("http://app.carrier.example/WebService/mobile/appIsUpdate.do")
                                .setNotifyId(999)
                                .setChecker(new UpdateCallback(response))
                                .setParser(MainPresenter2.this)
                                .setPrompter(prompt)
                                .setOnDownloadListener(listener)
                                .check();
                        data.recycle();
                    }
                }).build().send();
        disposables.add(new WeakReference<>(disposable));
    }

    /**
     * Returns null when the text does not deserialize.
     */
    @Override
    public UpdateInfo parse(String result) throws Exception {
        Logger.verbose("BasePresenter", ">>>>>begin parse update info");
        CheckAppUpdateResult checkResule = fromJson(result, CheckAppUpdateResult.class);
        UpdateInfo updateInfo = null;
        if (checkResule != null) {
            updateInfo = new UpdateInfo();
            // An fp of 0 means a forced update, which is auto-installed and cannot be ignored. Any
            // other value gives an ignorable, manual update.
            updateInfo.isForce = checkResule.getFp() == 0;

            updateInfo.isIgnorable = true;
            if (updateInfo.isForce) {
                updateInfo.isAutoInstall = true;
                updateInfo.isIgnorable = false;
            }

            updateInfo.versionCode = checkResule.getVersionCode();
            updateInfo.versionName = "v" + checkResule.getLv();
            // hasUpdate is set only when the server sent a download URL, so a result with no URL
            // reports no update.
            if (!TextUtils.isEmpty(checkResule.getUrl())) {
                updateInfo.hasUpdate = true;
            }

            updateInfo.updateContent = checkResule.getFixLog();
            updateInfo.size = DimenUtils.formatFileSize(checkResule.getFileSize());

            updateInfo.url = checkResule.getUrl();
            // md5 is a digest of the download URL, while fileMd5 is the file checksum sent by the
            // server.
            updateInfo.md5 = CryptoUtils.md5(updateInfo.url);
            updateInfo.fileMd5 = checkResule.getFileMD5();

            // Saves the parsed update info as JSON so it can be read back later without another
            // request.
            Preferences.getInstance().putString("key_update_info", new Gson().toJson(updateInfo));
        }
        return updateInfo;
    }

    /**
     * Blocks the calling thread until the SSO callback arrives or 10 s pass. Login type 0
     * authenticates with user number and password, type 3 with the SIM id, and any other type
     * returns "" at once.
     */
    public String getAccessToken() {
        AuthnHelper helper = new AuthnHelper(MailLauncherApplication.Companion.getGlobalContext());
        int loginType = view.getAccountInfo().getLoginType();

        // Single-element arrays let the anonymous listener write back the token and the done flag.
        final String[] token = new String[]{""};
        final Object lock = new Object();
        // The done flag covers a callback that fires before wait() is reached, which would
        // otherwise waste the full 10 s.
        final boolean[] done = new boolean[]{false};
        TokenListener listener = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                synchronized (lock) {
                    token[0] = jsonObject.optString("token", "");
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        };

        // The SSO callback is asynchronous; wait up to 10 s for it to deliver the token.
        if (loginType == 0) {
            helper.getAccessTokenByCondition("YOUR_APP_ID",
                    "YOUR_APP_KEY", 2,
                    view.getAccountInfo().getUserNumber(),
                    view.getAccountInfo().getPassword(),
                    listener);

            synchronized (lock) {
                try {
                    if (!done[0]) {
                        lock.wait(10 * 1000);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        } else {
            if (loginType == 3) {
                String simId = view.getAccountInfo().getSimId();
                if (!TextUtils.isEmpty(simId)) {
                    try {
                        // A non-numeric SIM id makes Integer.valueOf throw. The catch swallows it
                        // and the method returns "".
                        helper.getAccessTokenBySimId("YOUR_APP_ID", "YOUR_APP_KEY", Integer.valueOf(simId), listener);

                        synchronized (lock) {
                            if (!done[0]) {
                                lock.wait(10 * 1000);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Still "" after a timeout, an interrupt or no callback. Otherwise it holds the callback's
        // "token" value, which defaults to "".
        return token[0];
    }

    /**
     * Adapts a response fetched earlier to the update library's checker. The result string the
     * library passes in is not read.
     */
    private static class UpdateCallback implements ezy.boost.update.IUpdateChecker {
        private Response2 response;

        public UpdateCallback(Response2 response) {
            this.response = response;
        }

        /**
         * A new version is reported only for a successful response whose parsed return code is 0.
         * Every other case reports update error 2001.
         */
        @Override
        public void check(ezy.boost.update.ICheckAgent checker, String result) {
            boolean hasNewVersion = false;
            if (response != null && response.getSuccessfully()) {
                CheckAppUpdateResult checkResule = response.fromJsonString(CheckAppUpdateResult.class);
                if (checkResule != null && checkResule.getReturnCode() == 0) {
                    hasNewVersion = true;
                }
            }
            if (hasNewVersion) {
                // The response's string form becomes the text that the library hands to parse().
                checker.setInfo(response.toString());
            } else {
                checker.setError(new UpdateError(2001));
            }
        }

    }

}
