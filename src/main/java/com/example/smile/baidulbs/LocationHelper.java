/*
 * Requests a Baidu location fix and passes usable results to a LocationCallback. The constructor
 * registers itself with a new LocationClient and starts it right away, so creating the helper is
 * enough to begin locating. onReceiveLocation filters each result before calling back.
 */
package com.example.smile.baidulbs;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper implements BDLocationListener {
    private LocationCallback callback;
    private Context context;
    //baidu定位SDK
    public LocationClient locationClient = null;
    public LocationHelper(Context context, LocationCallback callback){
        this.callback=callback;
        this.context = context;

        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);
        startLocation();
    }
    /**
     * 设置并开始定位
     * */
    private void startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the SDK for a single fix instead of periodic updates.
        option.setScanSpan(0);
        //是否需要地址信息
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Log.e("LBS","开始调用locationResult");
        // Only GPS fixes, or network fixes with a nonzero latitude, reach the callback. Any other
        // location type is dropped, so the caller may never hear back.
        if(callback!=null&&(bdLocation.getLocType()== BDLocation.TypeGpsLocation||(bdLocation.getLocType()== BDLocation.TypeNetWorkLocation&&bdLocation.getLatitude()!=0)))
            callback.onLocationReceived(bdLocation);
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {
        Log.e("连接热点信息",s);
    }
}
