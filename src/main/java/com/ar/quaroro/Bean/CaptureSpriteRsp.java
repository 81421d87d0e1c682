/*
 * Response bean for a sprite capture: the inherited status fields plus one PopBean result.
 */
package com.ar.quaroro.Bean;

public class CaptureSpriteRsp extends BaseBean {
    public final static String TAG = "CaptureSpriteRsp";
    private PopBean result;

    /**
     * Delegates to BaseBean, so the result bean is left out of the printed text.
     */
    @Override
    public String toString() {
        return   super.toString();
    }

    public PopBean getResult() {
        return result;
    }

    public void setResult(PopBean result) {
        this.result = result;
    }
}
