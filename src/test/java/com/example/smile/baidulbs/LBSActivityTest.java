/*
 * Tests the map of sprites end to end, starting from the catch screen. The catch screen launches
 * the map for a result, and the intent it captures is used both to build the map activity and to
 * hand the answer back. Simulated GPS fixes drive which markers the map draws. The test checks
 * each sprite marker's icon against its distance from the device. It taps a far sprite, which only
 * shows an info window, then refreshes at a new fix and taps a near sprite, which finishes the
 * map. The map's result is then replayed into the catch screen, where the sprite can be caught.
 */
package com.example.smile.baidulbs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ar.alrevo.ArMainActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;

import static com.ar.alrevo.ArMainActivityTest.bringIntoCircle;
import static com.ar.alrevo.ArMainActivityTest.openCatchScreen;
import static com.ar.alrevo.ArMainActivityTest.tapCircle;
import static mail139.launcher.ui.activitys.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sprites on the map, opened from the catch screen: the device's position, the AR server's sprites around it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LBSActivityTest {
    /**
     * The application context, shared by the location service below and the permission grant.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same LocationManager that the at helper feeds through its Robolectric shadow.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void aNearSpriteOnTheMapGoesBackToTheCatchScreenAndIsCaughtThere() throws Exception {
        ActivityController<ArMainActivity> catching = openCatchScreen("sid-map-1");
        ArMainActivity screen = catching.get();
        screen.findViewById(R.id.grab_sprite_img).performClick();
        // The map is started for a result, so this captured intent is needed again later to return
        // that result to the same request.
        Intent mapIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Pausing and stopping the catch screen mirrors the map covering it; the catch screen is
        // restarted and resumed once the map's answer is delivered.
        catching.pause().stop();

        // Granted before the map activity is built, so any permission check it makes while being
        // set up already sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LBSActivity map = Robolectric.buildActivity(LBSActivity.class, mapIntent).setup().get();
        MapView mapView = map.findViewById(R.id.mapView);
        BaiduMap baiduMap = mapView.getMap();
        at(39.9087, 116.3975);
        // Six markers means one marker with no extra info (the device's own) plus five sprites,
        // three near and two far.
        await(() -> baiduMap.getMarkers().size() == 6);
        List<Marker> near = new ArrayList<>(), far = new ArrayList<>();
        for (Marker marker : baiduMap.getMarkers()) {
            if (marker.getExtraInfo() == null) continue; // the device's own
            // The 500 m cut splits the sprites into catchable and too far; each sprite's icon must
            // match its side of that cut.
            double metres = DistanceUtil.getDistance(new LatLng(39.9087, 116.3975), marker.getPosition());
            (metres <= 500 ? near : far).add(marker);
            assertEquals(metres <= 500 ? R.drawable.ar_click_me : R.drawable.icon_around, icon(mapView, marker));
        }
        assertEquals(3, near.size());
        assertEquals(2, far.size());

        // Marker views are found by using the marker itself as the view tag; tapping a far sprite
        // must only show an info window that starts with its title, leaving the map open.
        mapView.findViewWithTag(far.get(0)).performClick();
        assertEquals(far.get(0).getTitle() + ",距离太远,无法捕捉", ((TextView) baiduMap.getInfoWindow().getView()).getText().toString());
        assertFalse(map.isFinishing());

        // moved on: refresh asks for the sprites around the new place
        at(39.9200, 116.4100);
        map.findViewById(R.id.btn_refresh).performClick();
        // Requiring the first marker to sit at the new latitude ensures the redrawn markers for
        // the new fix are seen, not the six left from the old one.
        await(() -> baiduMap.getMarkers().size() == 6 && baiduMap.getMarkers().get(0).getPosition().latitude == 39.92);
        Marker chosen = null;
        for (Marker marker : baiduMap.getMarkers()) {
            // Keeps the last sprite within 500 m of the new fix; tapping it is what finishes the
            // map.
            if (marker.getExtraInfo() != null && DistanceUtil.getDistance(new LatLng(39.92, 116.41), marker.getPosition()) <= 500) chosen = marker;
        }
        mapView.findViewWithTag(chosen).performClick();
        assertTrue(map.isFinishing());

        // Delivering the result between restart and resume follows the order Android uses for
        // onActivityResult.
        catching.restart();
        shadowOf(screen).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        catching.resume();
        // The catch screen's mode image now shows the location-based mode drawable.
        assertEquals(R.drawable.ar_mode_lbs, shadowOf(screen.findViewById(R.id.mode_img).getBackground()).getCreatedFromResId());
        bringIntoCircle(screen);
        tapCircle(screen);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow caught = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(caught.isShowing());
        assertEquals("哇塞，捉到了！", ((TextView) caught.getContentView().findViewById(R.id.title)).getText().toString());
    }

    /** The device finds itself here (satellite fix). */
    private void at(double latitude, double longitude) {
        // Sets every field that Location.isComplete checks (provider, accuracy, wall time,
        // elapsed-realtime time), then posts the fix through the shadow of the shared
        // LocationManager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }

    private static int icon(MapView mapView, Marker marker) {
        // Reads the resource id that the marker's ImageView drawable was created from; the view is
        // found by its marker tag.
        return shadowOf(((ImageView) mapView.findViewWithTag(marker)).getDrawable()).getCreatedFromResId();
    }
}
