/*
 * Holds static SDK configuration: the base URL used for requests, session credentials, request
 * signing and a process-wide DestroyListener slot. The sid, rm key and phone are read from the
 * ArSDKManager singleton on every call, so callers get the manager's current values.
 */
package com.ar.quaroro;

import android.content.Context;

import com.ar.ArSDKManager;
import com.ar.util.SignatureUtil;

public class ArConfig {

    private static final String CONS_KEY = "cons";

    public static final boolean IS_DEBUG = false;

    public static String apiBaseUrl = "https://ar.example/jsp/cn/ar/arapi/";
    /** sp中存user的key */
    public static final String USER_INFO_KEY = "userInfo";

    /**
     * ar首页是否玩过教程
     */
    public static final String HELP_PLAYED_KEY = "isHelpPlayed";

    private static final String HTTP_BASE_URL = "http://ar.example:8001/jsp/cn/ar/";
    private static final String HTTPS_BASE_URL = "https://ar.example/jsp/cn/ar/";

    private static final String HTTP_TEST_BASE_URL = "http://ar-test.example:8003/jsp/CN201709A1/";
    private static final String DEV_BASE_URL = "http://dev.example:8001/jsp/CN201709A1/";
    private static final String SECURE_BASE_URL = "https://ar.example/jsp/cn/ar/";

    /**
     * Single listener slot shared by the whole process, so setting a new listener replaces the
     * previous one. BaseRequest calls it when a response reports that the user is not logged in.
     */
    private static DestroyListener destroyListener;

    /**
     * Always returns the HTTPS base; the other base URL constants are not returned here.
     */
    public static String getBaseUrl() {

        return SECURE_BASE_URL;

    }

    public static String getSid() {
        return ArSDKManager.getInstance().getSid();
    }

    public static String getRmKey() {
        return ArSDKManager.getInstance().getRMkey();
    }

    public static String getPhone() {
        return ArSDKManager.getInstance().getPhone();
    }

    /**
     * Builds the plain string of app_id, sid, timestamp and app_secret in that fixed order and
     * then signs it. Example: sid s1 and timestamp 1000 give
     * app_id=<id>&sid=s1&timestamp=1000&app_secret=<secret> before signing.
     */
    public static String buildSignature(String sid, long timestamp, Context mContext) {
        String appId = ArSDKManager.getInstance().getAppid(mContext);
        String appSecret = ArSDKManager.getInstance().getAppSecret(mContext);
        StringBuffer sb = new StringBuffer();
        sb.append("app_id=").append(appId);
        sb.append("&sid=").append(sid);
        sb.append("&timestamp=").append(timestamp);
        sb.append("&app_secret=").append(appSecret);
        return SignatureUtil.sign(sb.toString());
    }

    public static void setDestroyListener(DestroyListener destroyListener) {
        ArConfig.destroyListener = destroyListener;
    }

    public static DestroyListener getDestroyListener(){
        return destroyListener;
    }



    public interface DestroyListener{
        public void destroy();
    }
}
