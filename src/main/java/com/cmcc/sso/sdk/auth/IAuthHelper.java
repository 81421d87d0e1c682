/*
 * Declares the client-side authentication operations: SMS codes, access tokens, app passwords,
 * security codes, registration, password changes, SIM and account queries, and logging and UI
 * switches. Every method returns void, so each operation that yields data must hand its outcome to
 * the TokenListener it receives. The members without a listener (init, enableLog, setDefaultUI,
 * disableLog, disableWapInWifi, setConnectUrl) only configure the helper. Several methods take
 * runs of String parameters in differing orders, so callers must match each signature exactly,
 * because the compiler cannot catch swapped arguments.
 */
package com.cmcc.sso.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public interface IAuthHelper {

    /**
     * The only member that takes a Context.
     */
    void init(Context context);

    void getSmsCode(String mobile, String appID, String openID, String openToken,
            TokenListener listener);

    void checkSmsCode(String mobile, String smsCode, String appID, String openID,
            String openToken, TokenListener listener);

    /**
     * Takes appID before platformID, while getAppPassword and both ByCondition variants take
     * platformID before appID.
     */
    void getAccessToken(String openID, String openToken, String appID, String platformID,
            TokenListener listener);

    /**
     * Same identifiers as getAccessToken plus an int dataSource, which is inserted after
     * openToken; the platformID and appID order also differs from getAccessToken.
     */
    void getAccessTokenByCondition(String openID, String openToken, int dataSource,
            String platformID, String appID, TokenListener listener);

    void getAppPassword(String openID, String openToken, String platformID, String appID,
            TokenListener listener);

    /**
     * Takes exactly the same parameters, in the same order, as getAppPassword.
     */
    void getAppPasswordWithoutCache(String openID, String openToken, String platformID,
            String appID, TokenListener listener);

    void getAppPasswordByCondition(String openID, String openToken, int dataSource,
            String platformID, String appID, TokenListener listener);

    void flowAuthn(String openID, String openToken, String platformID, int times, String appID,
            TokenListener listener);

    void operateSecurityCode(String type, String password, String lcc, String appID,
            String openID, TokenListener listener);

    void openSecurityCodeActivity(String mobile, String appID, String openID,
            TokenListener listener);

    void registerUser(String mobile, String password, String lcc, String appID, String openID,
            TokenListener listener);

    void getSimInfo(String openID, String openToken, TokenListener listener);

    void getAccountList(String lcc, String appID, TokenListener listener);

    void resetPassword(String mobile, String password, String lcc, String appID, String openID,
            TokenListener listener);

    /**
     * Unlike getAccessTokenByCondition, it takes neither platformID nor appID.
     */
    void getAccessTokenBySimId(String openID, String openToken, int dataSource,
            TokenListener listener);

    void getAppPasswordBySimId(String openID, String openToken, int dataSource,
            TokenListener listener);

    void dial(String mobile, String duration, String lcc, int dataSource, TokenListener listener);

    void cleanSSO(TokenListener listener);

    void changeAccount(String appID, TokenListener listener);

    /**
     * Takes the same parameter shape as resetPwdForRandom: old password, new password, lcc, mobile
     * number, appID, listener.
     */
    void changePassword(String oldPassword, String newPassword, String lcc, String mobile,
            String appID, TokenListener listener);

    public void resetPwdForRandom(String oldPassword, String newPassword, String lcc,
            String mobilePhone, String appID, TokenListener listener);

    void enableLog(boolean consolePrint);

    void setDefaultUI(boolean isDefaultUI);

    void disableLog();

    /**
     * 注册用户
     */
    void registerForRandom(String mobilePhone, String password, String lcc, String appID,
            String openID, TokenListener listener);

    /**
     * Unlike most members, the mobile number comes after openID, userName and appID rather than
     * first.
     */
    void sendMessage(String openID, String userName, String appID, String mobile, int dataSource,
            TokenListener listener);

    /**
     * 比较版本号
     */
    void checkNewVersion(TokenListener listener);

    void disableWapInWifi();

    /**
     * 选择号码登录
     * 
     */
    void selectSimLogin(int cardSelectTime, long defaultSim, TokenListener listener);

    void setConnectUrl(String serviceConfig, String beseURL);

    /**
     * The only member that takes a Bundle, which carries the log parameters.
     */
    void flowAuthnLogUpload(String logFileDir, String appID, int flowDown,
            Bundle paramsLog, TokenListener listener);

}
