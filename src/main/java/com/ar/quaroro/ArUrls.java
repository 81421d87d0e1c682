/*
 * Collects the relative paths of the H5 pages. It also builds URLs that carry the current sid and
 * rm key, such as the auto-login URL, and fills in URLs that contain a $sid placeholder.
 */
package com.ar.quaroro;

import android.text.TextUtils;

public class ArUrls {

    /** 首页 */
    public static final String INDEX_PAGE_PATH = "wap/arerqi/html/index.html";
    public static final String CENTER_PAGE_PATH = "wap/arerqi/html/center-page.html";

    public static final String LOTTERY_PAGE_PATH = "wap/arerqi/html/lottery-page.html";

    public static final String DETAIL_PAGE_PATH = "wap/arerqi/html/detail-page.html";

    public static final String BUSINESS_INDEX_PATH = "/wap/arerqi/business/html/index.html";

    /**
     * Built once per instance, so it keeps the sid and rm key as they were at construction;
     * buildAutoLoginUrl reads them again on each call.
     */
    private String autoLoginUrl = ArConfig.getBaseUrl() + "arapi/autoLoginBySidRmkey.do?" + "sid="
            + ArConfig.getSid() + "&rmkey=" + ArConfig.getRmKey() + "&redirectUri=";

    public static String buildAutoLoginUrl(String redirectUri) {
        String autoUrl = ArConfig.getBaseUrl() + "arapi/autoLoginBySidRmkey.do?" + "sid=" + ArConfig.getSid() + "&rmkey="
                + ArConfig.getRmKey() + "&redirectUri=";
        autoUrl += redirectUri;

        return autoUrl;
    }

    public static String replaceSidPlaceholder(String url, String sid) {
        String result = null;
        // A null or empty url returns null. Otherwise every literal $sid is replaced; for example,
        // a?sid=$sid with 42 gives a?sid=42.
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        result = url.replace("$sid", sid);
        return result;
    }

}
