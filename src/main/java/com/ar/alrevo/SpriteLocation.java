package com.ar.alrevo;

/**
 * 精灵位置
 */

public interface SpriteLocation {
    /**
     * 获取精灵角标
     */

    public String getSpriteId();

    /**
     * 获取纬度
     */

    public String getLatitude();

    /**
     * 获取经度
     */

    public String getLongitude();

    /**
     * 获取poiid
     */
    public String getPoiId();
}
