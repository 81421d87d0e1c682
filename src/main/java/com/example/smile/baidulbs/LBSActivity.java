/*
 * Shows the user's position and nearby sprites on a Baidu map, and returns the chosen sprite to
 * the calling activity. On create it builds the views and map listeners, then asks LocationHelper
 * for a fix. Each accepted fix clears and redraws the map and sends one nearby-sprites request,
 * and the requesting flag blocks further redraws until refresh resets it. The response becomes
 * markers whose bundles carry sprite and POI ids. Tapping a marker within MAX_SPRITE_DISTANCE puts
 * those ids and the converted user position into the result intent and finishes. The home button
 * and ArConfig's destroy callback both go back to MainActivity with CLEAR_TOP.
 */
package com.example.smile.baidulbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.garretix.samples.helloar.MainActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.BaseRequest;
import com.ar.quaroro.Bean.SpritePoiBean;
import com.ar.quaroro.VolleyManager;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;
import com.ar.util.TimeUtil;
import mail139.launcher.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在百度地图上显示附近的精灵，并把选中的精灵返回给调用者
 */
public class LBSActivity extends Activity implements ArConfig.DestroyListener, BaiduMap.OnMapClickListener {
    public static final String LOG_TAG = "LBSActivtiy";
    /**
     * Latest fix from LocationHelper. It is replaced on every callback, even when the map is not
     * redrawn, so marker taps measure distance from the newest position.
     */
    private BDLocation currentLocation;
    private BaiduMap baiduMap;
    private MapView mapView;
    /**
     * Sprites from the last successful response; replaced on each success and left as they were on
     * failure.
     */
    private List<SpritePoiBean.ResultData> sprites;

    private LatLng userLatLng;
    private Button backButton, refreshButton;
    private View homeView;
    private static final int MAP_TYPE_SATELLITE = 2;
    /**
     * Extra keys for the result intent; KEY_SPRITE and KEY_POIID are also the bundle keys stored
     * on each sprite marker.
     */
    public static final String KEY_LONGTI = "key_longti";
    public static final String KEY_LATI = "key_lati";
    public static final String KEY_SPRITE = "key_sprite";
    public static final String KEY_POIID = "key_poiid";

    /**
     * Sprite markers from the latest response. The list is cleared in addSpriteMarkers, while the
     * overlays themselves are removed by clearMap.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Created lazily on the first response, reused for every later one and recycled in onDestroy.
     */
    private BitmapDescriptor clickMeIcon;
    private BitmapDescriptor aroundIcon;

    /**
     * The same limit chooses the marker icon in addSpriteMarkers and decides in the click listener
     * whether a sprite can be picked.
     */
    private static final int MAX_SPRITE_DISTANCE = 500;
    /**
     * Reset only by the refresh button and onDestroy. While set, location fixes still update
     * currentLocation but cause no redraw and no new request.
     */
    volatile boolean requesting = false;//true once sprites were requested for the current location
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which initViews calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Views first, because initMapListeners uses baiduMap, which initViews assigns.
        initViews();
        initMapListeners();
        PNSLoger.d(LOG_TAG,"lbsenter");
        requestLocation();
    }
    private void initMapListeners() {
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            private TextView infoView;
            @Override
            public boolean onMarkerClick(Marker marker) {

                baiduMap.hideInfoWindow();
                // Distance from the latest fix to the tapped marker. For example, 620 takes the
                // too-far branch below, while 300 returns the sprite to the caller.
                double d=     DistanceUtil.getDistance(new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()),marker.getPosition());

                //marker为当前位置的处理情况，不可点
                if (currentLocation.getLatitude()!=marker.getPosition().latitude
                        ||currentLocation.getLongitude() !=marker.getPosition().longitude ){

                    if (d>MAX_SPRITE_DISTANCE){
                        // A new TextView is built on each tap, and the info window shows the
                        // marker title with a too-far message at the marker's position.
                        infoView = new TextView(LBSActivity.this);
                        infoView.setTextColor(0xffffffff);
                        infoView.setTextSize(14);
                        infoView.setText(marker.getTitle()+",距离太远,无法捕捉");
                        infoView.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(),"ar_map_pop_bg9"));
                        InfoWindow infoWindow=new InfoWindow(infoView,marker.getPosition(),0);
                        baiduMap.showInfoWindow(infoWindow);
                    }else {
                        double latitude=marker.getPosition().latitude;
                        double longitude=marker.getPosition().longitude;

                        // Extras are set by addSpriteMarkers; a marker without them only gets a
                        // log entry, and the screen stays open.
                        if (marker.getExtraInfo()==null){
                            PNSLoger.mustShowMsg(LOG_TAG,"data error markerclk");
                        }else {
                            // These literal keys equal the values of KEY_POIID and KEY_SPRITE used
                            // when the marker bundle was written.
                            String poiId=marker.getExtraInfo().getString("key_poiid");
                            String spriteId= marker.getExtraInfo().getString("key_sprite");
                            Intent intent=new Intent();

                            // The result carries the user's converted position, not the marker's,
                            // and both numbers are passed as strings.
                            Coordinate coordinate=    CoordinateConverter.toServerCoordinate(currentLocation.getLatitude(),currentLocation.getLongitude());

                            intent.putExtra(KEY_LATI,""+coordinate.getLatitude());
                            intent.putExtra(KEY_LONGTI,""+coordinate.getLongitude());

                            intent.putExtra(KEY_POIID,poiId);
                            intent.putExtra(KEY_SPRITE,spriteId);
                            intent.putExtra("armain_key_from", "lbs");
                            // The caller receives RESULT_OK with both ids, the position and the
                            // armain_key_from extra set to lbs.
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                }

                return false;
            }
        });

        // Clears the touch listeners on both the map and its view, leaving only the click
        // listeners set above.
        baiduMap.setOnMapTouchListener(null);
        mapView.setOnTouchListener(null);
    }
    /**
     * Volley request for the sprite list that adds an RMKEY cookie header, read from ArConfig when
     * the request is built.
     */
    private class SpritePoiRequest<SpritePoiBean> extends BaseRequest {
        public SpritePoiRequest(Context ctx, String url, Class cs, Response.Listener listener, Response.ErrorListener errorListener) {
            super(ctx, url, cs, listener, errorListener);
            //添加cookie
            addHeader("Cookie", "RMKEY=" + ArConfig.getRmKey());
        }
    }
    private void initViews() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        setContentView(ResUtil.getLayoutId(this,"ar_lbs_layout"));
        mapView =(MapView)findViewById(ResUtil.getViewId(this,"mapView"));
        mapView.showZoomControls(false);
        // Child index 1 is hidden only if it is an ImageView or ZoomControls, so any other view at
        // that index is left visible.
        int zoomid=1;
        View zoomView=mapView.getChildAt(zoomid);
        if (zoomView instanceof ImageView||zoomView instanceof ZoomControls){
            zoomView.setVisibility(View.INVISIBLE);
        }
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        //首页
        homeView=findViewById(ResUtil.getViewId(this,"img_home"));
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP closes the activities above an existing MainActivity, and the
                // close_tohome extra is set for it to read.
                Intent intent = new Intent(LBSActivity.this, MainActivity.class);
                //清除所有已经开启的activity，重新打开选中的activity
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("close_tohome",true);
                startActivity(intent);

                finish();
            }
        });
        backButton=(Button)findViewById(ResUtil.getViewId(this,"btn_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult returns RESULT_CANCELED to the caller, with no data.
                finish();
            }
        });

        refreshButton=(Button)findViewById(ResUtil.getViewId(this,"btn_refresh"));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PNSLoger.d(LOG_TAG,"refresclk");
                // Clearing the flag first lets the next fix pass the check in requestLocation and
                // redraw the map.
                requesting=false;
                requestLocation();
            }
        });
    }

    private void requestLocation() {
        //getCurrentPos
        new LocationHelper(getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation currentLoc) {
                PNSLoger.d(LOG_TAG,"getloc:"+currentLoc);
                // Stored before the check, so even ignored fixes move the position used for marker
                // distances.
                currentLocation = currentLoc;
                if (currentLocation!=null&&!requesting){
                    PNSLoger.d(LOG_TAG,"mbdlocres:"+String.valueOf(currentLocation));
                    // The order matters: clear the old overlays, draw the user marker from
                    // currentLocation, then request sprites, which sets requesting and blocks
                    // later fixes.
                    clearMap();
                    initMap();
                    requestSprites();
                }else {
                    PNSLoger.d(LOG_TAG,"mbdlocres error??:"+requesting);
                }
            }
        });

    }


    /**
     * Writes the sid and RM_KEY cookies for the request URL into the WebView cookie store and
     * saves them, using CookieSyncManager before Lollipop and flush from then on.
     */
    private void setCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager=CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "sid=" + ArConfig.getSid());
        cookieManager.setCookie(url, "RM_KEY=" + ArConfig.getRmKey());
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.getInstance().sync();
        }else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * 请求当前位置附近的精灵
     */
    private synchronized void requestSprites(){
        // Set before any network work, so location callbacks that arrive in the meantime skip the
        // redraw.
        requesting = true;
        baiduMap.hideInfoWindow();
        RequestQueue requestQueue = VolleyManager.getInstance().getRequestQueue(getApplication());
        Coordinate coordinate=CoordinateConverter.toServerCoordinate(currentLocation.getLongitude(),currentLocation.getLatitude());
        // One timestamp both signs the access token and is sent as the timestamp parameter, so the
        // two values match.
        long timestamp= TimeUtil.now();
        String header=ArConfig.apiBaseUrl+"getNearbySpirits.do?access_token="+ ArConfig.buildSignature(ArConfig.getSid(),timestamp,LBSActivity.this);
        String versionParam="&version="+ArVersion.makeVersionParam();
        String url=header+"&sid="+ArConfig.getSid()+"&app_id="+ArSDKManager.getInstance().getAppid(getApplication())+"&timestamp="+timestamp+versionParam+"&user_longitude="+coordinate.getLatitude()+"&user_latitude="+coordinate.getLongitude();

        setCookies(LBSActivity.this,url);
        SpritePoiRequest request=new SpritePoiRequest(
                LBSActivity.this,
                url,
                SpritePoiBean.class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object spritePoiBean) {

                        handleResponse((SpritePoiBean)spritePoiBean);

                    }
                    // A null or unsuccessful result shows the no-sprite toast and keeps the
                    // previous sprites list.
                    public void handleResponse(SpritePoiBean serviceResult){

                        if (serviceResult != null && serviceResult.isSuccess()) {
                            //list result
                            sprites=serviceResult.getResult();
                            //mark on map
                            addSpriteMarkers(sprites);
                        } else {
                            PNSLoger.d(LOG_TAG, "reps err:");
                            //tip no sprite here
                            showNoSpriteToast();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PNSLoger.d(LOG_TAG, "net err:"+volleyError);
                        //tip no sprite here
                        showNoSpriteToast();
                    }
                }
        );
        request.addHeader("Cookie", "RMKEY="+ ArConfig.getRmKey());
        // Volley calls the listeners later, so sprite markers appear only after the response
        // arrives.
        requestQueue.add(request);
    }

    private void showNoSpriteToast() {
        ToastUtil.showToast(LBSActivity.this,"当前位置没有精灵，请移步其他地方");
    }


    private void clearMap(){
        // Removes every overlay, so initMap has to draw the user marker again afterwards.
        baiduMap.clear();

    }
    protected void initMap() {
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(true);
        // Zoom level 17 is set first, and animateMapStatus below then centres the map on the user.
        MapStatusUpdate status= MapStatusUpdateFactory.zoomTo(17);
        baiduMap.setMapStatus(status);
        baiduMap.getUiSettings().setCompassEnabled(false);//隐藏指南针
        userLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        //定位图标
        BitmapDescriptor currentLocationIcon = BitmapDescriptorFactory.fromResource(ResUtil.getDrawableId(this,"icon_center"));
        // Anchor (0.5, 1) puts the icon's bottom centre on the position, and zIndex 7 draws it
        // above the sprite markers at 5.
        MarkerOptions currentoption = new MarkerOptions().position(userLatLng).icon(currentLocationIcon).anchor(0.5f,1).zIndex(7).perspective(true);
        baiduMap.addOverlay(currentoption);
        MapStatusUpdate center = MapStatusUpdateFactory.newLatLng(userLatLng);
        baiduMap.animateMapStatus(center);
    }

    /**
     * 为每个精灵添加marker
     */
    public void addSpriteMarkers(List<SpritePoiBean.ResultData> sprites) {
        // Only the list is reset here; the old overlays were already removed by clearMap.
        markers.clear();
        if (clickMeIcon==null){
            clickMeIcon=  BitmapDescriptorFactory.fromResource(ResUtil.getDrawableId(this,"ar_click_me"));
        }

        if (aroundIcon==null){
            aroundIcon=  BitmapDescriptorFactory.fromResource(ResUtil.getDrawableId(this,"icon_around"));
        }

        for (SpritePoiBean.ResultData sprite : sprites) {
            try {

            Log.e("LBS","纬度="+sprite.getLatitude()+"  经度="+sprite.getLongitude());
            // Coordinates arrive as strings, and a bad value throws inside the try, so that sprite
            // is skipped and the loop continues.
            Coordinate coordinate=CoordinateConverter.fromServerCoordinate(Double.parseDouble(sprite.getLatitude()),Double.parseDouble(sprite.getLongitude()));
            LatLng latLng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
            double d = DistanceUtil.getDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), latLng);
            // aroundIcon is the default. For example, a sprite 300 away gets clickMeIcon, while
            // one 800 away or exactly at the user keeps aroundIcon.
            BitmapDescriptor itemIcon=aroundIcon;

            if (currentLocation.getLatitude() == latLng.latitude && currentLocation.getLongitude() == latLng.longitude) {
                // the user's own position keeps the default icon
            } else if (d <= MAX_SPRITE_DISTANCE) {
                itemIcon =  clickMeIcon;
            }
            MarkerOptions marker = new MarkerOptions().position(latLng).icon(itemIcon).zIndex(5);
            Marker m=(Marker)baiduMap.addOverlay(marker);
            //附加数据供点击后使用
                Bundle b=new Bundle();
                b.putString(KEY_SPRITE,sprite.getSpiritId());
                b.putString(KEY_POIID,sprite.getPoiId());
                m.setExtraInfo(b);
                m.setTitle(sprite.getPoiName());
                markers.add(m);
            } catch (Exception e) {
                Log.e("test", "error "+e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The map view is destroyed along with the activity, and the flag and both icons are
        // reset.
        mapView.onDestroy();
        mapView = null;
        requesting = false;
        if (clickMeIcon != null) {
            clickMeIcon.recycle();
            clickMeIcon = null;
        }
        if (aroundIcon != null) {
            aroundIcon.recycle();
            aroundIcon = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Registered again on every resume, so ArConfig's destroy callback reaches this activity.
        ArConfig.setDestroyListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onMapClick(LatLng mapClick) {
    }



    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Shows the name of the tapped base-map POI in a short toast.
        Toast.makeText(this, mapPoi.getName(), Toast.LENGTH_SHORT).show();

        return false;
    }


    @Override
    public void destroy() {
        // Called through ArConfig.DestroyListener: returns to MainActivity with CLEAR_TOP and the
        // close_to_applogin extra, then closes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        //清除所有已经开启的activity，重新打开选中的activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("close_to_applogin", true);
        startActivity(intent);
            finish();
    }
}
