/*
 * Response bean for capturing a sprite from an image scan, carrying the status fields and one
 * PopBean result.
 */
package com.ar.quaroro.Bean;

public class CaptureSpriteByImageScanRsp extends BaseBean {

    PopBean result;

    public PopBean getResult() {
        return result;
    }

    public void setResult(PopBean result) {
        this.result = result;
    }
}
