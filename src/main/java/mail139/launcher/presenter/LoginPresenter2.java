/*
 * Serves an AccountView with two login checks. loadSavedAccount asks "login_model" (operation 3)
 * for a stored account and shows it. isLocalLoginValid compares stored login data against a stored
 * MD5 digest. The constructor binds the view to this presenter, subscribe does nothing, and
 * unsubscribe only hands the presenter to the application's ref watcher.
 */
package mail139.launcher.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.evledex.crypto.CryptoUtils;
import event.base.Event;
import event.base.EventFactoryProvider;
import event.base.EventListener;
import event.base.EventSender;
import event.base.RequestBuilder;

import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.AccountView;

public class LoginPresenter2 extends BasePresenter {
    private AccountView view;

    public LoginPresenter2(AccountView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }

    /**
     * Sends no params. A failed request and a body that does not parse to an AccountInfo both lead
     * to refreshAccount instead of showAccount.
     */
    public void loadSavedAccount() {
        new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(3)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if (event.response.getSuccessfully()) {
                            AccountInfo account = event.response.fromJsonString(AccountInfo.class);
                            if (account != null) {
                                view.showAccount(account);
                            } else {
                                view.refreshAccount();
                            }
                        } else {
                            view.refreshAccount();
                        }
                    }
                })
                .build()
                .send();
    }

    /**
     * True only when the stored account string is non-empty and its MD5 digest equals the stored
     * verify value. Changing either preference without the other makes the check fail.
     */
    public boolean isLocalLoginValid() {
        String accountInfo = Preferences.getInstance().getString("key_login_account_info");
        String md5Verify = Preferences.getInstance().getString("key_md5_verify");
        String verifyData = CryptoUtils.md5(accountInfo);
        return !TextUtils.isEmpty(accountInfo) && verifyData.equals(md5Verify);
    }
}
