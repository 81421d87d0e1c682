package com.ar;

import android.hardware.Camera;
import android.util.Log;

/** Opens the device's back camera. */
public class CameraOpener {
    private static final String TAG = "CameraOpener";

    /** The back camera, or null when the device has none or it cannot be opened (in use, no permission). */
    public static Camera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    Log.w(TAG, "back camera " + i + " cannot be opened", e);
                    return null;
                }
            }
        }
        return null;
    }
}
