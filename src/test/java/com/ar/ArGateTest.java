/*
 * Tests the AR gate in ArSDKManager: checkArOpen answers through a callback with a flag and a
 * reason, which the test joins into one string such as "true all ok". setUp starts ArService with
 * the activity open and registers a session on both sides. Each check waits for the first answer
 * by idling the main looper. The second test shows three refusals in turn: no sensors, a number
 * the server refuses, and the activity closed.
 */
package com.ar;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import standin.ArService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AR gate: the device's sensors, then the number and activity checks on the AR server. */
@RunWith(RobolectricTestRunner.class)
public class ArGateTest {
    private Activity activity;
    /**
     * Answers in arrival order; check returns only the first one, so the test clears the list
     * between checks.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ArService.start();
        ArService.setActivityOpen(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArService.addSession("sid-ar-1", "rmkey-ar-1");
        ArSDKManager.getInstance().setSession("sid-ar-1", "rmkey-ar-1");
    }

    /**
     * Sets the phone on the SDK and also passes it to the check, then polls for up to 15 seconds,
     * idling the main looper so the answer is delivered.
     */
    private String check(String phone) throws Exception {
        ArSDKManager.getInstance().setPhone(phone);
        ArSDKManager.getInstance().checkArOpen(activity, phone, (open, reason) -> results.add(open + " " + reason));
        for (long end = System.currentTimeMillis() + 15000; results.isEmpty(); Thread.sleep(10)) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    private void addSensors() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Test
    public void opensForAnOperatorNumberWhileTheActivityIsOpen() throws Exception {
        addSensors();
        assertEquals("true all ok", check("13800138000"));
    }

    @Test
    public void staysShutWithoutSensorsForOtherNumbersAndWhenTheActivityIsClosed() throws Exception {
        // The number that opens the gate with sensors is refused here, with no sensors added.
        assertEquals("false sensor nook", check("13800138000"));
        addSensors();
        results.clear();
        assertEquals("false phone check error", check("13300133000"));
        // With sensors present and an accepted number, the closed activity is the only reason left
        // for refusal.
        ArService.setActivityOpen(false);
        results.clear();
        assertEquals("false check act :false", check("13800138000"));
    }
}
