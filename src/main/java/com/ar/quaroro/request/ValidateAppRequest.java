/*
 * Builds the validateAppIdAndAppSecret.do request, which sends the app id and app secret with the
 * SDK version and has no signature or timestamp. Like the other requests, it passes null extra
 * headers to BaseRequest and adds the RMKEY cookie.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;

public class ValidateAppRequest<T> extends BaseRequest<T> {
    public ValidateAppRequest(Context context, String url, Class<T> clx, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, url, clx, listener, errorListener, null);
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
    }

    public static class ValidateAppBuilder {
        private String appId;
        private String appSecret;
        private String sid;
        private String token;


        public ValidateAppBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public ValidateAppBuilder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public ValidateAppRequest build(Context context, Class clx, Response.Listener listener, Response.ErrorListener errorListener) {
            // Both values are appended as they are, with no encoding; an id or secret that was
            // never set shows up as null in the query.
            String url = new StringBuffer(ArConfig.apiBaseUrl)
                    .append("validateAppIdAndAppSecret.do")
                    .append("?app_id=")
                    .append(this.appId)
                    .append("&app_secret=")
                    .append(this.appSecret)
                    .append("&version=")
                    .append(ArVersion.makeVersionParam())
                    .toString();
            return new ValidateAppRequest(context, url, clx, listener, errorListener);
        }
    }
}
