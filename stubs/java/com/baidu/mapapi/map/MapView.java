// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry): the view of a map. It draws no map; it
// shows each marker's icon and the info window where they stand around the map's centre at its zoom level (web map
// scale), and a tap on a marker's icon (a view tagged with its Marker) goes to the map's marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in has no zoom controls to show. */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                showOverlays();
            }
        });
    }

    /** Lays the markers (the higher zIndex on top) and the info window out anew. */
    void showOverlays() {
        removeAllViews();
        List<Marker> markers = new ArrayList<>(map.getMarkers());
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.options.zIndex - b.options.zIndex;
            }
        });
        for (final Marker marker : markers) {
            ImageView icon = new ImageView(getContext());
            if (marker.options.icon != null) {
                icon.setImageResource(marker.options.icon.resId);
            }
            icon.setTag(marker);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.clickMarker(marker);
                }
            });
            place(icon, marker.options.position, marker.options.anchorX, marker.options.anchorY, 0);
        }
        InfoWindow infoWindow = map.getInfoWindow();
        if (infoWindow != null) {
            place(infoWindow.view, infoWindow.position, 0.5f, 1f, infoWindow.yOffset);
        }
    }

    /** Adds the view with its anchor point on the screen point of the position. */
    private void place(View view, LatLng position, float anchorX, float anchorY, int yOffset) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        MapStatus status = map.getMapStatus();
        // Web map scale: metres per pixel at this latitude and zoom level.
        double metresPerPixel = 156543.034 * Math.cos(Math.toRadians(status.target.latitude)) / Math.pow(2, status.zoom);
        double east = Math.toRadians(position.longitude - status.target.longitude) * 6371008.8 * Math.cos(Math.toRadians(status.target.latitude));
        double north = Math.toRadians(position.latitude - status.target.latitude) * 6371008.8;
        int x = (int) Math.round(getWidth() / 2.0 + east / metresPerPixel);
        int y = (int) Math.round(getHeight() / 2.0 - north / metresPerPixel) + yOffset;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = x - Math.round(view.getMeasuredWidth() * anchorX);
        params.topMargin = y - Math.round(view.getMeasuredHeight() * anchorY);
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, params);
    }
}
