/*
 * Mutable SpriteLocation filled by setters. Each getter returns the value last set, and every
 * value is null until its setter runs. Unlike SpriteBeanAdp, it can carry coordinates and a POI id
 * as well as a sprite id.
 */
package com.ar.quaroro.Bean.adpter;

import com.ar.alrevo.SpriteLocation;

/**
 * 经纬度构造
 */
public class SpriteBeanLBSAdp implements SpriteLocation {
    private String latitude;
    private String longitude;
    private String poiId;
    String spriteid;


    public SpriteBeanLBSAdp(){

    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public String getPoiId() {
        return poiId;
    }

    @Override
    public String getSpriteId() {
        return spriteid;
    }

    public void setSpriteid(String spriteid) {
        this.spriteid = spriteid;
    }
}
