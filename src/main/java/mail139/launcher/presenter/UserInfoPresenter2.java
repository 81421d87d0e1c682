/*
 * Runs the profile screen's presenter: it uploads a new avatar, changes the nickname and phone,
 * saves the profile locally and checks phone input. Each update is sent as a RequestBuilder
 * request through the shared EventSender. Its handle is kept in a weak-reference set that
 * unsubscribe cancels, and the listener reports the outcome to the UserProfileView.
 */
package mail139.launcher.presenter;

import android.net.Uri;
import android.os.Bundle;

import event.base.Event;
import event.base.EventFactoryProvider;
import event.base.EventListener;
import event.base.EventSender;
import event.base.RequestBuilder;
import event.base.SendHandle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.result.BaseResult;
import mail139.launcher.net.result.UpdateUserInfoResult;
import mail139.launcher.net.result.UserInfoHeaderResult;
import mail139.launcher.utils.InputValidator;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.UserProfileView;

public class UserInfoPresenter2 extends BasePresenter {
    UserProfileView view;
    /**
     * Holds weak references, so finished handles can be collected. unsubscribe cancels only those
     * still alive and then clears the set.
     */
    private HashSet<Reference<SendHandle>> disposables;

    public UserInfoPresenter2(UserProfileView view) {
        this.view = view;
        disposables = new HashSet<>();
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        for (Reference<SendHandle> r : disposables) {
            SendHandle disposable = r.get();
            if (disposable != null) {
                disposable.cancel();
            }
        }
        disposables.clear();

        MailLauncherApplication.Companion.getRefWatcher().watch(UserInfoPresenter2.this);
    }

    /**
     * Sends the image URI with the session id and cookies as the main model's operation 2. On
     * "S_OK", the view gets the avatar URL built from the returned path together with the local
     * URI.
     */
    public void uploadHeader(final AccountInfo accountInfo, final Uri uri) {
        Bundle params = new Bundle();
        params.putParcelable("key_user_header_uri", uri);
        params.putString("key_sid", accountInfo.getSid());
        params.putString("key_cookies", accountInfo.getCookies());

        SendHandle disposable = new RequestBuilder().setCategory(0)
                .setModel("main_mode")
                .setOperation(2)
                .setParams(params)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> data) {
                        if (data.response.getSuccessfully()) {
                            UserInfoHeaderResult headerResult = data.response.fromJsonString(UserInfoHeaderResult.class);
                            if (headerResult != null) {
                                // A parsed result with another code shows its own message and
                                // returns, so it never reaches the generic fallback below.
                                if ("S_OK".equals(headerResult.getCode())) {
                                    String h = "https://images.mailimages.example" + headerResult.getMsg();
                                    view.setAvatar(h, uri);
                                } else {
                                    view.showPromptDialog(view.getContext().getString(R.string.tip_title_update_header_failed), headerResult.getMsg());
                                }
                                data.recycle();
                                return;
                            }
                        }
                        // Reached when the request failed or the success body did not parse. It
                        // shows the summary from the body, or a generic server-error text if even
                        // that does not parse.
                        BaseResult basePojo = data.response.fromJsonString(BaseResult.class);
                        if (basePojo != null) {
                            view.showPromptDialog(view.getContext().getString(R.string.tip_title_update_header_failed), basePojo.getSummary());
                        } else {
                            view.showPromptDialog(view.getContext().getString(R.string.tip_title_update_header_failed), view.getContext().getString(R.string.sever_error));
                        }
                        data.recycle();
                    }
                }).build().send();
        disposables.add(new WeakReference<>(disposable));
    }

    /**
     * Writes under the key that MainPresenter2.getUserInfo reads, so edits show up on the main
     * screen.
     */
    public void saveUserInfo(UserInfo userInfo) {
        Preferences.getInstance().putString("key_user_info", toJson(userInfo));
    }

    /**
     * Sends the new nickname and phone as the main model's operation 3. The user object is
     * changed, saved and shown only after the server confirms.
     */
    public void updateUserInfo(final AccountInfo accountInfo, final UserInfo user, final String newNickname, final String newPhone) {
        Bundle params = new Bundle();
        params.putString("key_sid", accountInfo.getSid());
        params.putString("key_cookies", accountInfo.getCookies());
        params.putString("key_user_name", newNickname);
        params.putString("key_user_phone", newPhone);

        SendHandle disposable = new RequestBuilder().setCategory(0)
                .setModel("main_mode")
                .setOperation(3)
                .setParams(params)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> data) {
                        if (data.response.getSuccessfully()) {
                            // This reply is read as an XML list, and only its first element's
                            // result code decides the outcome.
                            List<UpdateUserInfoResult.ModUserInfoResp> objects = data.response.parseXmlList(UpdateUserInfoResult.ModUserInfoResp.class);
                            if (objects != null && objects.size() > 0) {
                                UpdateUserInfoResult.ModUserInfoResp modUserInfoResp = objects.get(0);
                                // Result code "0" means success. The passed-in user object is
                                // updated in place before it is saved.
                                if ("0".equals(modUserInfoResp.getResultCode())) {
                                    user.setUserName(newNickname);
                                    user.setMobile(newPhone);
                                    saveUserInfo(user);
                                    view.showUserInfo(user);
                                } else {
                                    view.showUpdateError(modUserInfoResp.getResultCode(), modUserInfoResp.getResultMsg());
                                }
                                data.recycle();
                                return;
                            }
                        }
                        BaseResult baseResult = data.response.fromJsonString(BaseResult.class);
                        if (baseResult != null) {
                            view.showUpdateError(baseResult.getCode(), baseResult.getSummary());
                        } else {
                            // Used when neither the XML nor the JSON fallback parses. The view
                            // gets a fixed error code with the generic server-error text.
                            view.showUpdateError("102500", view.getContext().getString(R.string.sever_error));
                        }
                        data.recycle();
                    }
                }).build().send();
        disposables.add(new WeakReference<>(disposable));
    }

    /**
     * Accepts only what InputValidator treats as a valid mobile number.
     */
    public boolean isValidInput(String input) {
        return InputValidator.isValidMobileNumber(input);
    }
}
