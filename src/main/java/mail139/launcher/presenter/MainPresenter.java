/*
 * Loads the main screen's ad with a "main_mode" request each time the presenter is subscribed and
 * passes the ad or a server message to an AdView. It also checks whether a saved login record
 * exists and matches its stored MD5 digest. Request handles are held weakly so unsubscribe can
 * cancel any that are still running.
 */
package mail139.launcher.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import event.base.Event;
import event.base.EventFactoryProvider;
import event.base.EventListener;
import event.base.EventSender;
import event.base.RequestBuilder;
import event.base.SendHandle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AdInfo;
import mail139.launcher.net.banner.BannerParser;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.result.BaseResult;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.AdView;

import cn.evledex.crypto.CryptoUtils;

public class MainPresenter extends BasePresenter {

    private AdView view;
    /**
     * Weakly held handles: a collected entry yields null and is skipped on cancel. The set is
     * cleared only in unsubscribe.
     */
    private final HashSet<Reference<SendHandle>> requests;

    public MainPresenter(AdView view) {
        this.view = view;
        this.requests = new HashSet<>();
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // Each subscribe starts a fresh ad request and adds another handle to the set.
        loadAd();
    }

    @Override
    public void unsubscribe() {
        for (Reference<SendHandle> reference : requests) {
            SendHandle handle = reference.get();
            if (handle != null) {
                handle.cancel();
            }
        }
        requests.clear();
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }

    public void loadAd() {
        SendHandle handle = new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("main_mode")
                .setOperation(0)
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {

                        // BannerParser wraps the response. On success it is parsed as AdInfo;
                        // otherwise, or if that parse is null, the parser's text is read as a
                        // BaseResult and only its summary is shown. If both parses fail, the view
                        // gets nothing.
                        BannerParser parser = new BannerParser(event.response);
                        if(parser.getSuccessfully()) {
                            AdInfo adInfo = parser.fromJsonString(AdInfo.class);
                            if (adInfo != null) {
                                view.showAd(adInfo);
                            } else {
                                BaseResult retResult = fromJson(parser.toString(), BaseResult.class);
                                if (retResult != null) {
                                    view.showMessage(retResult.getSummary());
                                }
                            }
                        }else{
                            BaseResult retResult = fromJson(parser.toString(), BaseResult.class);
                            if (retResult != null) {
                                view.showMessage(retResult.getSummary());
                            }
                        }

                        event.recycle();
                    }
                })
                .build()
                .send();
        requests.add(new WeakReference<>(handle));
    }

    /**
     * True only when a stored account string exists and its MD5 equals the digest stored under
     * "key_md5_verify". A record whose digest does not match counts as no saved login.
     */
    public boolean hasSavedLogin() {
        String account = Preferences.getInstance().getString("key_login_account_info");
        String md5 = Preferences.getInstance().getString("key_md5_verify");
        String md5Verify = CryptoUtils.md5(account);

        return !TextUtils.isEmpty(account) && md5Verify.equals(md5);
    }
}
