/*
 * Builds the getRandomSpirit.do request from an access token, sid and timestamp that the caller
 * supplies, so nothing is signed or timed here. build joins them with the app id and version into
 * a query URL and passes null extra headers to the constructor, which then adds the RMKEY cookie.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;

import java.util.Map;

public class QueryCapturableSpriteRequest<T> extends BaseRequest<T> {

    /**
     * String codes 0, 1 and 2 for default, random and limited modes; build itself adds no mode
     * parameter to the URL.
     */
    public final static String MODE_DEFAULT = "0";
    public final static String MODE_RANDOM = "1";
    public final static String MODE_LIMITED = "2";


    /**
     * Unlike the other request constructors here, this one takes a headers map and forwards it to
     * BaseRequest; the cookie is added after that, whatever map is passed.
     */
    public QueryCapturableSpriteRequest(final Context context, String url, Class<T> clx, Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(context, url, clx, listener, errorListener, headers);
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
    }

    public static class QueryCapturableSpriteBuilder {

        public QueryCapturableSpriteBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public QueryCapturableSpriteBuilder setSid(String sid) {
            this.sid = sid;
            return this;
        }

        public String getTimestamp() {
            return timestamp;
        }

        /**
         * The timestamp is held as a String and this setter returns void, so it is set outside the
         * setter chain and sent exactly as given.
         */
        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        private String accessToken;
        private String sid;
        private String timestamp;

        public QueryCapturableSpriteRequest build(Context context, Class clx, Response.Listener listener, Response.ErrorListener errorListener) {
            // Each field is appended as it is, and an unset one becomes the text null, e.g.
            // timestamp=null.
            StringBuffer builder = new StringBuffer(ArConfig.apiBaseUrl)
                    .append("getRandomSpirit.do")
                    .append("?access_token=")
                    .append(this.accessToken)
                    .append("&sid=")
                    .append(this.sid)
                    .append("&app_id=")
                    .append(ArSDKManager.getInstance().getAppid(context))
                    .append("&version=")
                    .append(ArVersion.makeVersionParam())
                    .append("&timestamp=")
                    .append(this.timestamp)
                    ;
            String url = builder.toString();

            return new QueryCapturableSpriteRequest<>(context, url, clx, listener, errorListener, null);

        }

    }
}
