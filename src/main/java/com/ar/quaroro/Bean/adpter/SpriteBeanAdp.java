/*
 * Answers the SpriteLocation calls with a sprite id only; latitude, longitude and POI id always
 * come back null.
 */
package com.ar.quaroro.Bean.adpter;

import com.ar.alrevo.SpriteLocation;
import com.ar.quaroro.Bean.PopBean;
import com.ar.util.LogTags;
import cn.evledex.pns.helper.PNSLoger;

/**
 * Bean 的适配器 负责将PopBean适配到 SpriteLocation
 * 提供通过id获取精灵信息的构造
 */
public class SpriteBeanAdp implements SpriteLocation {
    private int mSpritenum;
    //输入Bean适配器
    private final   PopBean popBean;
    //通过id获取精灵信息
    private String mid;
    //默认构造， 通过谈的id 获取精灵信息
    public SpriteBeanAdp(){
        popBean=null;
    }
    //通过bean 获得精灵信息
    public SpriteBeanAdp(PopBean popBean){

        this.popBean=popBean;
    }
    @Override
    public String getLatitude() {

        return null;
    }

    @Override
    public String getLongitude() {
        return null;
    }

    @Override
    public String getPoiId() {
        return null;
    }
    /**
     * Only logs when the wrapped bean is not a sprite; it does not stop getSpriteId from returning
     * the id.
     */
    private void check(){
        if(popBean!=null) {
            if (popBean.getPopType() != PopBean.TYPE_SPRITE) {
                PNSLoger.mustShowMsg(LogTags.TAG,"typeerror");
            }
        }
    }
    @Override
    public String getSpriteId() {
        check();
        // With a bean, popId wins and setSpriteId has no effect. Without one, the result is
        // whatever setSpriteId stored, or null before any call.
        return popBean!=null?popBean.getPopId(): mid;
    }

    public void setSpriteId(String spriteid) {
        this.mid=spriteid;
    }
}
