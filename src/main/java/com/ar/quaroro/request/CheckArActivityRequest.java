/*
 * Builds the isActivityOpen.do request that sends a phone number and device details (manufacturer,
 * model, brand, level and CPU) along with a signed sid. The builder gathers values through chained
 * setters. build signs the sid held by ArSDKManager with the current timestamp, passes each device
 * field through DeviceUtil.encode before appending it, and appends the phone number and version as
 * they are. The request has null extra headers and carries the RMKEY cookie.
 */
package com.ar.quaroro.request;

import android.content.Context;

import com.android.volley.Response;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;
import com.ar.util.DeviceUtil;
import com.ar.util.TimeUtil;

public class CheckArActivityRequest<T> extends BaseRequest<T> {

    public CheckArActivityRequest(Context context, String url, Class<T> clx, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(context, url, clx, listener, errorListener, null);
        super.addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
    }

    public static class CheckArActivityBuilder {
        public CheckArActivityBuilder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public CheckArActivityBuilder setManufacture(String manufacture) {
            this.manufacture = manufacture;
            return this;
        }

        public CheckArActivityBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        public CheckArActivityBuilder setLevel(String level) {
            this.level = level;
            return this;
        }

        public CheckArActivityBuilder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public CheckArActivityBuilder setCpu(String cpu) {
            this.cpu = cpu;
            return this;
        }

        private String manufacture;
        private String model;
        private String level;
        private String brand;
        private String cpu;
        private String phone;

        public CheckArActivityBuilder() {

        }


        /**
         * Renders the six fields as name and value pairs after a leading < with no closing mark,
         * in a different order from the setters; unset fields show as null.
         */
        @Override
        public String toString() {
            return "<" + "manufacture:" + this.manufacture + ",level=" + this.level + ",cpu=" + this.cpu + ",brand=" + this.brand + ",phone=" + this.phone + ",model=" + this.model;

        }


        public CheckArActivityRequest build(Context context, Class clx, Response.Listener listener, Response.ErrorListener errorListener) {
            // Signs the sid from ArSDKManager, not ArConfig.getSid() as the capture requests do.
            final String TEST_TOKEN = ArSDKManager.getInstance().getSid();

            // One timestamp is used for both the signature and the timestamp parameter, so the two
            // agree.
            long timestamp = TimeUtil.now();
            // Only the five device strings pass through DeviceUtil.encode; phone goes in as it is,
            // and an unset phone appears as phone=null.
            StringBuffer builder = new StringBuffer(ArConfig.apiBaseUrl)
                    .append("isActivityOpen.do")
                    .append("?access_token=" + ArConfig.buildSignature(TEST_TOKEN, timestamp, context))
                    .append("&sid=" + TEST_TOKEN)
                    .append("&app_id=" + ArSDKManager.getInstance().getAppid(context))
                    .append("&timestamp=" + timestamp)
                    .append("&phone=" + this.phone)
                    .append("&manufacture=" + DeviceUtil.encode(this.manufacture))
                    .append("&model=" + DeviceUtil.encode(this.model))
                    .append("&brand=" + DeviceUtil.encode(this.brand))
                    .append("&level=" + DeviceUtil.encode(this.level))
                    .append("&cpu=" + DeviceUtil.encode(this.cpu))
                    .append("&version=")
                    .append(ArVersion.makeVersionParam())
                    ;
            // build takes a raw Class and raw listeners, so the diamond infers T from them without
            // a compile-time check that clx and the listeners agree.
            return new CheckArActivityRequest<>(context, builder.toString(), clx, listener, errorListener);
        }
    }
}
