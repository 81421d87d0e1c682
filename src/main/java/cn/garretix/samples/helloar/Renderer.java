package cn.garretix.samples.helloar;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import cn.evledex.pns.helper.PNSLoger;
import cn.garretix.samples.helloar.photo.PhotoConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the AR home's GL view through the engine's native side (MainActivity's nativeInitGL, nativeResizeGL and
 * nativeRender). When isTakePicture is set, the next frame is read back and saved as a photo with the screen's
 * photo layers.
 */
public class Renderer implements GLSurfaceView.Renderer {
    private final String logTag;
    private final MainActivity activity;
    private int width;
    private int height;
    /** Set to take the next frame as a photo; cleared when it is taken. */
    public volatile boolean isTakePicture;

    public Renderer(String logTag, MainActivity activity) {
        this.logTag = logTag;
        this.activity = activity;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MainActivity.nativeInitGL();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        MainActivity.nativeResizeGL(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        MainActivity.nativeRender();
        if (isTakePicture) {
            isTakePicture = false;
            Bitmap frame = ScreenCapHelper.readPixelsToBitmap(0, 0, width, height, gl);
            PhotoConfig photoConfig = activity.getPhotoController();
            if (frame == null || photoConfig == null) {
                PNSLoger.w(logTag, "no photo: frame " + frame + ", photo layers " + photoConfig);
                return;
            }
            ScreenCapHelper.saveComposedPhoto(frame, activity, photoConfig);
        }
    }
}
