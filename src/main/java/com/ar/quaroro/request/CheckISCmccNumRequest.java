/*
 * Builds the isChinaMobileNumber.do request for one phone number. build signs the sid held by
 * ArSDKManager with the current timestamp, sends that sid, the app id, the timestamp, the version
 * and the number as query parameters, and wraps the URL in a BaseRequest that carries the RMKEY
 * cookie.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;
import com.ar.util.TimeUtil;

public class CheckISCmccNumRequest<T> extends BaseRequest<T> {


    public CheckISCmccNumRequest(Context context, String url, Class<T> clx, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, url, clx, listener, errorListener);
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
    }

    public static class CheckISCmccNumBuilder {
        private String phoneNumber;

        public CheckISCmccNumBuilder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public CheckISCmccNumRequest build(Context context, Class clx, Response.Listener listener, Response.ErrorListener errorListener) {
            // The sid comes from ArSDKManager, as in the activity check, not from ArConfig as in
            // the capture requests.
            final String TOKEN = ArSDKManager.getInstance().getSid();
            long timestamp = TimeUtil.now();

            // phoneNumber is appended unencoded; if it is unset the query ends with
            // phonenumber=null.
            String url = ArConfig.apiBaseUrl
                    + "isChinaMobileNumber.do?"
                    + "access_token=" + ArConfig.buildSignature(TOKEN, timestamp, context)
                    + "&sid=" + TOKEN
                    + "&app_id=" + ArSDKManager.getInstance().getAppid(context)
                    + "&timestamp=" + timestamp
                    + "&version=" + ArVersion.makeVersionParam()
                    + "&phonenumber=" + this.phoneNumber
                    ;


            return new CheckISCmccNumRequest<>(context,url,clx,listener,errorListener);

        }
    }
}
