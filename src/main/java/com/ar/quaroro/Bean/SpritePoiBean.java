/*
 * Holds the parsed list of nearby sprites, each pairing a sprite id with the POI it sits at, that
 * POI's name and its position.
 */
package com.ar.quaroro.Bean;

import java.util.List;

/** The sprites near a position (getNearbySpirits.do), each at its POI, in the server's coordinates. */
public class SpritePoiBean extends BaseBean {
    /**
     * Null until set; the getter hands back the same list, so changes made through it show in this
     * bean.
     */
    private List<ResultData> result;

    public List<ResultData> getResult() {
        return result;
    }

    public void setResult(List<ResultData> result) {
        this.result = result;
    }

    public static class ResultData {
        /**
         * Latitude and longitude stay strings as received; a caller must parse them to numbers,
         * and a null or non-numeric value only fails at that point.
         */
        private String latitude;
        private String longitude;
        private String spiritId;
        private String poiId;
        private String poiName;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getSpiritId() {
            return spiritId;
        }

        public void setSpiritId(String spiritId) {
            this.spiritId = spiritId;
        }

        public String getPoiId() {
            return poiId;
        }

        public void setPoiId(String poiId) {
            this.poiId = poiId;
        }

        public String getPoiName() {
            return poiName;
        }

        public void setPoiName(String poiName) {
            this.poiName = poiName;
        }
    }
}
