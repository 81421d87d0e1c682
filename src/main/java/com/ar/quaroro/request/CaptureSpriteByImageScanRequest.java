/*
 * Builds the captureScanSpirit.do request that reports a scanned image by its id. The class is
 * generic in T, yet it always extends BaseRequest of CaptureSpriteByImageScanRsp, so its listener
 * and class are typed to that bean whatever T is. build takes the sid from ArConfig and signs it
 * with the current time itself, rather than reading the builder's accessToken or sid fields, and
 * adds the image id and version.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;
import com.ar.quaroro.Bean.CaptureSpriteByImageScanRsp;
import com.ar.util.TimeUtil;

public class  CaptureSpriteByImageScanRequest<T> extends BaseRequest<CaptureSpriteByImageScanRsp>{


    public CaptureSpriteByImageScanRequest(final Context context, String url, Class<CaptureSpriteByImageScanRsp> clx, Response.Listener<CaptureSpriteByImageScanRsp> listener, Response.ErrorListener errorListener) {
        super(context, url, clx, listener, errorListener);
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
    }

    public static class CaptureSpriteByImageScanBuilder {
        /**
         * Package-private, so other code in this package can read or write these fields directly,
         * besides the accessors.
         */
        String accessToken;
        String sid;

        String imageId;

        public String getImageId() {
            return imageId;
        }

        public CaptureSpriteByImageScanBuilder setImageId(String imageId) {
            this.imageId = imageId;
            return this;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public CaptureSpriteByImageScanBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public String getSid() {
            return sid;
        }

        /**
         * Unlike the other setters this returns void, so it cannot sit inside a setter chain.
         */
        public void setSid(String sid) {
            this.sid = sid;
        }

        public CaptureSpriteByImageScanRequest build(Context context,Class clx, Response.Listener listener, Response.ErrorListener errorListener) {
            // The timestamp is read once, so the signed value and the timestamp parameter always
            // match.
            long timestamp = TimeUtil.now();
            final String TOKEN = ArConfig.buildSignature(ArConfig.getSid(), timestamp, context);
            String url = ArConfig.apiBaseUrl
                    + "captureScanSpirit.do?"
                    + "access_token=" + TOKEN
                    + "&sid=" + ArConfig.getSid()
                    + "&app_id=" + ArSDKManager.getInstance().getAppid(context)
                    + "&timestamp=" + timestamp
                    + "&version=" + ArVersion.makeVersionParam()
                    + "&image_id=" + imageId;

            // the response type is fixed; the passed class is not used
            return  new CaptureSpriteByImageScanRequest<CaptureSpriteByImageScanRsp>(context, url, CaptureSpriteByImageScanRsp.class, listener, errorListener);

        }

    }
}
