/*
 * Response bean for a demo scan: the inherited status fields plus one nested content object
 * describing the sprite found. Unlike PopBean, the content has no type field, so nothing here
 * checks that it is a sprite.
 */
package com.ar.quaroro.Bean;

public class CaptureDemoScanSpiritRsp extends BaseBean {

    /**
     * getResult returns null until this is set, so read it only after checking isSuccess and null.
     */
    CaptureDemoScanContent result;

    public CaptureDemoScanContent getResult() {
        return result;
    }

    public void setResult(CaptureDemoScanContent result) {
        this.result = result;
    }


    /**
     * popId	精灵Id
     popTitle	精灵标题
     popIcon	精灵图标地址
     popContent	精灵简介
     popUrl	精灵更多详情访问地址
     */
    public static class CaptureDemoScanContent {

        /**
         * Every pop field is kept as a string, and popId is never parsed here, so a non-numeric id
         * is stored unchanged.
         */
        String popId;
        String popTitle;
        String popIcon;
        String popContent;
        String popUrl;

        public String getPopId() {
            return popId;
        }

        public void setPopId(String popId) {
            this.popId = popId;
        }

        public String getPopTitle() {
            return popTitle;
        }

        public void setPopTitle(String popTitle) {
            this.popTitle = popTitle;
        }

        public String getPopIcon() {
            return popIcon;
        }

        public void setPopIcon(String popIcon) {
            this.popIcon = popIcon;
        }

        public String getPopContent() {
            return popContent;
        }

        public void setPopContent(String popContent) {
            this.popContent = popContent;
        }

        public String getPopUrl() {
            return popUrl;
        }

        public void setPopUrl(String popUrl) {
            this.popUrl = popUrl;
        }
    }
}
