/*
 * Reports compass azimuth changes from the orientation sensor to one listener. start registers at
 * UI rate only if the device has that sensor, and stop unregisters. stop needs start to have run
 * first, because sensorManager is assigned only there.
 */
package com.example.smile.baidulbs;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private OrientationListener listener;
    private float lastAzimuth;

    public OrientationSensor(Context context) {
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // For this sensor type, values[0] is the azimuth in degrees.
            float azimuth = sensorEvent.values[0];
            // A change of 1 or less is not reported, but lastAzimuth still moves. For example,
            // 10.0 then 10.8 is silent, while 10.8 then 11.9 is reported.
            if (Math.abs(azimuth - lastAzimuth) > 1) {
                if (listener != null) {
                    listener.onAzimuthChanged(azimuth);
                }
            }
            lastAzimuth = azimuth;
        }
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public interface OrientationListener {
        void onAzimuthChanged(float azimuth);
    }
}
