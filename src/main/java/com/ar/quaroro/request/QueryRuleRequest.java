/*
 * Builds the getActivityRuleDescription.do request. At build time it signs ArConfig.getSid() with
 * a fresh timestamp and appends the app id and version. The builder holds a userId with a getter
 * and a chained setter, but build puts only the token, sid, app id, version and timestamp into the
 * URL.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;
import com.ar.util.TimeUtil;

public class  QueryRuleRequest<T> extends BaseRequest<T> {


    public QueryRuleRequest(final Context context, String url, Class<T> clx, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, url, clx, listener, errorListener);
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
    }

    public static class QueryRuleBuilder {
        public String getUserId() {
            return userId;
        }

        public QueryRuleBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Package-private, so code in this package may set it directly as well as through
         * setUserId.
         */
        String userId;

        public QueryRuleBuilder() {
        }

        /**
         * The timestamp is taken once at build time; it signs ArConfig.getSid() and is sent as
         * the timestamp parameter, so the two always match.
         */
        public QueryRuleRequest build(Context context, Class clx, Response.Listener listener, Response.ErrorListener errorListener) {
            long timestamp = TimeUtil.now();
            final String TOKEN = ArConfig.buildSignature(ArConfig.getSid(), timestamp, context);
            String url = new StringBuffer(ArConfig.apiBaseUrl)
                    .append("getActivityRuleDescription.do")
                    .append("?access_token=")
                    .append(TOKEN)
                    .append("&sid=")
                    .append(ArConfig.getSid())
                    .append("&app_id=" + ArSDKManager.getInstance().getAppid(context))
                    .append("&version=")
                    .append(ArVersion.makeVersionParam())
                    .append("&timestamp=")
                    .append(timestamp)
                    .toString();

            // The request is built with the raw type, so no compile-time check ties clx to the
            // listeners; any mismatch shows up only at run time.
            return new QueryRuleRequest(context, url, clx, listener, errorListener);
        }

    }

}
