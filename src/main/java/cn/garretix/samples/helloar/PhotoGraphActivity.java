/*
 * Runs a camera screen that shows the back camera's preview under a randomly chosen animated scene
 * and saves each photo composed with that scene. onResume settles the camera permission, and the
 * preview is started by whichever of onResume, the permission result or surfaceCreated finds both
 * a granted permission and a valid surface. onPause and surfaceDestroyed release the camera. While
 * previewing, focusHandler re-runs autofocus every five seconds, and a click stops that loop until
 * the picture callback restarts it. Each JPEG is cropped to the screen's aspect ratio, rotated and
 * scaled to screen size on one background thread, then handed with the scene to ScreenCapHelper.
 */
package cn.garretix.samples.helloar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.garretix.samples.helloar.photo.AnimSurfaceV;
import cn.garretix.samples.helloar.photo.PhotoAnimation;
import cn.garretix.samples.helloar.photo.PhotoConfig;
import cn.garretix.samples.helloar.photo.scene.SceneOne;
import cn.garretix.samples.helloar.photo.scene.SceneThree;
import cn.garretix.samples.helloar.photo.scene.SceneTwo;

import mail139.launcher.utils.PermissionUtils;
import com.ar.util.ScreenUtil;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;
import mail139.launcher.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * 拍照界面
 */
public class PhotoGraphActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        PhotoAnimation.AnimationListener {
    private static final String logTag = "PhotoGraphActivity";
    /*当照片使用后不作点击操作后，每隔一段时间让相机重新聚焦*/
    private static final int AUTO_FOCUS_DELAY_MS = 5000;
    /**
     * The only message code focusHandler acts on; every scheduling and removal of the focus loop
     * uses it.
     */
    private static final int MSG_AUTO_FOCUS = 1;
    /**
     * Splits the raw comma-separated preview-size list in parsePreviewSize.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    private SurfaceView surfaceView;
    private View photoButton;
    private Camera camera;
    /**
     * Set by openCamera; it also becomes the picture size when the camera lists a picture size of
     * the same dimensions.
     */
    private Point previewSize;
    private AnimSurfaceV animSurfaceView;
    /**
     * Scene picked in initAnimStyle, drawn by the overlay and passed with each photo to
     * ScreenCapHelper; set to null in onDestroy, after which photos are no longer saved.
     */
    private PhotoConfig photoStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "ar_photo_graph_layout"));
        //防止手机息屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        surfaceView = findViewById(ResUtil.getId(this,"surface"));
        surfaceView.getHolder().addCallback(this);
        // Transparent format for the camera surface, which lies under the animation overlay set up
        // in initAnimStyle.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        photoButton = findViewById(ResUtil.getId(getApplicationContext(),"but_photo"));
        photoButton.setOnClickListener(this);
        photoButton.bringToFront();
        backButton =findViewById(ResUtil.getId(this, "but_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before any preview starts, since startCameraPreview hands photoStyle to the
        // overlay.
        initAnimStyle();
        // One daemon worker handles pictures one at a time in the order taken and does not keep
        // the process alive; onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "th for photo");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private ExecutorService executor;

    /**
     * 随机初始化拍照动画效果
     */
    private void initAnimStyle() {
        // The overlay is placed above the preview with media-overlay Z order and a translucent
        // format, so only the scene's drawn pixels cover the camera image.
        animSurfaceView = findViewById(ResUtil.getId(getApplicationContext(), "anim_surfaceview"));
        animSurfaceView.setZOrderOnTop(true);
        animSurfaceView.setZOrderMediaOverlay(true);
        // 设置surfaceView的背景透明
        animSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // nextInt(3) gives 0 to 2, so index is 1, 2 or 3 with equal chance, and index 3 takes the
        // else branch; each branch sets its scene to endless repeat with this activity as
        // listener.
        int index = new Random().nextInt(3) + 1;
        if (index == 1) {
            SceneOne sceneOne = new SceneOne(getApplicationContext());
            PhotoAnimation animation = sceneOne.getAnimation();
            animation.setRepeatMode(-1);
            animation.setListener(this);
            photoStyle = sceneOne;
        } else if (index == 2) {
            SceneTwo sceneTwo = new SceneTwo(getApplicationContext());
            PhotoAnimation animation = sceneTwo.getAnimation();
            animation.setRepeatMode(-1);
            animation.setListener(this);
            photoStyle = sceneTwo;
        } else {
            SceneThree sceneThree = new SceneThree(getApplicationContext());
            PhotoAnimation animation = sceneThree.getAnimation();
            animation.setRepeatMode(-1);
            animation.setListener(this);
            photoStyle = sceneThree;
        }
        // Prepared now with the activity as context, though the overlay only starts it one second
        // after the preview begins.
        photoStyle.getAnimation().prepare(this);
    }


    /**
     * 打开相机
     */
    private void openCamera() {
        // Camera.open() with no argument opens the first back-facing camera and throws when it
        // cannot be opened.
        camera = Camera.open();
        // Auto flash, autofocus and auto scene mode are only requested here; they take effect when
        // camera.setParameters runs at the end.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point displaySize = new Point(display.getWidth(), display.getHeight());
        Point screenResolution=new Point();
        screenResolution.x = displaySize.x;
        screenResolution.y = displaySize.y;
        // Puts the longer side in x to match camera sizes, which list width as the longer side;
        // e.g. a 1080x2160 portrait screen becomes 2160x1080.
        if (displaySize.x < displaySize.y) {
            screenResolution.x = displaySize.y;
            screenResolution.y = displaySize.x;
        }
        // Read from a fresh getParameters() rather than the edited copy; only the supported size
        // list is needed from it.
        previewSize = findPreviewSize(camera.getParameters(), screenResolution);
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        // Picture size is set to the same dimensions as the chosen preview size when the device
        // supports them.
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width == previewSize.x && size.height == previewSize.y) {
                parameters.setPictureSize(previewSize.x, previewSize.y);
                break;
            }
        }
        // Applies every change in one call; an unsupported value makes it throw.
        camera.setParameters(parameters);
    }   

    @Override
    protected void onResume(){
        super.onResume();
        // The preview then starts from onRequestPermissionsResult. Otherwise surfaceCreated starts
        // it, or this method does when the surface was kept across a pause. The request code is
        // not checked there, and only the first grant result is examined.
        if(PermissionUtils.isRuntimePermissionRequired() && PermissionUtils.isPermissionDenied(this, Manifest.permission.CAMERA)){
            // Keeps surfaceCreated from opening the camera while the request is pending.
            cameraPermitted=false;
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA},5566);
        }else{
            cameraPermitted=true;
            // camera == null prevents a second open; an already valid surface means surfaceCreated
            // will not fire again, so the preview has to start here.
            if (camera == null && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                startCameraPreview();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as from a cancelled request, counts as a denial and closes the
        // screen.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraPermitted=true;
            startCameraPreview();
        } else {
            ToastUtil.showToast(this,"未开启相机权限");
            finish();
        }
    }

    /**
     * True once CAMERA is known to be granted; gates both surfaceCreated and surfaceDestroyed.
     */
    private boolean cameraPermitted=false;

    /**
     * Opens the camera, binds it to the preview surface and starts the focus loop, then one second
     * later shows and starts the overlay on the main thread.
     */
    private void startCameraPreview() {
        openCamera();
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            // Turns only the on-screen preview by 90 degrees; the JPEG bytes are unaffected, and
            // cropAndRotateBitmap rotates them by the same amount.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            // The first autofocus runs five seconds after the preview starts; handleMessage then
            // reschedules itself while focusLoopActive holds.
            focusHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_DELAY_MS);
            focusLoopActive = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Posted even when setPreviewDisplay throws, so the overlay still appears.
        focusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The overlay gets the scene and its Z order and format again before it is shown
                // and started.
                animSurfaceView.setPhoneConfig(photoStyle);
                animSurfaceView.setZOrderOnTop(true);
                animSurfaceView.setZOrderMediaOverlay(true);
                animSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                animSurfaceView.setVisibility(View.VISIBLE);
                animSurfaceView.startAnimation();
            }
        }, 1000);
    }

    /**
     * Stops the loop and drops any pending focus message before releasing, so no autofocus is sent
     * to a released camera; with no camera open only the loop is stopped.
     */
    private void releaseCamera() {
        focusLoopActive = false;
        focusHandler.removeMessages(MSG_AUTO_FOCUS);
        if(camera != null) {
            camera.stopPreview();
            camera.release();
            // Null lets onResume and surfaceCreated open a new camera later.
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera on every pause; onResume, or surfaceCreated when the surface is
        // rebuilt, reopens it.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoStyle != null) {
            photoStyle = null;
        }
        // shutdown lets submitted photo jobs finish on the daemon thread but accepts no new ones.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Set by a click and cleared when the picture arrives; while set, a focus message is dropped
     * without rescheduling, so no autofocus runs during capture.
     */
    private boolean ignoreFocus = false;
    /*相机对焦控制*/
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_AUTO_FOCUS:
                    if (ignoreFocus) {
                        PNSLoger.d(logTag,"flaginvalid");
                        return;
                    }
                    try {
                        if(camera != null) {
                            // autoFocusCallback ignores the result, so each call is simply a new
                            // focus attempt.
                            camera.autoFocus(autoFocusCallback);
                        }
                        // Rescheduling only while the flag is set lets releaseCamera and onClick
                        // end the loop by clearing it.
                        if (focusLoopActive) {
                            sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_DELAY_MS);
                        }
                    } catch(Exception e) {
                        PNSLoger.d(logTag,"handle error:" + e.getMessage());
                    }
                    break;
            }
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };
    /**
     * Whether handleMessage schedules the next focus; set when a preview starts or resumes,
     * cleared on click and on release.
     */
    private boolean focusLoopActive = false;

    /** The scenes here repeat until the screen closes (repeat mode -1), so none finishes. */
    @Override
    public void onFinished(PhotoAnimation animation) {
    }

    @Override
    public void onClick(View view) {
        // Focus is stopped for any click before the view is checked, so no autofocus runs while
        // the picture is taken.
        focusLoopActive = false;
        ignoreFocus = true;
        focusHandler.removeMessages(MSG_AUTO_FOCUS);
        if (view == photoButton) {
            // Stays disabled until the photo job re-enables it after cropping, which blocks a
            // second takePicture meanwhile.
            photoButton.setEnabled(false);
            // No raw callback is given; pictureCallback receives the JPEG data.
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    // A new player per shutter plays the sound on the ring stream, and each
                    // listener releases it once playback ends or fails.
                    MediaPlayer mp = MediaPlayer.create(PhotoGraphActivity.this, ResUtil.getRawId(PhotoGraphActivity.this, "shutter"));
                    mp.setAudioStreamType(AudioManager.STREAM_RING);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mp.release();
                            return false;
                        }
                    });
                    mp.start();
                }
            }, null, pictureCallback);
        }
    }

    private View backButton;
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without permission the camera waits for onRequestPermissionsResult.
        if(cameraPermitted){
            startCameraPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the camera while its display surface still exists.
        if(cameraPermitted){
            if (camera != null) {
                releaseCamera();
            }
        }
    }

    /*相机预览回调*/
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] bytes, Camera camera) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()){
                        return;
                    }
                    Camera.Parameters parameters = PhotoGraphActivity.this.camera.getParameters();
                    Camera.Size size = parameters.getPreviewSize();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    YuvImage image = new YuvImage(bytes, ImageFormat.NV21, size.width, size.height, null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream);

                    byte[] jpeg = stream.toByteArray();
                    try {
                        stream.close();
                    } catch(IOException e) {
                    }
                    options = new BitmapFactory.Options();
                    Bitmap sourceBp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

                    Point point = ScreenUtil.getScreenSize(PhotoGraphActivity.this);
                    float value = point.y * 1.0f / point.x;
                    Bitmap bitmap = cropAndRotateBitmap(sourceBp, value, 0.5f, 0.5f, point.x, point.y, 90);
                    if (isFinishing()){
                        try {
                            bitmap.recycle();
                            sourceBp.recycle();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (photoStyle != null) {
                        ScreenCapHelper.saveComposedPhoto(bitmap,PhotoGraphActivity.this, photoStyle);
                    }
                    try {
                        bitmap.recycle();
                        sourceBp.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    focusHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PhotoGraphActivity.this, "finish take picture.", Toast.LENGTH_SHORT).show();
                            photoButton.setEnabled(true);
                        }
                    });
                }
            }).start();


        }
    };
    /*照相回调*/
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // Runs on the main thread after takePicture: queues decoding and saving on the executor,
        // then restarts the preview, which stops after a capture, and resumes the focus loop.
        @Override
        public void onPictureTaken(final byte[] bytes, Camera camera) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes the full JPEG at camera size; a cropped copy is made from it next.
                    Bitmap sourceBp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                    Point point = ScreenUtil.getScreenSize(PhotoGraphActivity.this);
                    float value = point.y * 1.0f / point.x;
                    // Target ratio is screen height over width; the landscape picture is cropped
                    // to it, rotated 90 degrees and scaled to the screen size.
                    Bitmap bitmap = cropAndRotateBitmap(sourceBp, value, 0.5f, 0.5f, point.x, point.y, 90);
                    // When the screen is closing, both bitmaps are freed and nothing is saved; the
                    // button stays disabled.
                    if (isFinishing()){
                        try {
                            bitmap.recycle();
                            sourceBp.recycle();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return;
                    }
                    try {
                        // The source is freed before the save, so only the cropped copy is held
                        // while saving.
                        sourceBp.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The button comes back before the save ends, so a new capture can queue
                    // behind this one on the executor.
                    focusHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            photoButton.setEnabled(true);
                        }
                    });
                    // The user is told of the photo only once it is in the album.
                    if (photoStyle != null && ScreenCapHelper.saveComposedPhoto(bitmap,PhotoGraphActivity.this, photoStyle)) {
                        focusHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(PhotoGraphActivity.this,"棒棒哒！照片已保存到手机相册");
                            }
                        });
                    }
                    try {
                        // The cropped bitmap is freed last, after ScreenCapHelper returns.
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // cancelAutoFocus ends any focus still running; stopPreview then startPreview brings
            // back the live image.
            PhotoGraphActivity.this.camera.cancelAutoFocus();
            PhotoGraphActivity.this.camera.stopPreview();
            PhotoGraphActivity.this.camera.startPreview();
            // The loop resumes as in startCameraPreview, and clearing ignoreFocus lets
            // handleMessage act on that message.
            focusHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_DELAY_MS);
            ignoreFocus = false;
            focusLoopActive = true;
        }
    };

    /**
     * 截取并旋转图片
     *
     * @param sourceBitmap 要截取并旋转的原图片
     * @param radio        所需截图的宽高比
     * @param widthscale   水平方向上多余部分位于截取区域左侧的比例
     * @param heightscale  垂直方向上多余部分位于截取区域上方的比例
     * @param w            目标宽度
     * @param h            目标高度
     * @param rotate       图片旋转度数
     * @return 处理后的图片，原图过小时返回 null
     */
    private Bitmap cropAndRotateBitmap(Bitmap sourceBitmap, float radio, float widthscale, float heightscale,
                                       int w, int h,
                                       int rotate) {
        Bitmap mBitmap = null;
        int srcWidth = sourceBitmap.getWidth();
        int srcHeight = sourceBitmap.getHeight();
        // Sources under 10 pixels on a side give null.
        if (srcWidth < 10 || srcHeight < 10) {
            return mBitmap;
        }
        int bitX = 0;
        int bitY = 0;
        int bitWidth = srcWidth;
        int bitHeight = srcHeight;
        // Landscape width over height is compared with the portrait screen's height over width,
        // since the crop is rotated afterwards. Too wide keeps full height: 2000x1000 with radio
        // 1.5 gives width 1500 at bitX = 500 * 0.5 = 250.
        if ((float) srcWidth / srcHeight > radio) {
            bitWidth = (int) (srcHeight * radio);
            int remianWidth = srcWidth - bitWidth;
            bitX = Float.valueOf(remianWidth * widthscale).intValue();
            bitY = 0;
        } else if ((float) srcWidth / srcHeight < radio) {
            bitWidth = srcWidth;
            bitHeight = Float.valueOf(srcWidth / radio).intValue();
            int remianHeight = srcHeight - bitHeight;
            bitX = 0;
            bitY = Float.valueOf(remianHeight * heightscale).intValue();
        }
        // Extreme ratios can round a side down to zero, which is returned as null instead of being
        // cropped.
        if (bitWidth < 1 || bitHeight < 1) {
            return mBitmap;
        }

        Matrix matrix = new Matrix();
        float sx,sy;
        // Scaling happens before rotation, so the crop's longer side is scaled to h. For a
        // 1600x800 crop and a 1080x2160 screen, sx = 1080/800 = 1.35 and sy = 2160/1600 = 1.35,
        // giving 2160x1080, which the 90-degree turn makes 1080x2160.
        if (bitWidth > bitHeight){
            sx = (float) w / bitHeight;
            sy = (float) h / bitWidth;
        } else {
            sx = (float) w / bitWidth;
            sy = (float) h / bitHeight;
        }
        matrix.postScale(sx, sy);
        matrix.postRotate(rotate);
        // filter true smooths the scaling; the source bitmap stays with the caller, which recycles
        // it.
        mBitmap = Bitmap.createBitmap(sourceBitmap, bitX, bitY, bitWidth, bitHeight, matrix, true);
        return mBitmap;
    }


    /**
     * Picks the preview size from the camera parameters that is closest to the screen resolution.
     */
    private static Point findPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        // The raw value is a comma-separated list such as 640x480,1280x720; the singular key is
        // tried only when the plural one is absent.
        String previewSizeValueString = parameters.get("preview-size-values");
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters.get("preview-size-value");
        }

        Point previewSize = null;
        if (previewSizeValueString != null) {
            Log.d(logTag, "preview-size-values parameter: " + previewSizeValueString);
            previewSize = parsePreviewSize(previewSizeValueString,screenResolution);
        }

        // Example of the fallback: a 2340x1080 screen gives 2336x1080, since 2340 >> 3 = 292 and
        // 292 << 3 = 2336.
        if (previewSize == null) {
            // Round the screen resolution down to a multiple of 8.
            previewSize = new Point((screenResolution.x >> 3) << 3,(screenResolution.y >> 3) << 3);
        }

        return previewSize;
    }
    /**
     * Returns the listed size with the smallest sum of width and height differences from the
     * screen, or null when no entry parses to positive sizes.
     */
    private static Point parsePreviewSize(CharSequence previewSizeString, Point screenResolution) {
        String[] previewSizeStringArray = COMMA_PATTERN.split(previewSizeString);
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        for (String previewSize : previewSizeStringArray) {

            // Entries are trimmed and split at the first 'x'; entries without one, or with
            // non-numeric parts, are logged and skipped.
            previewSize = previewSize.trim();
            int dimPosition = previewSize.indexOf('x');
            if (dimPosition < 0) {
                Log.w(logTag, "Bad preview-size: " + previewSize);
                continue;
            }

            int newX;
            int newY;
            try {
                newX = Integer.parseInt(previewSize.substring(0, dimPosition));
                newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
            } catch (NumberFormatException nfe) {
                Log.w(logTag, "Bad preview-size: " + previewSize);
                continue;
            }

            // For a 1920x1080 screen, 1280x720 scores 640 + 360 = 1000 and 1920x1088 scores 8. An
            // exact match ends the search, and on a tie the earlier entry stays, since only a
            // strictly smaller score replaces it.
            int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
            if (newDiff == 0) {
                bestX = newX;
                bestY = newY;
                break;
            } else if (newDiff < diff) {
                bestX = newX;
                bestY = newY;
                diff = newDiff;
            }
        }

        // bestX and bestY stay 0 when nothing parsed, which returns null and sends the caller to
        // its fallback.
        if (bestX > 0 && bestY > 0) {
            return new Point(bestX, bestY);
        }
        return null;
    }

}
