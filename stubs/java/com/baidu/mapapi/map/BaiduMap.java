// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry): the map of a MapView. It keeps the markers,
// the info window and the status (centre, zoom) it is given; its MapView shows the markers and the info window where
// they stand around the centre, over no map, and a tap on a marker goes to the marker click listener.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindow infoWindow;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.showOverlays();
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Removes every marker and the info window. */
    public void clear() {
        markers.clear();
        infoWindow = null;
        view.showOverlays();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        view.showOverlays();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        view.showOverlays();
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.showOverlays();
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The map has no places of its own and no ground to tap, so there is nothing to report. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /** The stand-in takes no gestures on the map (no panning or zooming), so there is nothing to report. */
    public void setOnMapTouchListener(OnMapTouchListener listener) {
    }

    /** There is one kind of map, and it draws no ground. */
    public void setMapType(int mapType) {
    }

    /** The stand-in has no traffic data. */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** The device's position is shown by the marker its owner adds. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
