/*
 * Reads the user's profile for a HomeView from the JSON stored under "key_user_info". getUserInfo
 * returns null when nothing is stored and otherwise parses the JSON into a UserInfo with fromJson.
 * subscribe does nothing, and unsubscribe only hands the presenter to the ref watcher.
 */
package mail139.launcher.presenter;

import android.text.TextUtils;

import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.HomeView;

public class UserInfoPresenter extends BasePresenter {
    private HomeView view;

    public UserInfoPresenter(HomeView view) {
        this.view = view;
    }

    public UserInfo getUserInfo() {
        String json = Preferences.getInstance().getString("key_user_info");
        return TextUtils.isEmpty(json) ? null : fromJson(json, UserInfo.class);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }
}
