/*
 * Response bean for capturing a sprite at a point of interest: the status fields plus one PopBean
 * result, null until set.
 */
package com.ar.quaroro.Bean;

public class CaptureSpriteByPoiRsp extends BaseBean {
    public final static String TAG = "CaptureSpriteByPoiRsp";

    private PopBean result;

    public PopBean getResult() {
        return result;
    }

    public void setResult(PopBean result) {
        this.result = result;
    }
}
