/*
 * Pop-up item sent by the server: id, title, icon, content and url strings, plus an int type meant
 * to match one of the four type constants. getSpriteNumber turns the id into a number only for
 * sprite items.
 */
package com.ar.quaroro.Bean;

import cn.evledex.pns.helper.PNSLoger;

public class PopBean {

    private static final String TAG = "bean";
    public final static int TYPE_SPRITE = 1;//精灵
    public final static int TYPE_PRIZE = 2;//奖品
    public final static int TYPE_ADS = 3;//广告
    public final static int TYPE_ARPHOTO = 4;//AR拍照

    String popId;
    String popTitle;
    String popIcon;
    /**
     * Stays 0 when never set, and 0 matches none of the TYPE_ constants.
     */
    int popType;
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

    public int getPopType() {
        return popType;
    }

    public void setPopType(int popType) {
        this.popType = popType;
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

    /**
     * Parses popId only when popType is TYPE_SPRITE; for example, type 1 with id "12" gives 12.
     * Any other type logs a message and returns -1. For a sprite whose id is null or not a decimal
     * integer, Integer.valueOf throws NumberFormatException.
     */
    public int getSpriteNumber(){
        int num=-1;
        if(popType==TYPE_SPRITE) {
            num= Integer.valueOf(popId);
        }
        else
        {
            PNSLoger.mustShowMsg(TAG,"wrong api!! ");
        }
        return num;
    }

    @Override
    public String toString() {
        return "bean:{" +
                "type=" + popType +
                ",id=" + popId +
                ",content=" + popContent +
                ",title=" + popTitle;

    }
}
