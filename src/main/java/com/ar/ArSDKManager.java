/*
 * Keeps one shared instance holding session values, a phone string and a UI callback that other
 * code reads back through getters. checkArOpen stores the listener and logs version details. It
 * then requires both a gravity sensor and a magnetic field sensor. If either is missing, it tells
 * the listener false at once and stops. Otherwise it hands the activity, email string and listener
 * to a new ArDoorChecker and starts its check. The app id and secret are read from string
 * resources on each call, not cached.
 */
package com.ar;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;
import com.calbera.view.ArDoorChecker;

/**
 * AR SDK 管理器
 */
public class ArSDKManager {

    private static final String TAG = "ArSDKManager";

    /**
     * 获取应用appid的字符串资源名
     */
    private final static String key_app_id = "app_id";

    /**
     * 获取应用appsecret的字符串资源名
     */
    private final static String key_app_secret = "app_secret";
    String  appsource;

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls get the same
     * object.
     */
    private static ArSDKManager instance;

    private String msid;
    private String mrmkey;
    private String phone;
    private UIRequst muireq;
    /**
     * Overwritten by each checkArOpen call, so it refers to the latest caller's listener.
     */
    private ArOpenListener mlistenner;

    private void ArSDKManager() {
    }

    public static synchronized ArSDKManager getInstance() {
        if (instance == null) instance = new ArSDKManager();
        return instance;
    }

    //********************外部接口********************
    public interface ArOpenListener{
        void notifyAr( boolean isOpen, String downUrl);
    }

    public  interface  UIRequst{
        public void toLogin();
        public void toLookEmail(Context con);
    }

    /**
     * Replaced by each checkArOpen call that passes the sensor test; earlier checkers are no
     * longer referenced here.
     */
    private ArDoorChecker mCheck;



    /**
     * Argument order is sid first, then rmkey; getSid and getRMkey return these values until the
     * next call.
     */
    public void setSession(String sid, String rmkey){
        mrmkey = rmkey;
        msid = sid;
    }
    public void setPhone( String  phone){
         this.phone  = phone;
    }

    public UIRequst getUIRequst() {
        return muireq;
    }

    public void setUIRequestHandle(UIRequst muireq){
        this.muireq = muireq;
    }



    public String getPhone(){
        return  phone;
    }
    public String getSid(){
        return  msid;
    }

    public String getRMkey(){
        return  mrmkey;
    }

    /**
     * Looks up the string resource named "app_id" through ResUtil each time, so the result follows
     * the passed context's resources.
     */
    public String getAppid(Context con){
        return ResUtil.getString(con, key_app_id);
    }

    public String getAppSecret(Context con){
        return ResUtil.getString(con, key_app_secret);
    }



    public void checkArOpen(Activity con, String eml, ArOpenListener li) {
        mlistenner = li;
        // Sets the logger's package name before the first log line so that log entries carry it.
        PNSLoger.setPkgName(con.getPackageName());
        PNSLoger.d(TAG,"checkAR:"+ArVersion.Version+","+ArVersion.appendString+","+con.getPackageName());
        // With a missing sensor, the listener receives false with "sensor nook" in place of a
        // download URL, and no checker is created.
        if(!checkSensorOk(con)){
            li.notifyAr( false,  "sensor nook");
            return;
        }
        mCheck = new ArDoorChecker(con, eml, li);
        mCheck.check();
    }


    /**
     * Both sensors are required: a device with a magnetic field sensor but no gravity sensor
     * yields false.
     */
    private boolean checkSensorOk(Context con){
        SensorManager sensorManager = (SensorManager) con.getSystemService(con.SENSOR_SERVICE);
        //gravity
        Sensor mGsensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        //magnetic field
        Sensor mMsensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        boolean sensorok  =  !( mGsensor==null||mMsensor==null);
        PNSLoger.mustShowMsg(TAG, "sensorok=="+sensorok);
       return  sensorok;


    }
}
