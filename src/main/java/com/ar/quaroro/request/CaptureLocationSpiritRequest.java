/*
 * Builds the query URL for the captureLocationSpirit.do endpoint from a user's longitude and
 * latitude, a POI id and a spirit id, and wraps it in a BaseRequest that carries an RMKEY cookie.
 * Callers fill the nested builder through chained setters and then call build, which reads the
 * current time, signs ArConfig.getSid() with it and appends both to the query string. The
 * builder's userId and accessKey setters store values that build does not put into the URL.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;
import com.ar.util.TimeUtil;

public class CaptureLocationSpiritRequest <T> extends BaseRequest <T>{

    public CaptureLocationSpiritRequest(final Context context, String url, Class<T> clx, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, url, clx, listener, errorListener);
        // The cookie value is read from ArConfig when the request object is constructed, so a key
        // changed later does not reach requests already built.
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());

    }
    public static class CaptureLocationSpiritBuilder {

        public CaptureLocationSpiritBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        private String userId;
        private String accessKey;

        public CaptureLocationSpiritBuilder setAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public CaptureLocationSpiritBuilder setLongitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public CaptureLocationSpiritBuilder setLatitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        private String longitude;
        private String latitude;
        private String poiId;

        public CaptureLocationSpiritBuilder setPoiId(String poiId) {
            this.poiId = poiId;
            return this;
        }

        public CaptureLocationSpiritBuilder setSpiritId(String spiritId) {
            this.spiritId = spiritId;
            return this;
        }

        private String spiritId;


        /**
         * Signs ArConfig.getSid() with a timestamp taken here, so the request carries the time of
         * build rather than the time of sending.
         */
        public CaptureLocationSpiritRequest build(Context context, Class clx, Response.Listener listener, Response.ErrorListener errorListener) {
            // One clock read feeds both the signature and the timestamp parameter, so if it
            // returns 1700 the URL carries timestamp=1700 beside a token signed over 1700.
            long timestamp = TimeUtil.now();
            final String TOKEN = ArConfig.buildSignature(ArConfig.getSid(), timestamp, context);
            // Values are concatenated as they are, with no encoding; a setter left uncalled puts
            // the text null into the query, e.g. poi_id=null.
            String url = ArConfig.apiBaseUrl
                    + "captureLocationSpirit.do?"
                    + "access_token=" + TOKEN
                    + "&sid=" + ArConfig.getSid()
                    + "&app_id=" + ArSDKManager.getInstance().getAppid(context)
                    + "&timestamp=" + timestamp
                    + "&version=" + ArVersion.makeVersionParam()
                    + "&user_longitude=" + longitude
                    + "&user_latitude=" + latitude
                    + "&poi_id=" + poiId
                    + "&spirit_id=" + spiritId

                    ;


            return new CaptureLocationSpiritRequest<>(context, url, clx, listener, errorListener);

        }

    }

}
