/*
 * Builds the getScanPictureList.do request. Unlike the capture builders, it signs the sid handed
 * to the builder rather than one read from ArConfig or ArSDKManager, using the current timestamp.
 * It then sends that same sid and timestamp with the app id and version.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;
import com.ar.util.TimeUtil;

public class QueryTargetPicRequest<T> extends BaseRequest<T> {


    public QueryTargetPicRequest(Context context, String url, Class<T> clx, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, url, clx, listener, errorListener);
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
    }

    public static class QueryTargetPicBuilder {
        public String getSid() {
            return sid;
        }

        public QueryTargetPicBuilder setSid(String sid) {
            this.sid = sid;
            return this;
        }

        String sid;

        public QueryTargetPicBuilder() {
        }

        public QueryTargetPicRequest build(Context context, Class clx, Response.Listener listener, Response.ErrorListener errorListener) {
            long timestamp = TimeUtil.now();
            // If setSid was never called, a null sid is passed to buildSignature and the URL
            // carries sid=null; what the token is then depends on ArConfig.
            final String TOKEN = ArConfig.buildSignature(sid, timestamp, context);
            String url = ArConfig.apiBaseUrl
                    + "getScanPictureList.do?"
                    + "access_token=" + TOKEN
                    + "&sid=" + sid
                    + "&app_id=" + ArSDKManager.getInstance().getAppid(context)
                    + "&version=" + ArVersion.makeVersionParam()
                    + "&timestamp=" + timestamp
                    ;

            return new QueryTargetPicRequest<>(context, url, clx, listener, errorListener);
        }

    }

}
