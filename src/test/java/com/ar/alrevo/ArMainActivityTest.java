/*
 * Drives the catch screen from the AR home's sprite button to a caught sprite and on to the prize
 * and collection pages, with the phone simulated through Robolectric shadows. openCatchScreen
 * registers one session with ArService and ArSDKManager, installs a back camera and gravity and
 * magnetic sensors, and starts the screen from the Intent the home started. It then fires
 * surfaceCreated so the camera previews. bringIntoCircle feeds sensor readings through hold, which
 * draws a frame and idles the main looper after each one, until both direction arrows are gone,
 * and tapCircle taps the grab circle's centre. The static tilt and azimuth carry the simulated
 * pose between these helpers, and openCatchScreen resets them, so it has to run first.
 */
package com.ar.alrevo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ar.ArSDKManager;
import com.ar.quaroro.H5ViewActivity;
import com.calbera.view.ScanViewForGrab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import cn.garretix.samples.helloar.MainActivity;
import mail139.launcher.R;
import standin.ArService;

import static mail139.launcher.ui.activitys.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catch screen, opened by the AR home's button; the device's camera, sensors and display as a phone has them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ArMainActivityTest {
    @Test
    public void aSpriteTurnedIntoTheGrabCircleIsCaughtWithATap() throws Exception {
        ActivityController<ArMainActivity> controller = openCatchScreen("sid-catch-1");
        ArMainActivity screen = controller.get();
        // "camera" is a private field read by reflection; it previews only because openCatchScreen
        // delivered surfaceCreated.
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // first visit: the guide
        controller.windowFocusChanged(true);
        // The guide is the popup that appears on the first window focus; the reference is kept so
        // that a later popup can be told apart from it.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        // The guide is closed before the sprite is sought, so the popup waited for below must be a
        // different one.
        guide.getContentView().findViewById(R.id.ar_guide_close_but).performClick();

        bringIntoCircle(screen);
        tapCircle(screen);
        // The catch popup appears asynchronously, so the test waits until the latest popup is no
        // longer the guide and takes that one as the catch popup.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != guide);
        PopupWindow caught = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(caught.isShowing());
        assertNotEquals("", ((TextView) caught.getContentView().findViewById(R.id.text)).getText().toString());
        // A null latest toast means that no toast was shown at any point in this test.
        assertNull(ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.cash_for_prize_img).performClick();
        // Each image opens H5ViewActivity; assertPage checks only the target class and the end of
        // load_url, so the query before redirectUri may vary.
        assertPage(shadowOf(screen).getNextStartedActivity(), "wap/arerqi/html/lottery-page.html");
        screen.findViewById(R.id.ar_main_my_collectlist_img).performClick();
        assertPage(shadowOf(screen).getNextStartedActivity(), "wap/arerqi/html/index.html");

        // the guide only once
        controller.windowFocusChanged(false).windowFocusChanged(true);
        // Losing and then regaining focus is what showed the guide the first time; the guide must
        // not come back, and the old PopupWindow stays dismissed.
        assertFalse(guide.isShowing());
    }

    /** The AR home on the device of a phone (back camera, gravity and magnetic sensors), and its sprite button. */
    public static ActivityController<ArMainActivity> openCatchScreen(String sid) throws Exception {
        // The same sid and rmkey go to both ArService and ArSDKManager, so the session the screen
        // uses is one that ArService has registered.
        ArService.start();
        ArService.addSession(sid, "rmkey-" + sid);
        ArSDKManager.getInstance().setSession(sid, "rmkey-" + sid);
        // Only camera id 0 is registered, and it faces back.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensors are added before any activity starts, so the screen finds them when it asks
        // for the default gravity and magnetic sensors.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Reset on every open: azimuth 0 points the back camera north, and tilt 0.5 rad (about 29
        // degrees) is the pose that bringIntoCircle lowers from.
        azimuth = 0;
        tilt = 0.5;

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is built from the Intent that the button started, so it gets exactly the
        // extras the home puts in.
        home.findViewById(R.id.ar_tograp_sprite).performClick();
        ActivityController<ArMainActivity> controller =
                Robolectric.buildActivity(ArMainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        SurfaceView preview = controller.get().findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric never creates the preview surface itself, so each callback gets
        // surfaceCreated here. The list is copied because a callback may add or remove callbacks
        // while it runs, which would break a loop over the live list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        return controller;
    }

    /** The phone's top tilted back (radians) and where its camera looks (radians east of north). */
    private static double tilt, azimuth;

    /**
     * The user: with the phone tilted back, raises it upright, then turns it towards the sprite (the arrow shows at the
     * far edge) until the grab circle takes it; the display shows a frame after each move.
     */
    public static void bringIntoCircle(ArMainActivity screen) throws Exception {
        View toLeft = screen.findViewById(R.id.img_to_left);
        View toRight = screen.findViewById(R.id.img_to_right);
        // Nothing moves until one arrow shows, and the arrow that shows decides the direction of
        // the turn.
        await(() -> toLeft.getVisibility() == View.VISIBLE || toRight.getVisibility() == View.VISIBLE);
        // A visible left arrow makes each turning step lower azimuth by 0.05 rad (towards west);
        // otherwise each step raises it by 0.05 rad (towards east).
        double turn = toLeft.getVisibility() == View.VISIBLE ? -0.05 : 0.05;
        while (tilt < 0.5) hold(screen, tilt += 0.05);
        // At most 80 moves, and the loop ends early once both arrows are GONE.
        for (int step = 0; step < 80 && (toLeft.getVisibility() != View.GONE || toRight.getVisibility() != View.GONE); step++) {
            // Tilt is lowered first: from 0.5 it takes about seven steps to reach 0.15. Only then
            // does each step turn the azimuth, which leaves up to about 73 turning steps, some 3.6
            // rad.
            if (tilt > 0.15) tilt -= 0.05; else azimuth += turn;
            hold(screen, tilt);
        }
        // If 80 moves did not clear both arrows, these assertions fail.
        assertEquals(View.GONE, toLeft.getVisibility());
        assertEquals(View.GONE, toRight.getVisibility());
    }

    /**
     * The gravity and magnetic sensors of a phone held upright, its top tilted back, in a field of 20 uT north and
     * 40 uT down; then a frame of the display.
     */
    private static void hold(ArMainActivity screen, double tilt) {
        SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        // Gravity in device axes lies entirely along y when tilt is 0; at tilt 0.5 it splits into
        // about 8.61 m/s² on y and 4.70 on z.
        float g = 9.81f;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY))
                .setValues(new float[] {0, (float) (g * Math.cos(tilt)), (float) (g * Math.sin(tilt))}).build());
        // The 20 uT northward part is split between x and z by the azimuth, and the 40 uT downward
        // part lies on -y. At azimuth 0 the reading is (0, -40, -20), so north lies along -z,
        // where the back camera looks.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[] {(float) (-20 * Math.sin(azimuth)), -40, (float) (-20 * Math.cos(azimuth))}).build());
        // Robolectric draws nothing on its own, so drawing the decor view into a bitmap of its own
        // size runs the screen's draw code. The window must already be laid out, because
        // createBitmap rejects a zero width or height.
        View window = screen.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // Idling the main looper runs the work posted by the sensor handlers and the draw before
        // the caller checks the arrows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap in the middle of the grab circle. */
    public static void tapCircle(ArMainActivity screen) {
        // The tap goes to the centre of the rectangle that getPolygonRect returns.
        RectF circle = ((ScanViewForGrab) screen.findViewById(R.id.capture_container)).getPolygonRect();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 80 ms apart, with no move between them, make a tap
        // rather than a drag or a long press.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, circle.centerX(), circle.centerY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, circle.centerX(), circle.centerY(), 0));
    }

    /**
     * Passes only if the Intent targets H5ViewActivity and its load_url ends with "&redirectUri="
     * followed by the page path exactly as written, unencoded and as the last parameter.
     */
    private static void assertPage(Intent intent, String page) {
        assertEquals(H5ViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("load_url").endsWith("&redirectUri=" + page));
    }
}
