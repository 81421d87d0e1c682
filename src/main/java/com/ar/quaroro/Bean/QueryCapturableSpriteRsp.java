/*
 * Response bean for asking whether a sprite can be captured: a PopBean result plus a reading of
 * the inherited tag_append value as a timed-sprite flag.
 */
package com.ar.quaroro.Bean;

import cn.evledex.pns.helper.PNSLoger;

public class QueryCapturableSpriteRsp extends BaseBean {
    PopBean result;
    public final static String TAG = "QueryCapturableSpriteRsp";

    public PopBean getResult() {
        return result;
    }

    public void setResult(PopBean result) {
        this.result = result;
    }


    public PopBean getTarget() {
        if (result != null) {
            return result;
        }
        return null;
    }

    /**
     * tag_append must hold a String: "1" gives true and any other string gives false. A null value
     * logs an error and gives false, and a non-String value throws ClassCastException at the cast.
     */
    public boolean isTimeSprite() {
        boolean result = false;

        if (this.getTag_append() != null) {
            result = "1".equals((String) this.getTag_append());
        } else {
            PNSLoger.e(TAG,"==tag error************==");
        }
        return result;
    }

    @Override
    public String toString() {
        return "QueryBean:"+result+">>>>>>"+super.toString();
    }
}
