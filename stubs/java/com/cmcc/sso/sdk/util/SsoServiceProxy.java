/*
 * STAND-IN for the sign-in SDK's door to the operator's sign-in service (com.cmcc.sso.sdk.util.SsoServiceProxy).
 * The operator's service is not rebuilt: this plain stand-in answers each IAuthHelper call on the device, through
 * TokenListener on the main thread, with a result worked out from the call's input, the device's SIM and what it has
 * issued before (kept in the app's private preferences "cmcc_sso_standin"):
 *  - SMS codes: getSmsCode issues a random 6-digit code for the number, good for 5 minutes, and delivers it as a
 *    notification (the SMS that the phone would get). checkSmsCode checks it; getAccessTokenByCondition type 3
 *    (sign = number, extendParams = code) checks and uses it up.
 *  - Accounts (11-digit mobile numbers): registerUser / resetPassword (password = the new one) need a code checked by
 *    checkSmsCode in the last 10 minutes; registerForRandom / resetPwdForRandom set a random password sent by SMS;
 *    changePassword (password = the new one) needs the account signed in. getAccessTokenByCondition type 2
 *    (sign = account, extendParams = password) checks the password.
 *  - SIM: getSimInfo, getAccessTokenBySimId and selectSimLogin (simType = SIM slot) sign in the number of the
 *    device's ready SIM (TelephonyManager).
 *  - getAccessToken / getAppPassword give the signed-in account's token (a new one once it is older than 30 min;
 *    ...WithoutCache always a new one); changeAccount(number), getAccountList and cleanSSO handle the accounts signed
 *    in on this device. operateSecurityCode(account, code, "set" | "check") keeps a security code per account.
 *  - Free data, flowAuthn(appId, appKey, msisdn, action, rand) for the SIM's number: action 1 = status (hret 4 can
 *    order, 0 ordered on this device, 1 ordered on another device (its IMEI), 5 quit) with a new one-time "rand";
 *    2 = order and 4 = quit, each with that rand (hret 7/8 and 9/10 for done/failed); 5 = data left of the 20 GB plan,
 *    counted from the mobile bytes since the order, with the stages passed (50, 10, 0 %) and a poll interval.
 * TOKEN FORMAT, checkable from the token alone (see checkToken):
 *     SSO1.<msisdn>.<issued>.<sig>
 *   msisdn: the 11-digit number the token is for (the result's passid is the same number); issued: epoch seconds;
 *   sig: the first 32 lower-case hex digits of SHA-256 over the UTF-8 bytes of "SSO1.<msisdn>.<issued>.cmcc-sso-standin".
 *   A token is good for 30 minutes after issued.
 * Result codes: 102000 done, 102203 bad input, and the stand-in's own: 102101 wrong or stale SMS code, 102102 unknown
 * account or wrong password, 102103 account exists, 102104 no ready SIM, 102105 not signed in, 102106 wrong rand.
 */
package com.cmcc.sso.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.cmcc.sso.sdk.auth.IAuthHelper;
import com.cmcc.sso.sdk.auth.TokenListener;
import com.cmcc.sso.sdk.common.Property;
import com.cmcc.sso.sdk.securitycode.SsoSecurityCodeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Answers every IAuthHelper call on the device itself, where the sign-in SDK would ask the
 * operator's sign-in service. Each method checks its input, reads or writes keys of the private
 * preferences ("current", "token", "accounts", and per-number "code.", "checked.", "password.",
 * "securityCode.", "rand.", "plan." and "prompt" entries), and ends in answer. answer builds the
 * result JSON and posts it to the listener on the main looper, so the listener never runs inside
 * the call, and a null listener hears nothing. Calls depend on their order through this shared
 * state: checkSmsCode must come within 10 minutes before registerUser or resetPassword; a sign-in
 * sets the current account that the token calls, changePassword and operateSecurityCode need; and
 * flowAuthn action 1 hands out the rand that one later action 2 or 4 must return.
 */
public class SsoServiceProxy implements IAuthHelper {

    public static final int OK = 102000, BAD_INPUT = 102203, BAD_CODE = 102101, BAD_ACCOUNT = 102102,
            ACCOUNT_EXISTS = 102103, NO_SIM = 102104, NOT_SIGNED_IN = 102105, BAD_RAND = 102106;
    static final long TOKEN_LIFE_SECONDS = 30 * 60;
    static final long CODE_LIFE_MILLIS = 5 * 60 * 1000, CHECKED_LIFE_MILLIS = 10 * 60 * 1000;
    static final long PLAN_BYTES = 20L << 30;

    private final Context context;
    private final SharedPreferences store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    private SsoServiceProxy(Context context) {
        this.context = context;
        store = context.getSharedPreferences("cmcc_sso_standin", Context.MODE_PRIVATE);
    }

    public static SsoServiceProxy getInstance(Context context) {
        synchronized (a.class) {
            if (a.a == null) {
                a.a(new SsoServiceProxy(context.getApplicationContext()));
            }
            return a.a;
        }
    }

    // ---- tokens

    public static String issueToken(String msisdn, long issuedSeconds) {
        String body = "SSO1." + msisdn + "." + issuedSeconds;
        return body + "." + sha256(body + ".cmcc-sso-standin").substring(0, 32);
    }

    /** The number that a good token was issued for, else null. */
    public static String checkToken(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 4 || !"SSO1".equals(parts[0]) || !parts[1].matches("1\\d{10}")) {
            return null;
        }
        try {
            long age = System.currentTimeMillis() / 1000 - Long.parseLong(parts[2]);
            return age >= 0 && age <= TOKEN_LIFE_SECONDS && issueToken(parts[1], Long.parseLong(parts[2])).equals(token)
                    ? parts[1] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- answers

    private void answer(final TokenListener listener, int code, String text, Object... fields) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", code).put("resultString", text);
            for (int i = 0; i + 1 < fields.length; i += 2) {
                result.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        LogUtil.debug("stand-in answer " + result);
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetTokenComplete(result);
                }
            });
        }
    }

    private void signIn(TokenListener listener, String msisdn, Integer simId) {
        String token = issueToken(msisdn, System.currentTimeMillis() / 1000);
        Set<String> accounts = new HashSet<>(store.getStringSet("accounts", new HashSet<String>()));
        accounts.add(msisdn);
        store.edit().putString("current", msisdn).putString("token", token).putStringSet("accounts", accounts).apply();
        answer(listener, OK, "success", "passid", msisdn, "token", token, "msisdn", msisdn, "simId", simId);
    }

    /** An 11-digit mobile number (without +86), else null. */
    static String number(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits.matches("1\\d{10}") ? digits : null;
    }

    // ---- SMS codes and accounts

    private void sms(String msisdn, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("sso_sms", "SMS", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "sso_sms");
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(msisdn.hashCode(), builder.setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("SMS " + msisdn).setContentText(text).build());
    }

    private boolean checkCode(String msisdn, String code, boolean useUp) {
        String[] saved = store.getString("code." + msisdn, "0,0").split(",");
        boolean good = saved[0].equals(code) && System.currentTimeMillis() <= Long.parseLong(saved[1]);
        if (good && useUp) {
            store.edit().remove("code." + msisdn).apply();
        }
        return good;
    }

    private boolean checkedRecently(String msisdn) {
        return System.currentTimeMillis() <= store.getLong("checked." + msisdn, 0);
    }

    private void setPassword(String msisdn, String password) {
        store.edit().putString("password." + msisdn, sha256(msisdn + ":" + password)).remove("checked." + msisdn).apply();
    }

    private String randomPassword(String msisdn) {
        String password = String.format(Locale.US, "%08d", random.nextInt(100000000));
        setPassword(msisdn, password);
        sms(msisdn, "Password: " + password);
        return password;
    }

    private boolean registered(String msisdn) {
        return store.contains("password." + msisdn);
    }

    @Override
    public void init(Context context) {
        // getInstance has set the stand-in up.
    }

    @Override
    public void getSmsCode(String appid, String appkey, String account, String smsType, TokenListener listener) {
        String msisdn = number(account);
        if (msisdn == null) {
            answer(listener, BAD_INPUT, "bad phone number");
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        store.edit().putString("code." + msisdn, code + "," + (System.currentTimeMillis() + CODE_LIFE_MILLIS)).apply();
        sms(msisdn, "Code: " + code + " (5 min)");
        answer(listener, OK, "sms code sent", "msisdn", msisdn);
    }

    @Override
    public void checkSmsCode(String appid, String appkey, String account, String smsCode, String smsType,
            TokenListener listener) {
        String msisdn = number(account);
        if (msisdn == null || !checkCode(msisdn, smsCode, true)) {
            answer(listener, BAD_CODE, "wrong or stale sms code");
            return;
        }
        store.edit().putLong("checked." + msisdn, System.currentTimeMillis() + CHECKED_LIFE_MILLIS).apply();
        answer(listener, OK, "success", "msisdn", msisdn);
    }

    @Override
    public void registerUser(String appid, String appkey, String account, String password, String reserved,
            TokenListener listener) {
        String msisdn = number(account);
        if (msisdn == null || password == null || password.length() < 6) {
            answer(listener, BAD_INPUT, "bad number or password");
        } else if (registered(msisdn)) {
            answer(listener, ACCOUNT_EXISTS, "account exists");
        } else if (!checkedRecently(msisdn)) {
            answer(listener, BAD_CODE, "check the sms code first");
        } else {
            setPassword(msisdn, password);
            answer(listener, OK, "success", "passid", msisdn);
        }
    }

    @Override
    public void registerForRandom(String appid, String appkey, String account, String easyRegister, String reserved,
            TokenListener listener) {
        String msisdn = number(account);
        if (msisdn == null) {
            answer(listener, BAD_INPUT, "bad phone number");
        } else if (registered(msisdn)) {
            answer(listener, ACCOUNT_EXISTS, "account exists");
        } else {
            randomPassword(msisdn);
            answer(listener, OK, "password sent by sms", "passid", msisdn);
        }
    }

    @Override
    public void resetPassword(String appid, String appkey, String account, String password, String reserved,
            TokenListener listener) {
        String msisdn = number(account);
        if (msisdn == null || !registered(msisdn) || password == null || password.length() < 6) {
            answer(listener, BAD_ACCOUNT, "unknown account or bad password");
        } else if (!checkedRecently(msisdn)) {
            answer(listener, BAD_CODE, "check the sms code first");
        } else {
            setPassword(msisdn, password);
            answer(listener, OK, "success", "passid", msisdn);
        }
    }

    @Override
    public void resetPwdForRandom(String appid, String appkey, String account, String easyResetPwd, String reserved,
            TokenListener listener) {
        String msisdn = number(account);
        if (msisdn == null || !registered(msisdn)) {
            answer(listener, BAD_ACCOUNT, "unknown account");
        } else {
            randomPassword(msisdn);
            answer(listener, OK, "password sent by sms", "passid", msisdn);
        }
    }

    @Override
    public void changePassword(String appid, String appkey, String account, String password, String reserved,
            TokenListener listener) {
        String msisdn = number(account);
        if (msisdn == null || !msisdn.equals(store.getString("current", null)) || !registered(msisdn)) {
            answer(listener, NOT_SIGNED_IN, "account not signed in");
        } else if (password == null || password.length() < 6) {
            answer(listener, BAD_INPUT, "bad password");
        } else {
            setPassword(msisdn, password);
            answer(listener, OK, "success", "passid", msisdn);
        }
    }

    // ---- tokens for the signed-in account, by condition and by SIM

    @Override
    public void getAccessTokenByCondition(String appid, String appkey, int openType, String sign, String extendParams,
            TokenListener listener) {
        String msisdn = number(sign);
        if (msisdn == null || (openType != 2 && openType != 3)) {
            answer(listener, BAD_INPUT, "bad account or openType");
        } else if (openType == 2 && !(registered(msisdn)
                && store.getString("password." + msisdn, "").equals(sha256(msisdn + ":" + extendParams)))) {
            answer(listener, BAD_ACCOUNT, "unknown account or wrong password");
        } else if (openType == 3 && !checkCode(msisdn, extendParams, true)) {
            answer(listener, BAD_CODE, "wrong or stale sms code");
        } else {
            signIn(listener, msisdn, null);
        }
    }

    @Override
    public void getAppPasswordByCondition(String appid, String appkey, int openType, String sign, String extendParams,
            TokenListener listener) {
        getAccessTokenByCondition(appid, appkey, openType, sign, extendParams, listener);
    }

    private void currentToken(TokenListener listener, boolean useCache) {
        String msisdn = store.getString("current", null);
        String token = store.getString("token", null);
        if (msisdn == null) {
            answer(listener, NOT_SIGNED_IN, "no account signed in");
        } else if (useCache && msisdn.equals(checkToken(token))) {
            answer(listener, OK, "success", "passid", msisdn, "token", token, "msisdn", msisdn);
        } else {
            signIn(listener, msisdn, null);
        }
    }

    @Override
    public void getAccessToken(String appid, String appkey, String sign, String extendParams, TokenListener listener) {
        currentToken(listener, true);
    }

    @Override
    public void getAppPassword(String appid, String appkey, String sign, String extendParams, TokenListener listener) {
        currentToken(listener, true);
    }

    @Override
    public void getAppPasswordWithoutCache(String appid, String appkey, String sign, String extendParams,
            TokenListener listener) {
        currentToken(listener, false);
    }

    private TelephonyManager telephony(int simId) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= 24 && simId >= 0 && simId != SubscriptionManager.getDefaultDataSubscriptionId()) {
            manager = manager.createForSubscriptionId(simId);
        }
        return manager;
    }

    /** The number of the ready SIM with this subscription id (below 0: the default one), else null. */
    private String simNumber(int simId) {
        TelephonyManager manager = telephony(simId);
        try {
            return manager.getSimState() == TelephonyManager.SIM_STATE_READY ? number(manager.getLine1Number()) : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void getSimInfo(String appid, String appkey, TokenListener listener) {
        int dataSimId = Build.VERSION.SDK_INT >= 24 ? SubscriptionManager.getDefaultDataSubscriptionId() : -1;
        if (simNumber(dataSimId) == null) {
            answer(listener, NO_SIM, "no ready SIM with a number");
            return;
        }
        answer(listener, OK, "success", "defaultDataSimId", dataSimId, "operator", telephony(dataSimId).getSimOperator());
    }

    @Override
    public void getAccessTokenBySimId(String appid, String appkey, int simId, TokenListener listener) {
        String msisdn = simNumber(simId);
        if (msisdn == null) {
            answer(listener, NO_SIM, "no ready SIM with a number");
        } else {
            signIn(listener, msisdn, simId);
        }
    }

    @Override
    public void getAppPasswordBySimId(String appid, String appkey, int simId, TokenListener listener) {
        getAccessTokenBySimId(appid, appkey, simId, listener);
    }

    @Override
    public void selectSimLogin(int simType, long switchTimeOut, TokenListener listener) {
        int simId = -1;
        if (Build.VERSION.SDK_INT >= 22) {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(simType);
            simId = info == null ? Integer.MIN_VALUE : info.getSubscriptionId();
        }
        String msisdn = simId == Integer.MIN_VALUE ? null : simNumber(simId);
        if (msisdn == null) {
            answer(listener, NO_SIM, "no ready SIM with a number in slot " + simType);
        } else {
            signIn(listener, msisdn, simId);
        }
    }

    // ---- accounts on this device

    @Override
    public void changeAccount(String extendParams, TokenListener listener) {
        String msisdn = number(extendParams);
        if (msisdn == null || !store.getStringSet("accounts", new HashSet<String>()).contains(msisdn)) {
            answer(listener, BAD_ACCOUNT, "account not signed in on this device");
            return;
        }
        signIn(listener, msisdn, null);
    }

    @Override
    public void getAccountList(String appid, String appkey, TokenListener listener) {
        answer(listener, OK, "success", "accountList", new JSONArray(store.getStringSet("accounts", new HashSet<String>())),
                "current", store.getString("current", null));
    }

    @Override
    public void cleanSSO(TokenListener listener) {
        store.edit().remove("current").remove("token").remove("accounts").apply();
        answer(listener, OK, "success");
    }

    @Override
    public void operateSecurityCode(String appid, String appkey, String account, String code, String operation,
            TokenListener listener) {
        String msisdn = number(account);
        String saved = store.getString("securityCode." + msisdn, null);
        if (msisdn == null || !msisdn.equals(store.getString("current", null))) {
            answer(listener, NOT_SIGNED_IN, "account not signed in");
        } else if (code == null || !code.matches("\\d{6}")) {
            answer(listener, BAD_INPUT, "a security code has 6 digits");
        } else if ("set".equals(operation)) {
            store.edit().putString("securityCode." + msisdn, sha256(msisdn + ":" + code)).apply();
            answer(listener, OK, "success", "passid", msisdn);
        } else if ("check".equals(operation) && sha256(msisdn + ":" + code).equals(saved)) {
            answer(listener, OK, "success", "passid", msisdn);
        } else {
            answer(listener, BAD_CODE, "wrong security code or operation");
        }
    }

    @Override
    public void openSecurityCodeActivity(String appid, String appkey, String sign, TokenListener listener) {
        // AuthnHelper has opened the page; the page's result goes to this listener.
        SsoSecurityCodeActivity.tokenCallback = listener;
    }

    // ---- device calls

    @Override
    public void sendMessage(String appid, String appkey, String account, String msg, int simType, TokenListener listener) {
        String msisdn = number(account);
        if (msisdn == null || TextUtils.isEmpty(msg)) {
            answer(listener, BAD_INPUT, "bad number or empty message");
            return;
        }
        try {
            SmsManager.getDefault().sendTextMessage(msisdn, null, msg, null, null);
            answer(listener, OK, "success", "msisdn", msisdn);
        } catch (RuntimeException e) {
            answer(listener, NO_SIM, "sms not sent: " + e.getMessage());
        }
    }

    @Override
    public void dial(String appId, String appKey, String tel, int type, TokenListener listener) {
        if (TextUtils.isEmpty(tel)) {
            answer(listener, BAD_INPUT, "no number");
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        answer(listener, OK, "success");
    }

    @Override
    public void checkNewVersion(TokenListener listener) {
        // The stand-in knows of no SDK later than the one that asks.
        answer(listener, OK, "success", "version", Property.VERSION_NUM, "hasNewVersion", false);
    }

    @Override
    public void enableLog(boolean consolePrint) {
        // AuthnHelper.enableLog has switched LogUtil already.
    }

    @Override
    public void disableLog() {
        LogUtil.disableLog();
    }

    @Override
    public void setDefaultUI(boolean isDefaultUI) {
        // The stand-in shows no screens of its own.
    }

    @Override
    public void disableWapInWifi() {
        // The stand-in makes no network connections.
    }

    @Override
    public void setConnectUrl(String number, String url) {
        // The stand-in makes no network connections.
    }

    // ---- free data

    private String deviceId() {
        String id = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = Build.VERSION.SDK_INT >= 26 ? manager.getImei() : manager.getDeviceId();
        } catch (SecurityException e) {
            LogUtil.debug("no IMEI: " + e.getMessage());
        }
        return TextUtils.isEmpty(id)
                ? String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)) : id;
    }

    private static long mobileBytes() {
        return Math.max(0, TrafficStats.getMobileRxBytes()) + Math.max(0, TrafficStats.getMobileTxBytes());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    private static String protocol(int hret, String msisdn) {
        String text = hret == 1
                ? "检测到号码" + msisdn + "已不在订购免流套餐的手机上使用。您可以立即退订本套餐，退订将取消整个免流套餐。（退订后当月流量按标准资费计算）"
                : "免流套餐：号码" + msisdn + "在订购它的手机上使用移动数据时，每月 20GB 内不收流量费；换用其他手机后将提示退订。";
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public void flowAuthn(String appId, String appKey, String msisdnArg, int action, String rand, TokenListener listener) {
        String msisdn = simNumber(-1);
        if (msisdn == null) {
            answer(listener, NO_SIM, "no ready SIM with a number");
            return;
        }
        String device = deviceId();
        // "<device id>,<order time>,<mobile bytes at the order>" while ordered, "quit" once quit
        String[] plan = store.getString("plan." + msisdn, "").split(",");
        boolean ordered = plan.length == 3;
        String traceid = UUID.randomUUID().toString();
        if (action == 1) {
            String newRand = Long.toHexString(random.nextLong());
            store.edit().putString("rand." + msisdn, newRand).apply();
            int hret = ordered ? (plan[0].equals(device) ? 0 : 1) : "quit".equals(plan[0]) ? 5 : 4;
            answer(listener, OK, "success", "hret", hret, "needDialog", hret == 1 || hret == 4 ? 1 : 0, "msisdn", msisdn,
                    "rand", newRand, "imei", device, "subTime", time(ordered ? Long.parseLong(plan[1]) : System.currentTimeMillis()),
                    "RetMsg", protocol(hret, msisdn), "traceid", traceid,
                    "token", issueToken(msisdn, System.currentTimeMillis() / 1000));
        } else if (action == 2 || action == 4) {
            if (rand == null || !rand.equals(store.getString("rand." + msisdn, null)) || !msisdn.equals(number(msisdnArg))) {
                answer(listener, BAD_RAND, "wrong or used rand", "traceid", traceid);
                return;
            }
            SharedPreferences.Editor edit = store.edit().remove("rand." + msisdn);
            boolean done = action == 2 ? !ordered : ordered;
            if (done && action == 2) {
                edit.putString("plan." + msisdn, device + "," + System.currentTimeMillis() + "," + mobileBytes());
                edit.remove("prompt50." + msisdn).remove("prompt10." + msisdn).remove("prompt0." + msisdn);
            } else if (done) {
                edit.putString("plan." + msisdn, "quit");
            }
            edit.apply();
            answer(listener, OK, "success", "hret", (action == 2 ? 7 : 9) + (done ? 0 : 1), "msisdn", msisdn, "traceid", traceid);
        } else if (action == 5) {
            if (!ordered || !plan[0].equals(device)) {
                answer(listener, OK, "no plan in use on this device", "needDialog", "0", "traceid", traceid);
                return;
            }
            long used = mobileBytes() - Long.parseLong(plan[2]);
            long remain = Math.max(0, 100 - Math.max(0, used) * 100 / PLAN_BYTES);
            JSONArray passed = new JSONArray();
            boolean fresh = false;
            try {
                for (int stage : new int[] {50, 10, 0}) {
                    if (remain <= stage) {
                        String promptTime = store.getString("prompt" + stage + "." + msisdn, null);
                        if (promptTime == null) {
                            promptTime = time(System.currentTimeMillis());
                            store.edit().putString("prompt" + stage + "." + msisdn, promptTime).apply();
                            fresh = true;
                        }
                        passed.put(new JSONObject().put("remain", String.valueOf(stage)).put("promptTime", promptTime));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer(listener, OK, "success", "needDialog", fresh ? "1" : "0", "threshold", passed.toString(),
                    "interval", String.valueOf(remain > 50 ? 30 : remain > 10 ? 10 : 5), "remain", remain, "traceid", traceid);
        } else {
            answer(listener, BAD_INPUT, "unknown action " + action);
        }
    }

    @Override
    public void flowAuthnLogUpload(String appId, String appKey, int flowDown, Bundle paramsLog, TokenListener listener) {
        LogUtil.info("flow log upload: " + paramsLog);
        answer(listener, OK, "success", "businessType", paramsLog == null ? null : paramsLog.getString("businessType"));
    }
}
