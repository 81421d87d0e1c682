/*
 * Carries the list of target pictures as parsed from the reply; each entry pairs a picture's id,
 * URL and name with the business text and link tied to it, and the class holds values without any
 * checks.
 */
package com.ar.quaroro.Bean;

import java.util.List;

/** The target pictures of the scan (getScanPictureList.do): the pictures the engine looks for and their business. */
public class QueryTargetPicRsp extends BaseBean {
    /**
     * Stays null until setResult is called, and the getter returns it as it is, so callers must
     * handle a null list.
     */
    private List<PicBean> result;

    public List<PicBean> getResult() {
        return result;
    }

    public void setResult(List<PicBean> result) {
        this.result = result;
    }

    /**
     * One target picture; every field is a String and none is validated, so a URL or link is
     * passed on exactly as it was received, null included.
     */
    public static class PicBean {
        private String pictureId;
        private String pictureUrl;
        private String pictureName;
        private String businessIntro;
        private String businessLink;

        public String getPictureId() {
            return pictureId;
        }

        public void setPictureId(String pictureId) {
            this.pictureId = pictureId;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getPictureName() {
            return pictureName;
        }

        public void setPictureName(String pictureName) {
            this.pictureName = pictureName;
        }

        public String getBusinessIntro() {
            return businessIntro;
        }

        public void setBusinessIntro(String businessIntro) {
            this.businessIntro = businessIntro;
        }

        public String getBusinessLink() {
            return businessLink;
        }

        public void setBusinessLink(String businessLink) {
            this.businessLink = businessLink;
        }
    }
}
