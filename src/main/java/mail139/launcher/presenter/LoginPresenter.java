/*
 * Drives the login screen: it checks typed credentials, then runs a chain of asynchronous
 * "login_model" requests through the event sender, each started from the previous one's listener.
 * A password login goes through operations 2, 5, 4 and 6, and a SIM login first gets a UMC token
 * through AuthnHelper and then goes through 11, 5, 4 and 6. Each step passes on the account,
 * password, parsed login result and login type, and a failed step ends the chain with
 * view.showLoginFailure. Picture verification runs on its own through operations 7 and 12. Most
 * request handles are kept weakly in one set so unsubscribe can cancel whatever is still running.
 */
package mail139.launcher.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.cmcc.sso.sdk.auth.TokenListener;

import event.base.Event;
import event.base.EventFactoryProvider;
import event.base.EventListener;
import event.base.EventSender;
import event.base.RequestBuilder;
import event.base.SendHandle;

import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.SimpleAccountInfo;
import mail139.launcher.bean.UmcLoginInfo;
import mail139.launcher.bean.VerifyCodeInfo;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.result.AccountLoginResult;
import mail139.launcher.net.result.BaseResult;
import mail139.launcher.net.result.CheckVerifyPicResult;
import mail139.launcher.net.result.DispatcherUrlResult;
import mail139.launcher.utils.InputValidator;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.ReflectUtils;
import mail139.launcher.view.LoginView;

import org.json.JSONObject;

import cn.evledex.crypto.CryptoUtils;

public class LoginPresenter extends BasePresenter {

    /**
     * Every result, prompt and failure goes back through this view. Its context also supplies the
     * strings and, in unsubscribe, the fragment manager, so that context must be a
     * FragmentActivity or the cast there throws ClassCastException.
     */
    private LoginView view;
    /**
     * Handles are held through weak references, so this set alone does not keep a handle alive. A
     * collected entry yields null and is skipped on cancel. Entries are only dropped in
     * unsubscribe, never when a request finishes.
     */
    private Set<Reference<SendHandle>> requests;

    /**
     * Registers itself with the view so the view can call back into this presenter.
     */
    public LoginPresenter(LoginView view) {
        this.view = view;
        this.requests = new HashSet<>();
        this.view.setPresenter(this);
    }

    /**
     * Starts nothing here; the saved account is only shown after loadSavedAccount is called
     * explicitly.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Cancels every handle that is still reachable, so no listener below calls into the view
        // after teardown.
        for (Reference<SendHandle> reference : requests) {
            SendHandle handle = reference.get();
            if (handle != null) {
                handle.cancel();
            }
        }
        // Emptied so that a second unsubscribe finds nothing left to cancel.
        requests.clear();

        FragmentManager fm = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Looks up the dialog fragment tagged "errorDialog" and stages its removal in the
        // transaction.
        Fragment f = fm.findFragmentByTag("errorDialog");
        if (f != null) {
            ft.remove(f);
        }

        // Reflective call into the SSO SDK. Any exception is swallowed and printed only when
        // Logger.DEBUG is set, so teardown always reaches the ref-watcher line.
        try {
            ReflectUtils.wrap(com.cmcc.sso.sdk.util.a.class).invoke("a", (Object) null);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }

        // Hands the presenter to the application's ref watcher as the last step, after its
        // requests are cancelled.
        MailLauncherApplication.Companion.getRefWatcher().watch(this);
    }

    /**
     * Sends operation 0 with the pair under "key_save_account" and "key_save_password". It has no
     * listener and its handle is not added to requests, so nothing reports back and unsubscribe
     * cannot cancel it.
     */
    public void saveAccount(String account, String password) {
        Bundle extra = new Bundle();
        extra.putString("key_save_account", account);
        extra.putString("key_save_password", password);

        new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(0)
                .setParams(extra)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .build()
                .send();
    }

    /**
     * Operation 1 carries no params. Its handle is tracked so unsubscribe can cancel it.
     */
    public void loadSavedAccount() {
        WeakReference<SendHandle> reference = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(1)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        // The view is updated only when the response succeeded and parsed to a
                        // non-null SimpleAccountInfo; any other outcome is silent.
                        if(event.response.getSuccessfully()) {
                            SimpleAccountInfo simpleAccountInfo = event.response
                                    .fromJsonString(SimpleAccountInfo.class);
                            if (simpleAccountInfo != null) {
                                view.showSimpleAccount(simpleAccountInfo);
                            }
                        }
                    }
                })
                .build()
                .send());
        requests.add(reference);
    }

    /**
     * Checks run in a fixed order and stop at the first one that fails: empty account, empty
     * password, account format, then password rules. Each failing check shows its own dialog.
     * Because of the && short-circuit, checkPassword never runs for an account that fails
     * validateAccount, so at most one dialog appears.
     */
    public boolean validateLoginInput(String account, String password) {
        boolean validate = false;

        if (TextUtils.isEmpty(account)) {
            view.showPromptDialog(view.getContext().getString(R.string.login_fail), view.getContext().getString(R.string.prompt_input_account));
        } else if (TextUtils.isEmpty(password)) {
            view.showPromptDialog(view.getContext().getString(R.string.login_fail), view.getContext().getString(R.string.prompt_input_password));
        } else if (validateAccount(account) && checkPassword(account, password)) {
            validate = true;
        }

        return validate;

    }

    /**
     * Maps the code from checkAccountFormat to a prompt. Any non-zero code returns false. Codes 1
     * (length) and 3 (characters) each show a message; code 2 shows nothing.
     */
    private boolean validateAccount(String account) {
        boolean validate = true;

        int retCode = checkAccountFormat(account);
        if (retCode != 0) {
            switch (retCode) {
                case 1:
                    view.showPromptDialog(view.getContext().getString(R.string.login_fail)
                            , view.getContext().getString(R.string.prompt_login_validate_error_1));
                    break;
                case 2:
                    break;
                case 3:
                    view.showPromptDialog(view.getContext().getString(R.string.login_fail)
                            , view.getContext().getString(R.string.prompt_login_validate_error_3));
                    break;
            }
            validate = false;
        }
        return validate;
    }

    /**
     * Returns true only when the password has none of the listed special characters and
     * InputValidator rates it level 0. Otherwise it shows one message from the pwd_error_msg
     * array: index 2 for a special character, or level minus one for a rated problem.
     */
    private boolean checkPassword(String account, String password) {
        boolean validate = false;
        String[] msgs = view.getContext().getResources().getStringArray(R.array.pwd_error_msg);

        if (containsSpecialChar(password)) {
            view.showPromptDialog(view.getContext().getString(R.string.login_fail), msgs[2]);
        } else {
            password.replace("$", "\\$");
            password.replace("^", "\\^");
            // The level is shifted down by one so it can index msgs directly. Level 0 gives -1,
            // which means valid; level 3 would give msgs[2].
            int code = InputValidator.checkPasswordLevel(password, account) - 1;
            if (code == -1) {
                validate = true;
            } else {
                // A level past the end of the message array falls back to the generic "input
                // password" prompt instead of crashing.
                try {
                    view.showPromptDialog(view.getContext().getString(R.string.login_fail), msgs[code]);
                } catch (IndexOutOfBoundsException e) {
                    view.showPromptDialog(view.getContext().getString(R.string.login_fail), view.getContext().getString(R.string.prompt_input_password));
                }
            }
        }

        return validate;
    }

    /**
     * Returns true as soon as any of the listed characters appears anywhere in the password. A
     * null or empty password returns false.
     */
    private boolean containsSpecialChar(String password) {
        if (!TextUtils.isEmpty(password)) {
            String specialChars[] = new String[]{"\\", "(", ")", "*", "+", ".", "[", "]", "?", "{", "}", "|"};
            for (String s : specialChars) {
                if (password.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 for a valid account, 1 when the length is outside 4 to 20, and 3 when the
     * characters fail the pattern. For example, "ab" gives 1, "a b c d" gives 3 and "alice.w"
     * gives 0.
     */
    private int checkAccountFormat(String account) {
        int result = 0;
        if (account.length() < 4 || account.length() > 20) {
            result = 1;
        } else {
            // matches() tests the whole string. The first character must be a word character or
            // hyphen, and after that dots are also allowed, so ".abc" gives 3 while "a.b-c" gives
            // 0.
            if (!account.matches("^[\\w-]+([\\w-\\.]+)*")) {
                result = 3;
            }
        }
        return result;
    }

    /**
     * First step of the password login. verifyCode and agentId come from picture verification and
     * go out as operation 2 together with the credentials.
     */
    public void loginByAccount(final String account, final String password, String verifyCode, String agentId, final int loginType) {
        Bundle extra = new Bundle();
        extra.putString("key_account", account);
        extra.putString("key_password", password);
        extra.putString("key_verify_code", verifyCode);
        extra.putString("key_agent_id", agentId);

        WeakReference<SendHandle> reference = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(2)
                .setParams(extra)
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if (event.response.getSuccessfully()){
                            AccountLoginResult result = event.response.fromJsonString(AccountLoginResult.class);

                            // On "S_OK" the chain continues to the session step with simId "-1"
                            // and empty token values, because a password login has no UMC token.
                            if (result != null && "S_OK".equals(result.getCode())) {
                                loginWithSession(account, password, "-1", "", "", result, loginType);
                            } else {
                                if(result != null){
                                    view.showLoginFailure(result.getCode(), result.getSummary());
                                }else{
                                    // A successful response that does not parse into
                                    // AccountLoginResult is reported under the fixed code "102500"
                                    // with the server-error string.
                                    view.showLoginFailure("102500", view.getContext().getString(R.string.sever_error));
                                }
                            }
                        }else{
                            // A response that did not succeed is read as a plain BaseResult so its
                            // code and summary can be shown.
                            BaseResult result = event.response.fromJsonString(BaseResult.class);
                            view.showLoginFailure(result.getCode(), result.getSummary());
                        }
                        // Releases the event once handling is done; the event must not be used
                        // after this call.
                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(reference);
    }

    private void loginWithUmcCondition(final String account, String passWord, final String password, final int loginType) {
        new AuthnHelper(MailLauncherApplication.Companion.getGlobalContext()).getAccessTokenByCondition("YOUR_APP_ID", "YOUR_APP_KEY", 2, passWord, password, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                Logger.debug("BasePresenter", "umc login result = " + jsonObject.optString("resultCode"));
                String resultCode = jsonObject.optString("resultCode");
                if ("102000".equals(resultCode) || "103000".equals(resultCode)) {
                    String passid = jsonObject.optString("passid", "");
                    String token = jsonObject.optString("token", "");
                    String simId = jsonObject.optString("simId", "-1");
                    loginWithUmcToken(account, password, simId, passid, token, loginType);
                } else {
                    String resultString = jsonObject.optString("resultString", "");
                    view.showLoginFailure(resultCode, resultString);
                }
            }
        });
    }

    /**
     * Second step of both login paths, sent as operation 5 with the session id and the cookie
     * string from getAccessCookies. The token argument is not read here. tokenValue and simId are
     * stamped onto the returned login info before the chain moves on to fetchDispatchUrl.
     */
    private void loginWithSession(final String account,
                                  final String password,
                                  final String simId,
                                  final String token,
                                  final String tokenValue,
                                  final AccountLoginResult result,
                                  final int loginType){
        Bundle extra = new Bundle();
        extra.putString("key_sid", result.getVar().getSid());
        extra.putString("key_cookies", getAccessCookies(result));

        WeakReference<SendHandle> reference = new WeakReference<SendHandle>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(5)
                .setParams(extra)
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if(event.response.getSuccessfully()) {
                            // The reply is parsed as an XML list and only its first entry is used.
                            List<UmcLoginInfo.Response> results = event
                                    .response.parseXmlList(
                                            UmcLoginInfo.Response.class);
                            if (results != null && results.size() > 0) {
                                UmcLoginInfo.Response umcLoginInfoResult = results.get(0);
                                umcLoginInfoResult.setToken(tokenValue);
                                umcLoginInfoResult.setSimId(simId);
                                fetchDispatchUrl(account, password, result, loginType, umcLoginInfoResult);
                            } else {
                                // A null or empty list means the reply was not the expected XML,
                                // so it is read again as a JSON error; if that also fails,
                                // "102500" is shown.
                                BaseResult retResult = event.response.fromJsonString(BaseResult.class);
                                if (retResult != null) {
                                    view.showLoginFailure(retResult.getCode(), retResult.getSummary());
                                } else {
                                    view.showLoginFailure("102500", view.getContext().getString(R.string.sever_error));
                                }
                            }
                        }else{
                            BaseResult retResult = event.response.fromJsonString(BaseResult.class);
                            view.showLoginFailure(retResult.getCode(), retResult.getSummary());
                        }
                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(reference);
    }

    /**
     * Builds the cookie header as "name=value;" pairs from the login result. Several cookie names
     * end with a four-character suffix taken from uin, and Os_SSO_<sid> carries the MD5 of the sid
     * joined with a fixed suffix. Both calls that fetch the session and the dispatch URL rebuild
     * it from the same result, so they send the same string.
     */
    private String getAccessCookies(AccountLoginResult result) {
        AccountLoginResult.WrapResult wrapResult = result.getVar();
        List<AccountLoginResult.WrapConfig> configs = wrapResult.getConfigs();
        String for4g = "";

        // Takes val2 of the config whose id equals "44", ignoring case. If several match, the last
        // one wins; if none match, html5SkinPath gets an empty value.
        for (AccountLoginResult.WrapConfig wrapConfig : configs) {
            if ("44".equalsIgnoreCase(wrapConfig.getId())) {
                for4g = wrapConfig.getVal2();
            }
        }
        String loginNumber = "";
        String userNumber = wrapResult.getUserNumber();
        // A 13-character user number has its first two characters dropped, so "XY12345678901"
        // becomes "12345678901". Any other length is used unchanged.
        if (userNumber.length() == 13) {
            loginNumber = userNumber.substring(2);
        } else {
            loginNumber = userNumber;
        }

        String sid = wrapResult.getSid();

        String uin = wrapResult.getUin();
        // Uses the last four characters of uin, so "123456789" gives "6789". A uin shorter than
        // four characters makes substring throw StringIndexOutOfBoundsException.
        String uin_eight = uin.substring(uin.length() - 4);

        StringBuffer sb = new StringBuffer();

        return sb.append("RMKEY=").append(wrapResult.getRmkey()).append(";")
                .append("UserData=").append(";")
                .append("cookiepartid=").append(wrapResult.getPartid()).append(";")
                .append("cookiepartid").append(uin_eight).append("=").append(wrapResult.getPartid()).append(";")
                .append("Os_SSO_" + sid + "=").append(CryptoUtils.md5(sid + "YOUR_SID_SALT")).append(";")
                .append("Os_SSo_Sid=").append(sid).append(";")
                .append("uin=").append(uin).append(";")
                .append("html5SkinPath").append(uin_eight).append("=").append(for4g).append(";")
                .append("login_UserNumber").append("=").append(loginNumber).append(";")
                .append("provCode").append(uin_eight).append("=").append(wrapResult.getProv()).append(";")
                .toString();
    }

    /**
     * Two nested SDK callbacks: getSimInfo picks the SIM, then getAccessTokenBySimId gets a token
     * for it. Only result codes "102000" and "103000" count as success at either level; any other
     * code is shown together with the SDK's resultString.
     */
    public void loginBySimInfo() {
        final AuthnHelper helper = new AuthnHelper(MailLauncherApplication.Companion.getGlobalContext());
        helper.getSimInfo("YOUR_APP_ID", "YOUR_APP_KEY", new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                Logger.debug("BasePresenter", "umc getSimInfo result = " + jsonObject.toString());
                String resultCode = jsonObject.optString("resultCode");
                if ("102000".equals(resultCode) || "103000".equals(resultCode)) {
                    // Uses the default data SIM id, or "0" when the field is absent.
                    // Integer.valueOf throws NumberFormatException if the field is not numeric.
                    String simIdStr = jsonObject.optString("defaultDataSimId", "0");
                    helper.getAccessTokenBySimId("YOUR_APP_ID", "YOUR_APP_KEY", Integer.valueOf(simIdStr), new TokenListener() {
                        @Override
                        public void onGetTokenComplete(JSONObject jsonObject) {
                            Logger.debug("BasePresenter", "umc login result = " + jsonObject.optString("resultCode"));
                            String resultCode = jsonObject.optString("resultCode");
                            if ("102000".equals(resultCode) || "103000".equals(resultCode)) {

                                String passId = jsonObject.optString("passid", "");
                                String token = jsonObject.optString("token", "");
                                String simId = jsonObject.optString("simId", "-1");
                                // The passid serves as the temporary account and as the passid,
                                // with an empty password and login type 3. loginWithUmcToken later
                                // replaces the account with the server's user number because the
                                // type is 3.
                                loginWithUmcToken(passId, "", simId, passId, token, 3);
                            } else {
                                String resultString = jsonObject.optString("resultString", "");
                                view.showLoginFailure(resultCode, resultString);
                            }
                        }
                    });
                } else {
                    String resultString = jsonObject.optString("resultString", "");
                    view.showLoginFailure(resultCode, resultString);
                }
            }
        });

    }

    /**
     * Sends operation 11. The token parameter carries the passid and tokenNonce carries the UMC
     * token, as both callers pass them, which is why "key_passid" gets token and "key_token" gets
     * tokenNonce.
     */
    private void loginWithUmcToken(
            final String account,
            final String password,
            final String simId,
            final String token,
            final String tokenNonce,
            final int loginType) {
        Bundle extra = new Bundle();
        extra.putString("key_passid", token);
        extra.putString("key_token", tokenNonce);

        WeakReference<SendHandle> reference = new WeakReference<SendHandle>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(11)
                .setParams(extra)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if(event.response.getSuccessfully()) {
                            AccountLoginResult result = event.response.fromJsonString(AccountLoginResult.class);
                            if (result != null && "S_OK".equals(result.getCode())) {
                                // Derives the account from the user number with the same
                                // two-character trim used in getAccessCookies.
                                String userNumber = result.getVar().getUserNumber();
                                String newAccount;
                                if (userNumber.length() == 13) {
                                    newAccount = userNumber.substring(2);
                                } else {
                                    newAccount = userNumber;
                                }
                                // A SIM login (type 3) continues with the derived number, while
                                // other types keep the account the caller gave. tokenNonce is
                                // passed as tokenValue, so the UMC token ends up on the login
                                // info.
                                loginWithSession(loginType == 3 ? newAccount : account, password, simId, token, tokenNonce, result, loginType);
                            } else {
                                if(result != null){
                                    view.showLoginFailure(result.getCode(), result.getSummary());
                                }else{
                                    view.showLoginFailure("102500", view.getContext().getString(R.string.sever_error));
                                }
                            }
                        }else{
                            BaseResult result = event.response.fromJsonString(BaseResult.class);
                            view.showLoginFailure(result.getCode(), result.getSummary());
                        }
                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(reference);
    }

    @Deprecated
    private void loginWithMachineCode(
            final String account,
            final String password,
            final String passid,
            final String uid,
            final String token,
            final String tokenNonce,
            final String tokenTimeStamp,
            final String machineCode) {
        Bundle extra = new Bundle();
        extra.putString("key_passid", passid);
        extra.putString("key_uid", uid);
        extra.putString("key_token", token);
        extra.putString("key_token_nonce", tokenNonce);
        extra.putString("key_token_time_stamp", tokenTimeStamp);
        extra.putString("key_machine_code", machineCode);

        new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(9)
                .setParams(extra)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if(event.response.getSuccessfully()) {
                            AccountLoginResult result = event.response.fromJsonString(AccountLoginResult.class);
                            if (result != null && "S_OK".equals(result.getCode())) {
                                UmcLoginInfo.Response loginInfoResult = new UmcLoginInfo.Response();
                                loginInfoResult.setPassid(passid);
                                loginInfoResult.setUid(uid);
                                loginInfoResult.setPhoneNumber(account);
                                loginInfoResult.setToken(token);
                                fetchDispatchUrl(account, password, result, 3, loginInfoResult);
                            } else {
                                if(result != null){
                                    view.showLoginFailure(result.getCode(), result.getSummary());
                                }else{
                                    view.showLoginFailure("102500", view.getContext().getString(R.string.sever_error));
                                }
                            }
                        }else{
                            BaseResult result = event.response.fromJsonString(BaseResult.class);
                            view.showLoginFailure(result.getCode(), result.getSummary());
                        }
                        event.recycle();
                    }
                })
                .build()
                .send();
    }

    /**
     * Third step: sends operation 4 with the same sid and cookies. On "S_OK" the login URL it
     * returns is passed to completeLogin as dispatchUrl.
     */
    private void fetchDispatchUrl(
            final String account,
            final String password,
            final AccountLoginResult result,
            final int loginType,
            final UmcLoginInfo.Response umcLoginInfoResult) {
        Bundle extra = new Bundle();
        extra.putString("key_sid", result.getVar().getSid());
        extra.putString("key_cookies", getAccessCookies(result));

        WeakReference<SendHandle> reference = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(4)
                .setParams(extra)
                .setSender(EventSender.getInstance())
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if(event.response.getSuccessfully()) {
                            DispatcherUrlResult retResult = event.response.fromJsonString(DispatcherUrlResult.class);
                            if (retResult != null && "S_OK".equals(retResult.getCode())) {
                                completeLogin(account, password, result, umcLoginInfoResult, retResult.getVar().getLoginUrl(), loginType);
                            } else {
                                if(retResult != null){
                                    view.showLoginFailure(retResult.getCode(), retResult.getSummary());
                                }else{
                                    view.showLoginFailure("102500", view.getContext().getString(R.string.sever_error));
                                }
                            }
                        }else{
                            BaseResult retResult = event.response.fromJsonString(BaseResult.class);
                            view.showLoginFailure(retResult.getCode(), retResult.getSummary());
                        }
                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(reference);
    }

    /**
     * Final step: operation 6 carries the login type, credentials, both parsed results as
     * Serializable extras and the dispatch URL. On success the parsed AccountInfo goes to
     * showLoggedIn; on failure a "login failed" prompt appears with an empty message.
     */
    private void completeLogin(
            final String account,
            final String password,
            final AccountLoginResult result,
            final UmcLoginInfo.Response umcLoginInfoResult,
            final String dispatchUrl,
            final int loginType) {
        Bundle extra = new Bundle();
        extra.putInt("key_login_type", loginType);
        extra.putString("key_account", account);
        extra.putString("key_password", password);
        extra.putSerializable("key_account_login_info", result);
        extra.putSerializable("key_umc_auth_login_info", umcLoginInfoResult);
        extra.putString("key_dispatch_url", dispatchUrl);

        WeakReference<SendHandle> reference = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(6)
                .setParams(extra)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if(event.response.getSuccessfully()) {
                            AccountInfo accountInfo = event.response.fromJsonString(AccountInfo.class);
                            view.showLoggedIn(accountInfo);
                        }else{
                            view.showPromptDialog(view.getContext().getString(R.string.login_fail), "");
                        }
                    }
                })
                .build()
                .send());
        requests.add(reference);
    }

    /**
     * Fetches the verification picture as operation 7. The response body is decoded as the image,
     * and the Set-Cookie header supplies the agent id and verify key that later go to
     * checkVerifyCode and loginByAccount.
     */
    public void loadVerifyImage() {
        WeakReference<SendHandle> reference = new WeakReference<SendHandle>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(7)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if(event.response.getSuccessfully()) {
                            byte[] bytes = event.response.getData();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 stores each pixel in 2 bytes instead of 4 and has no alpha
                            // channel.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                            Map<?, ?> headers = event.response.getHeaders();
                            String cookies = (String) headers.get("Set-Cookie");
                            String agentId = extractAgentId(cookies);
                            String verifyKey = "";
                            try {
                                // The cookie value is URL-decoded and split on "&". For example,
                                // "abc%26k1" decodes to "abc&k1", which gives agentId "abc" and
                                // verifyKey "k1". With any other number of parts, agentId stays
                                // the undecoded cookie value and verifyKey stays empty.
                                String decode = URLDecoder.decode(agentId, "UTF-8");
                                String[] split = decode.split("&");
                                if (split.length == 2) {
                                    agentId = split[0];
                                    verifyKey = split[1];
                                }
                            } catch (UnsupportedEncodingException e) {
                                //nothing to do
                            }

                            // The picture is shown only with both a decoded bitmap and a non-empty
                            // agent id, because the check request needs that id.
                            if (bmp == null || TextUtils.isEmpty(agentId)) {
                                view.showVerifyPictureFailed();
                            } else {
                                view.showVerifyPicture(bmp, agentId, verifyKey);
                            }
                        }else{
                            view.showVerifyPictureFailed();
                        }

                        event.recycle();
                    }
                })
                .build()
                .send());
       requests.add(reference);
    }

    /**
     * Returns the text between "agentid=" and the next ";" in the cookie string. For "agentid=abc;
     * path=/" it returns "abc". An empty input, a missing key or a missing ";" after the key
     * returns "".
     */
    private String extractAgentId(String cookies) {
        String agentId = "";

        if (TextUtils.isEmpty(cookies)) {
            return agentId;
        } else {
            String key = "agentid=";
            int index = cookies.indexOf(key);
            if (index != -1) {
                int ix = cookies.indexOf(";", index);
                if (ix != -1) {
                    agentId = cookies.substring(index + key.length(), ix);
                }
            }
        }

        return agentId;
    }

    @Deprecated
    public void loginWithPicCode(String account, String password, String verifyCode, String agentId) {
        Bundle extra = new Bundle();
        extra.putString("key_account", account);
        extra.putString("key_password", password);
        extra.putString("key_verify_code", verifyCode);
        extra.putString("key_agent_id", agentId);

        new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(8)
                .setParams(extra)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        view.showPromptDialog("提示", "图片验证码登录成功");
                        event.recycle();
                    }
                })
                .build()
                .send();
    }

    /**
     * Sends the points the user tapped on the picture as operation 12. The points, the key and a
     * checksum are serialized to JSON, then URL-encoded twice and sent as "key_verify_code".
     */
    public void checkVerifyCode(String account, String agentId, String key, List<Point> pointList){
        Bundle extra = new Bundle();
        extra.putString("key_account", account);
        extra.putString("key_agent_id", agentId);

        VerifyCodeInfo verifyCodeInfo = new VerifyCodeInfo();
        verifyCodeInfo.setKey(key);

        List<VerifyCodeInfo.Point> infoList = new ArrayList<>();
        for (Point p : pointList) {
            VerifyCodeInfo.Point point = new VerifyCodeInfo.Point();
            point.setX(p.x);
            point.setY(p.y);
            infoList.add(point);
        }
        verifyCodeInfo.setPoints(infoList);

        // Adds up x + y over all points, so (10,20) and (30,5) give 65, and the check becomes
        // md5(agentId + "65") through string concatenation. An empty list gives 0.
        int sum = 0;
        for (VerifyCodeInfo.Point point : infoList) {
            sum += point.getX() + point.getY();
        }
        verifyCodeInfo.setCheck(CryptoUtils.md5(agentId + sum));

        String jsonStr = toJson(verifyCodeInfo);
        String verifyCode = "";
        try {
            // Encodes twice, so "{" becomes "%7B" and then "%257B". UTF-8 is always supported, so
            // the catch leaves verifyCode empty only in theory.
            verifyCode = URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //nothing to do
        }
        extra.putString("key_verify_code", verifyCode);

        // A final copy is needed so the anonymous listener can capture it. On success the view
        // gets exactly the string that was sent.
        final String encodedCode = verifyCode;
        WeakReference<SendHandle> reference = new WeakReference<>(new RequestBuilder<Bundle, Response2>()
                .setCategory(0)
                .setModel("login_model")
                .setOperation(12)
                .setParams(extra)
                .setFactory(EventFactoryProvider.getDefaultFactory())
                .setAlternateFactory(EventFactoryProvider.getAlternateFactory())
                .setSender(EventSender.getInstance())
                .setTimestamp(System.currentTimeMillis())
                .setListener(new EventListener<Bundle, Response2>() {
                    @Override
                    public void handle(Event<Bundle, Response2> event) {
                        if(event.response.getSuccessfully()) {
                            CheckVerifyPicResult result = event.response.fromJsonString(CheckVerifyPicResult.class);
                            // A var result of "0" means the points were accepted. A null parse or
                            // any other value counts as a failed check.
                            if (result != null && "0".equals(result.getVar().getResult())) {
                                view.showVerifySuccess(encodedCode);
                            } else {
                                view.showVerifyFailed();
                            }
                        }else{
                            view.showVerifyFailed();
                        }

                        event.recycle();
                    }
                })
                .build()
                .send());
        requests.add(reference);
    }
}
