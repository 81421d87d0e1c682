/*
 * Builds the captureNormalSpirit.do request for one spirit id, using an access token, sid and
 * timestamp that the caller supplies rather than computing them here. The builder collects these
 * through chained setters, and build joins them with the app id and version into a query URL. The
 * request passes null extra headers to BaseRequest and then adds the RMKEY cookie.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;

public class  CaptureNormalSpiritRequest <T> extends BaseRequest<T> {


    public CaptureNormalSpiritRequest(final Context context, String url, Class<T> clx, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, url, clx, listener, errorListener, null);
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
    }

    public static class CaptureNormalSpiritBuilder {
        private String accessToken;
        private String sid;

        /**
         * The timestamp stays 0 if never set; build sends it as given, and nothing here checks it
         * against the access token.
         */
        public CaptureNormalSpiritBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        private long timestamp;

        public CaptureNormalSpiritBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public CaptureNormalSpiritBuilder setSid(String sid) {
            this.sid = sid;
            return this;
        }

        public CaptureNormalSpiritBuilder setSpiritId(String spiritId) {
            this.spiritId = spiritId;
            return this;
        }

        private String spiritId;

        public CaptureNormalSpiritRequest build(Context context, Class clx, Response.Listener listener, Response.ErrorListener errorListener) {

            // StringBuffer appends a null field as the text null, so an unset spirit id is sent as
            // spirit_id=null.
            String url = new StringBuffer(ArConfig.apiBaseUrl)
                    .append("captureNormalSpirit.do")
                    .append("?access_token=")
                    .append(accessToken)
                    .append("&sid=")
                    .append(sid)
                    .append("&app_id=" + ArSDKManager.getInstance().getAppid(context))
                    .append("&spirit_id=")
                    .append(spiritId)
                    .append("&version=")
                    .append(ArVersion.makeVersionParam())
                    .append("&timestamp=" + timestamp)

                    .toString();


            return new CaptureNormalSpiritRequest(context, url, clx, listener, errorListener);

        }
    }
}
