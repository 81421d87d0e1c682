/*
 * Drives SMS-code login for a SwitchAccountView. sendSmsCode asks the SDK's AuthnHelper to send a
 * code, and loginByUmc exchanges the phone number and code for a passid and token. A token then
 * starts a chain of four "login_model" requests, each sent from the previous one's success
 * callback: requestAccountLogin, fetchUmcLoginInfo, requestDispatchUrl, then submitLogin, which
 * ends in showLoggedIn. A failure at any step reports to the view and stops the chain. Each
 * request handle is held weakly in requests so unsubscribe can cancel it.
 */
package mail139.launcher.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.TokenListener;

import cn.evledex.crypto.CryptoUtils;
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
import java.util.Set;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.UmcLoginInfo;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.result.AccountLoginResult;
import mail139.launcher.net.result.BaseResult;
import mail139.launcher.net.result.DispatcherUrlResult;
import mail139.launcher.utils.InputValidator;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.ReflectUtils;
import mail139.launcher.view.SwitchAccountView;

import org.json.JSONObject;

public class UmcLoginPresenter extends BasePresenter {
    private SwitchAccountView view;
    /**
     * Weak references to the handles sent by the login chain; entries stay until unsubscribe
     * clears them.
     */
    private Set<Reference<SendHandle>> requests;

    public UmcLoginPresenter(SwitchAccountView view) {
        this.view = view;
        requests = new HashSet<>();
        this.view.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Handles already collected are skipped; the set is emptied afterwards so no reference
        // outlives this call.
        for (Reference<SendHandle> ref : requests) {
            SendHandle handle = ref.get();
            if (handle != null) {
                handle.cancel();
            }
        }
        requests.clear();
        // Assumes the view's context is a FragmentActivity, otherwise this cast throws. Looks up
        // the fragment tagged "errorDialog" and adds its removal to a new transaction.
        FragmentActivity activity = (FragmentActivity) view.getContext();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("errorDialog");
        if (fragment != null) {
            ft.remove(fragment);
        }
        try {
            // Invokes the method named "a" with one null argument on the SDK class through
            // ReflectUtils; any exception is swallowed, and printed only when Logger.DEBUG is set.
            ReflectUtils.wrap(com.cmcc.sso.sdk.util.a.class).invoke("a", (Object) null);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }

    /**
     * When checkPhoneInput fails it has already shown the error, so nothing is sent. Either of the
     * two result codes 102000 and 103000 counts as sent.
     */
    public void sendSmsCode(final String account) {
        boolean valid = checkPhoneInput(account);
        if (valid) {


            // The helper is built on the application's global context, not the view's.
            AuthnHelper authnHelper = new AuthnHelper(MailLauncherApplication.Companion.getGlobalContext());
            authnHelper.getSmsCode("YOUR_APP_ID",
                    "YOUR_APP_KEY",
                    account,
                    "3",
                    new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject jsonObject) {
                            // A missing resultCode matches neither accepted code, so it is
                            // reported through showSmsCodeError.
                            String resultCode = jsonObject.optString("resultCode", "");
                            String resultString = jsonObject.optString("resultString");
                            if ("102000".equals(resultCode) || "103000".equals(resultCode)) {
                                view.onSmsCodeSent(resultCode, resultString);
                            } else {
                                view.showSmsCodeError(resultCode, resultString);
                            }
                        }
                    });
        }
    }

    /**
     * checkLoginInput shows its own error and blocks the request when the number or code is empty
     * or the number is not a valid mobile number. The operation argument is not given to the SDK;
     * it is carried through the whole chain to submitLogin.
     */
    public void loginByUmc(final String account, final String smsCode, final int operation) {
        boolean valid = checkLoginInput(account, smsCode);
        if (valid) {
            AuthnHelper authnHelper = new AuthnHelper(MailLauncherApplication.Companion.getGlobalContext());
            authnHelper.getAccessTokenByCondition("YOUR_APP_ID",
                    "YOUR_APP_KEY",
                    3,
                    account,
                    smsCode,
                    new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject jo) {
                            // The result carries passid and token, so only the result code is logged
                            Logger.debug("BasePresenter", "umc login result = " + jo.optString("resultCode"));
                            String resultCode = jo.optString("resultCode");
                            // Any code other than the two accepted ones ends the flow with
                            // showSmsLoginError. On success, the number is passed as both account
                            // and simid, and the token is carried forward for fetchUmcLoginInfo.
                            if (!"102000".equals(resultCode) && !"103000".equals(resultCode)) {
                                String resultString = jo.optString("resultString", "");
                                view.showSmsLoginError(resultCode, resultString);
                            } else {
                                String passId = jo.optString("passid", "");
                                String token = jo.optString("token", "");
                                requestAccountLogin(account, account, passId, token, operation);
                            }
                        }
                    });
        }
    }

    /**
     * First server step, operation 11: sends passid and token and expects an AccountLoginResult
     * whose code is "S_OK".
     */
    private void requestAccountLogin(final String account, final String simid, String passId, final String token, final int operation) {
        Bundle params = new Bundle();
        params.putString("key_passid", passId);
        params.putString("key_token", token);
        WeakReference<SendHandle> ref = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(11)
                .setParams(params)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if (event.response.getSuccessfully()) {
                            AccountLoginResult accountLoginResult = event.response.fromJsonString(AccountLoginResult.class);
                            // A null parse result or a code other than "S_OK" stops the chain
                            // here. The view gets the result's own code and summary, or code
                            // 102500 with the server-error string when nothing parsed.
                            if (accountLoginResult != null && "S_OK".equals(accountLoginResult.getCode())) {
                                fetchUmcLoginInfo(account, token, accountLoginResult, operation);
                            } else {
                                if (accountLoginResult != null) {
                                    view.showSmsLoginError(accountLoginResult.getCode(), accountLoginResult.getSummary());
                                } else {
                                    view.showSmsLoginError("102500", view.getContext().getString(R.string.sever_error));
                                }
                            }
                        } else {
                            // A failed request is reported from the BaseResult parsed out of the
                            // error body.
                            BaseResult baseResult = event.response.fromJsonString(BaseResult.class);
                            view.showSmsLoginError(baseResult.getCode(), baseResult.getSummary());
                        }
                        // Recycled after everything the next step needs has been read from the
                        // response.
                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(ref);
    }

    /**
     * Second step, operation 5: sends the session id from the login result and the cookie string
     * built from it. The response is parsed as an XML list, and only its first entry is used.
     */
    private void fetchUmcLoginInfo(final String account, final String token, final AccountLoginResult accountLoginResult, final int operation) {
        Bundle params = new Bundle();
        params.putString("key_sid", accountLoginResult.getVar().getSid());
        params.putString("key_cookies", buildCookies(accountLoginResult));
        WeakReference<SendHandle> ref = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(5)
                .setParams(params)
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if (event.response.getSuccessfully()) {
                            List<UmcLoginInfo.Response> rspList = event.response.parseXmlList(UmcLoginInfo.Response.class);
                            // An empty or unparseable list falls back to reading the body as a
                            // BaseResult for the error, with code 102500 and the server-error
                            // string if even that is null.
                            if (rspList != null && rspList.size() > 0) {
                                UmcLoginInfo.Response rsp = rspList.get(0);
                                // The SMS token is copied onto the entry because submitLogin sends
                                // this entry as the auth login info.
                                rsp.setToken(token);
                                requestDispatchUrl(account, accountLoginResult, operation, rsp);
                            } else {
                                BaseResult baseResult = event.response.fromJsonString(BaseResult.class);
                                if (baseResult != null) {
                                    view.showSmsLoginError(baseResult.getCode(), baseResult.getSummary());
                                } else {
                                    view.showSmsLoginError("102500", view.getContext().getString(R.string.sever_error));
                                }
                            }
                        } else {
                            BaseResult baseResult = event.response.fromJsonString(BaseResult.class);
                            view.showSmsLoginError(baseResult.getCode(), baseResult.getSummary());
                        }
                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(ref);
    }

    /**
     * Builds a semicolon-separated cookie string from the login result. loginCookies takes val2 of
     * the last config whose id equals "44" ignoring case, and stays empty if none matches. A
     * 13-character user number loses its first two characters, so "ab12345678901" becomes
     * "12345678901". uinSuffix is the last four characters of uin, so "abcd5678" gives "5678", and
     * it is appended to several cookie names. Assumes configs, the user number and uin are
     * non-null and that uin has at least four characters.
     */
    private String buildCookies(AccountLoginResult accountLoginResult) {
        AccountLoginResult.WrapResult result = accountLoginResult.getVar();
        List<AccountLoginResult.WrapConfig> configs = result.getConfigs();
        String loginCookies = "";
        for (AccountLoginResult.WrapConfig config : configs) {
            loginCookies = "44".equalsIgnoreCase(config.getId()) ? config.getVal2() : loginCookies;
        }
        String loginUserNumber = result.getUserNumber();
        if (loginUserNumber.length() == 13) {
            loginUserNumber = loginUserNumber.substring(2);
        }
        String uin = result.getUin();
        String uinSuffix = uin.substring(uin.length() - 4);
        StringBuffer cookies = new StringBuffer()
                .append("RMKEY=").append(result.getRmkey()).append(";")
                .append("UserData=").append(";")
                .append("cookiepartid").append("=").append(result.getPartid()).append(";")
                .append("cookiepartid").append(uinSuffix).append("=").append(result.getPartid()).append(";")
                .append("Os_SSO_" + result.getSid()).append("=").append(CryptoUtils.md5(result.getSid() + "YOUR_COOKIE_SALT")).append(";")
                .append("Os_SSo_Sid").append("=").append(result.getSid()).append(";")
                .append("uin").append("=").append(uin).append(";")
                .append("html5SkinPath").append(uinSuffix).append("=").append(loginCookies).append(";")
                .append("login_UserNumber").append("=").append(loginUserNumber).append(";")
                .append("provCode").append(uinSuffix).append("=").append(result.getProv()).append(";");
        return cookies.toString();
    }

    /**
     * Third step, operation 4: sends the same sid and a freshly rebuilt cookie string. It expects
     * a DispatcherUrlResult with code "S_OK" whose login URL is passed to submitLogin.
     */
    private void requestDispatchUrl(final String account, final AccountLoginResult accountLoginResult, final int operation, final UmcLoginInfo.Response rsp) {
        Bundle params = new Bundle();
        params.putString("key_sid", accountLoginResult.getVar().getSid());
        params.putString("key_cookies", buildCookies(accountLoginResult));
        WeakReference<SendHandle> ref = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(4)
                .setParams(params)
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if (event.response.getSuccessfully()) {
                            DispatcherUrlResult result = event.response.fromJsonString(DispatcherUrlResult.class);
                            // The failure handling matches requestAccountLogin: the result's own
                            // code and summary, or 102500 when nothing parsed.
                            if (result != null && "S_OK".equals(result.getCode())) {
                                String loginUrl = result.getVar().getLoginUrl();
                                submitLogin(account, accountLoginResult, rsp, loginUrl, operation);
                            } else {
                                if (result != null) {
                                    view.showSmsLoginError(result.getCode(), result.getSummary());
                                } else {
                                    view.showSmsLoginError("102500", view.getContext().getString(R.string.sever_error));
                                }
                            }
                        } else {
                            BaseResult baseResult = event.response.fromJsonString(BaseResult.class);
                            view.showSmsLoginError(baseResult.getCode(), baseResult.getSummary());
                        }
                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(ref);
    }

    /**
     * Final step, operation 6. It bundles the login type from loginByUmc's operation, the phone
     * number, the serialized login result, the auth entry carrying the token, and the dispatch
     * URL. The success body is parsed as AccountInfo and passed straight to showLoggedIn. Any
     * failure shows the generic login-failure string with an empty detail.
     */
    private void submitLogin(String phone, AccountLoginResult accountLoginResult, UmcLoginInfo.Response rsp, String loginUrl, int operation) {
        Bundle params = new Bundle();
        params.putInt("key_login_type", operation);
        params.putString("key_account", phone);
        params.putSerializable("key_account_login_info", accountLoginResult);
        params.putSerializable("key_umc_auth_login_info", rsp);
        params.putString("key_dispatch_url", loginUrl);
        WeakReference<SendHandle> ref = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(6)
                .setParams(params)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if (event.response.getSuccessfully()) {
                            AccountInfo accountInfo = event.response.fromJsonString(AccountInfo.class);
                            view.showLoggedIn(accountInfo);
                        } else {
                            view.showLoginError(view.getContext().getString(R.string.login_fail), "");
                        }
                    }
                })
                .build()
                .send());
        requests.add(ref);
    }

    /**
     * Checks, in order, for an empty number, an empty code, then the mobile-number format. The
     * first failure is shown through showLoginError and returns false; the result is true only
     * when all three checks pass.
     */
    private boolean checkLoginInput(String account, String verifyCode) {
        boolean result = false;
        if (TextUtils.isEmpty(account)) {
            view.showLoginError(view.getContext().getString(R.string.login_fail), view.getContext().getString(R.string.prompt_input_phone));
        } else {
            if (TextUtils.isEmpty(verifyCode)) {
                view.showLoginError(view.getContext().getString(R.string.login_fail), view.getContext().getString(R.string.prompt_input_verify_code));
            } else {
                if (!InputValidator.isValidMobileNumber(account)) {
                    view.showLoginError(view.getContext().getString(R.string.login_fail), view.getContext().getString(R.string.prompt_input_correct_phone));
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same checks without the code, but failures go to showSmsLoginError with code 102222 instead
     * of showLoginError.
     */
    private boolean checkPhoneInput(String account) {
        boolean result = false;
        if (TextUtils.isEmpty(account)) {
            view.showSmsLoginError("102222", view.getContext().getString(R.string.prompt_input_phone));
        } else {
            if (!InputValidator.isValidMobileNumber(account)) {
                view.showSmsLoginError("102222", view.getContext().getString(R.string.prompt_input_correct_phone));
            } else {
                result = true;
            }
        }
        return result;
    }
}
