/*
 * Runs a capture screen that shows a camera preview on a SurfaceView and draws a sprite over it
 * with DView, shifting the sprite as gravity and magnetic-field readings change. Sprite data
 * arrives through Volley requests. When DView reports a grab, the activity sends one of two
 * capture requests, chosen by modeType: "0" captures an on-site sprite by id, and "2" captures a
 * location sprite picked in LBSActivity. The result is then shown in a popup. A Handler created on
 * the main thread runs sprite refreshes and an idle countdown that finishes the screen. onResume
 * and onPause open and release the camera and sensor listeners as a pair.
 */
package com.ar.alrevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.samples.helloar.MainActivity;
import cn.garretix.samples.helloar.PrizePopup;
import cn.garretix.samples.helloar.ProductPopup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ar.CameraOpener;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.ArUrls;
import com.ar.quaroro.Bean.BaseBean;
import com.ar.quaroro.Bean.CaptureSpriteByPoiRsp;
import com.ar.quaroro.Bean.CaptureSpriteRsp;
import com.ar.quaroro.Bean.PopBean;
import com.ar.quaroro.Bean.QueryCapturableSpriteRsp;
import com.ar.quaroro.Bean.adpter.SpriteBeanAdp;
import com.ar.quaroro.Bean.adpter.SpriteBeanLBSAdp;
import com.ar.quaroro.H5ViewActivity;
import com.ar.quaroro.SharedPrefsHelper;
import com.ar.quaroro.VolleyManager;
import com.ar.quaroro.request.CaptureLocationSpiritRequest;
import com.ar.quaroro.request.CaptureNormalSpiritRequest;
import com.ar.quaroro.request.QueryCapturableSpriteRequest;
import com.ar.zaldarel.SpriteHelper;
import com.ar.util.ImmersiveHelper;
import com.ar.util.OrientationFilter;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;
import com.ar.util.ScreenUtil;
import com.ar.util.TimeUtil;
import mail139.launcher.utils.ToastUtil;
import com.cmcc.sso.sdk.flow.TitleBar;
import com.calbera.view.DView;
import com.calbera.view.GuidePopup;
import com.calbera.view.LoadingDialog;
import com.calbera.view.ScanViewForGrab;
import com.example.smile.baidulbs.LBSActivity;

import java.io.IOException;
import java.util.Random;

/**
 * 拍摄交互界面
 */
public class ArMainActivity extends Activity implements SensorEventListener, SurfaceHolder.Callback, View.OnClickListener,
        ArConfig.DestroyListener, DView.NoticeFace {
    /**
     * Holds screen-space layout data that initPosInfo gathers once and getPosInfo hands out; until
     * that method runs, the Rect fields are null and bottom is 0.
     */
    public static class PosInfo {
        public Rect cashRect = null; // 奖券图标区域
        public Rect grabRect = null;
        public Rect searchRect = null;
        public Rect exchangeRect = null;
        public Rect ovalRect = null;
        Point screenSize;
        /**
         * Pixels from the top of the grab button to the bottom of the screen; on a 1920-pixel-tall
         * screen with the button top at 1700, this is 220.
         */
        public int bottom = 0;

        @Override
        public String toString() {
            return "posinfo::bottom=" + bottom + ",ovalR=" + ovalRect + ",";
        }
    }

    public static final String MODE_LBS = "lbs";
    public static final String KEY_FROM = "armain_key_from";
    public static final int MSG_UNUSED = 0x101;
    /**
     * The handler shows the stored LBS sprite again in mode "2" and requests a new sprite in any
     * other mode, then refreshes the mode icons either way.
     */
    public static final int MSG_QUERY_SPRITE = 0x103;
    /**
     * Posted 60 s after onStart and 1.5 s after the last touch that reaches the activity; handling
     * it restarts the MSG_TIME_END countdown.
     */
    public static final int MSG_RESET_WATCH = 0x104;
    /**
     * Fires when WATCH_TIMEOUT_MS passes with no MSG_RESET_WATCH, and the handler then finishes
     * the activity.
     */
    public static final int MSG_TIME_END = 0x105;

    public static final String LOG_TAG = "ArMainAct";
    private static final boolean DEBUG = false;
    /**
     * Request code for LBSActivity; onActivityResult acts only when this code comes back together
     * with RESULT_OK.
     */
    private static final int REQUEST_LBS = 1000;
    /** 拍摄过程超时 */
    private static final long WATCH_TIMEOUT_MS = 1000 * 60 * 15L;

    private View cashPrizeView; // 奖券
    private TextView grabText; // 拍摄按钮显示文字
    private View backView;// 返回按钮
    private ImageView homeImage;// 首页图例
    private ImageView modeImage;// 模式图例

    private ImageView helpImage;// 帮助图例

    /** 精灵形象（上半部分，不是动画） */
    private ImageView tipSpriteImage;
    /**
     * updateModeView sets its tag to the string resource id of the label it shows, so the tag
     * matches grabText.
     */
    private View grabImage;
    private View collectImage;

    /** 精灵实例 */
    private DView drawView;
    private Camera camera;
    /** 传感器 */
    private SensorManager sensorManager;
    private Sensor gravitySensor;
    private Sensor magneticSensor;
    /**
     * Smooths the raw orientation angles and provides the base angles that sprite offsets are
     * measured from; doUpdate runs its steps in a fixed order.
     */
    private OrientationFilter orientationFilter;
    private ImageView rightArrowImage;
    private ImageView leftArrowImage;
    /**
     * Hosts the camera preview and also serves as the anchor view for result popups in showPopup.
     */
    SurfaceView previewSurface;
    /** 精灵出现的位置 */
    private RelativeLayout searchLayout;
    /** 兑换入口位置 */
    private RelativeLayout exchangeLayout;
    /** 当前使用的配置信息 */
    private PosInfo posInfo;

    /** 帮助遮罩 **/
    private GuidePopup helpPopup;
    /** 抓取精灵的扫描动画 */
    private ScanViewForGrab scanView;
    /** 当前精灵对应的数据 */
    private SpriteLocation currentBean;

    private ImageView animImage;
    /** 判断surface可用 */
    boolean surfaceReady = false;
    /** 传感器计算方向用的参数 */
    private float[] accelValues = new float[3];
    /**
     * Holds the latest magnetic-field reading; onSensorChanged treats a zero x component as no
     * reading yet.
     */
    private float[] magValues = new float[3];
    @SuppressWarnings("unused")
    private float[] unusedVector = new float[3];
    /**
     * Allocated on the first rotation-vector event with that event's length, and null until then.
     */
    private float[] rotationValues = null;
    /** 传感信息可使用 */
    private boolean sensorsReady = false;
    /**
     * A 3x3 rotation matrix that SensorManager.getRotationMatrix fills and getOrientation then
     * turns into angles.
     */
    private float[] rotationMatrix = new float[9];
    @SuppressWarnings("unused")
    private float unusedMatrix[] = new float[9];
    private int displayRotation;
    /**
     * Azimuth, pitch and roll in radians from getOrientation; index 0 drives horizontal sprite
     * movement and index 1 vertical movement.
     */
    private float[] orientationAngles = new float[3];
    private float[] filteredAngles = new float[3];
    private float[] baseAngles = new float[3];
    /**
     * Pixels of sprite movement per radian of turn, computed once in initSensors; spriteFactorY is
     * the vertical counterpart.
     */
    private int spriteFactorX;
    private int spriteFactorY;
    /** 当前精灵移动的位置 */
    private int offsetX;
    private int offsetY;
    @SuppressWarnings("unused")
    private int unusedInt = 1;

    private static final String MODE_TODAY = "0";
    /**
     * This class assigns only "0" (MODE_TODAY) and "2"; updateModeView also recognises "1", but
     * only to choose its icon.
     */
    private String modeType = MODE_TODAY;
    private LoadingDialog loadingDialog;
    private View testLayout;
    private TextView testText;
    /**
     * Replaced by a new popup on every type 1 or 3 result, whereas spritePopupB is created once
     * and reused; dismissPopups closes both on resume.
     */
    private ProductPopup spritePopupA;
    private PrizePopup spritePopupB;
    /** 上次点击帮助的时间 */
    private long lastHelpClickTime;
    /** 上次拍摄LBS精灵存，用于同类型切换*/
    private SpriteLocation lbsBean;
    /**是否获取了精灵*/
    private boolean grabbed;

    /**
     * Picks the side, 0 or 1, where showSpriteBean places a new sprite.
     */
    Random random = new Random();
    @SuppressWarnings("unused")
    private final boolean unusedFlag = false;

    /**
     * Built while the activity is constructed on the main thread, so its messages run on the UI
     * thread and can touch views; onDestroy removes every pending message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Mode "2" sends no request and shows the bean saved by onActivityResult again; "2" is
            // only ever set in that method, which saves the bean at the same moment.
            case MSG_QUERY_SPRITE:
                // 控制切换lbs精灵和常态精灵
                if ("2".equals(modeType)) {
                    currentBean = lbsBean;
                    refreshSprite();
                } else {
                    querySprite(modeType);
                }
                updateModeView();
                break;
            // Arrives 60 s after onStart or 1.5 s after the last touch, and restarts the 15-minute
            // countdown.
            case MSG_RESET_WATCH:
                PNSLoger.d(LOG_TAG, "resetwatchar:");
                resetWatch();
                break;
            // Reached only when nothing has reset the countdown for WATCH_TIMEOUT_MS.
            case MSG_TIME_END:

                PNSLoger.d(LOG_TAG, "timeend finish");
                finish();
                break;
            default:
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersiveMode();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(ResUtil.getLayoutId(getApplicationContext(), "ar_capture"));
        
        // initViews must run before querySprite and updateModeView, because both use the arrows,
        // scanView, drawView and grab views that it looks up.
        initViews();
        initTestButtons();
        previewSurface = (SurfaceView) findViewById(ResUtil.getViewId(getApplicationContext(), "capture_preview"));
        // The push-buffers type is needed for camera preview on older Android versions and is
        // ignored on newer ones.
        previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewSurface.getHolder().setKeepScreenOn(true);

        // The screen always starts in on-site mode and requests a sprite at once; the response
        // arrives later through the Volley listeners.
        modeType = "0";

        querySprite(modeType);
        initLoadingDialog();
        // This call only looks the sensors up; onResume registers the listeners.
        initSensors();
        updateModeView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);//通过sp控制只显示一次引导界面
        if (hasFocus) {
            if (!SharedPrefsHelper.getBoolean(this, "isHelpPlayed")) {
                showHelpPopup();
                SharedPrefsHelper.putBoolean(this, "isHelpPlayed", true);
            }
        }
    }

    /**
     * Measures on-screen rectangles and caches them in posInfo, so later calls only log. The views
     * must already be laid out, because getWidth and getHeight return 0 before layout.
     */
    private void initPosInfo() {
        Log.e("ArMainAct",
                "initARHelpPosition  = " + leftArrowImage + " :　" + rightArrowImage + " : " + searchLayout + " : "
                        + exchangeLayout);
        if (posInfo == null) {
            posInfo = new PosInfo();
            // search exchange cash grap
            int[] loc = new int[2];
            Point size = ScreenUtil.getScreenSize(this);
            Rect r = new Rect();

            cashPrizeView.getLocationOnScreen(loc);
            Rect cashR = new Rect(loc[0], loc[1], loc[0] + cashPrizeView.getWidth(), loc[1] + cashPrizeView.getHeight());

            grabImage.getLocationOnScreen(loc);
            Rect grapR = new Rect(loc[0], loc[1], loc[0] + grabImage.getWidth(), loc[1] + grabImage.getHeight());

            // The oval runs from the grab button's left edge to the cash icon's right edge; with
            // grab left 100 and cash left 500 and width 80, its width is 500 - 100 + 80 = 480.
            Rect ovalR = new Rect(0, 0, cashR.left - grapR.left + cashR.width(), grapR.height());
            Point grapmidP = new Point();
            // Subtracting the grab button's top from the screen height gives the height of the
            // strip below that top edge.
            int bottom = size.y - grapR.top;

            posInfo.screenSize = size;
            posInfo.grabRect = grapR;
            posInfo.cashRect = cashR;
            posInfo.ovalRect = ovalR;
            posInfo.bottom = bottom;

            exchangeLayout.getGlobalVisibleRect(r);
            posInfo.exchangeRect = r;
            searchLayout.getGlobalVisibleRect(r);
            posInfo.searchRect = r;

            // Stretches the oval: its bottom becomes the search area's height and its right edge
            // grows by half the search width, so 480 with a 400-pixel-wide search area becomes
            // 680.
            posInfo.ovalRect.bottom = r.height();
            posInfo.ovalRect.right += posInfo.searchRect.width() / 2;
        }
    }

    /**
     * Returns null until initPosInfo has run.
     */
    public PosInfo getPosInfo() {
        return posInfo;
    }

    void onIdleHook() {
    }

    void logDisplayMetrics() {
        DisplayMetrics matrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(matrics);
        int x = matrics.widthPixels;
        int y = matrics.heightPixels;
        int densit = matrics.densityDpi;
        PNSLoger.d(
                LOG_TAG,
                "densxxxxxxxxxxx:" + matrics.density + "," + densit + "," + x + "," + y);
    }

    /**
     * Built only once. Back presses and outside touches cannot close it, so each capture path
     * dismisses it in both its response and its error listener.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setShowTitle(true).setTitle("请稍等").build();
        }
    }

    /** 根据模式控制显示内容 */
    private void updateModeView() {
        // Starting at -1 sends an unrecognised modeType to the warning and the common icon below;
        // "1" changes only the mode icon and leaves the grab button as it was.
        int resId = -1;
        if (MODE_TODAY.equals(modeType)) {
            resId = ResUtil.getDrawableId(getApplicationContext(), "ar_mode_common");
            grabText.setText(ResUtil.getStringId(getApplicationContext(), "grap_from_loc"));
            grabImage.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(), "ar_grap_lbs_but"));
            // In mode "0" the button offers location capture and in mode "2" it offers on-site
            // capture, which matches what onClick does in each mode.
            grabImage.setTag(Integer.valueOf(ResUtil.getStringId(getApplicationContext(), "grap_from_loc")));
        } else if ("1".equals(modeType)) {
            resId = ResUtil.getDrawableId(getApplicationContext(), "ar_mode_time");
        } else if ("2".equals(modeType)) {
            resId = ResUtil.getDrawableId(getApplicationContext(), "ar_mode_lbs");
            grabText.setText(ResUtil.getStringId(getApplicationContext(), "grap_from_common"));
            grabImage.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(), "ar_grap_common_but"));
            grabImage.setTag(Integer.valueOf(ResUtil.getStringId(getApplicationContext(), "grap_from_common")));
        }
        if (resId < 0) {
            PNSLoger.w(LOG_TAG, "mode error:" + modeType);
            modeImage.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(), "ar_mode_common"));
        } else {
            modeImage.setBackgroundResource(resId);
        }
    }

    /** 显示精灵实体及提示 */
    private void showSpriteBean() {
        // The value is 0 or 1 and sets both the placement passed to DView and which arrow is
        // shown.
        int rand = random.nextInt(2);
        SpriteLocation b = currentBean;

        // A null bean, for example after a failed query, makes the method return before it touches
        // DView, the arrows or the tip image.
        if (b == null) {
            PNSLoger.mustShowMsg(LOG_TAG, "====showbean null===");
            return;
        }
        drawView.placeAt(rand).setSprite(b);

        leftArrowImage.setVisibility(View.GONE);
        rightArrowImage.setVisibility(View.GONE);

        // Follows the same rule as onEdge: side 1 shows leftArrowImage and side 0 shows
        // rightArrowImage.
        if (rand == 1) {
            leftArrowImage.setVisibility(View.VISIBLE);
        } else {
            rightArrowImage.setVisibility(View.VISIBLE);
        }

        int tp = SpriteHelper.getSpriteResId(getApplication(), b.getSpriteId());
        // A sprite id with no drawable falls back to the "normal_spirit_1" image.
        if (tp < 0) {
            tp = SpriteHelper.getSpriteResId(getApplication(), "normal_spirit_1");
            tipSpriteImage.setImageResource(tp);
        } else {
            tipSpriteImage.setImageResource(tp);
        }
    }

    void initSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Computed only while the field is 0, so a repeated call keeps the first value; the
        // dimension plus 500 (or plus 400 for Y) gives pixels per radian, so a 100 px dimension
        // gives 600.
        if (spriteFactorX == 0) {
            spriteFactorX =
                    getResources().getDimensionPixelOffset(
                            ResUtil.getDimenId(getApplicationContext(), "ar_sprite_fator_x")) + 500;
        }
        if (spriteFactorY == 0) {
            spriteFactorY =
                    getResources().getDimensionPixelOffset(
                            ResUtil.getDimenId(getApplicationContext(), "ar_sprite_fator_y")) + 400;
        }
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Missing sensors only trigger a warning toast; the screen keeps running, and onResume and
        // onPause skip listener work.
        if (!hasSensors()) {
            PNSLoger.mustShowMsg(LOG_TAG, "sensor condition error ");
            ToastUtil.showToast(getApplicationContext(), "传感器不完备");
        }
        orientationFilter = new OrientationFilter();

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Display.getOrientation is the call used before API level 8; both calls return a
        // Surface.ROTATION_* constant.
        if (Build.VERSION.SDK_INT < 8) {
            displayRotation = windowManager.getDefaultDisplay().getOrientation();
        } else {
            displayRotation = windowManager.getDefaultDisplay().getRotation();
        }
    }

    /** 初始化测试按钮和界面 */
    private void initTestButtons() {

        // Debug controls that send mock PopBeans of types 1, 2 and 3 straight into showPopup with
        // the success code; the whole layout is hidden at the end of this method.
        testLayout = findViewById(ResUtil.getViewId(this, "test_layout"));
        testText = (TextView) findViewById(ResUtil.getViewId(this, "text_test"));

        Button test1 = (Button) findViewById(ResUtil.getViewId(this, "test01"));
        test1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PopBean bean = new PopBean();
                bean.setPopType(1);
                bean.setPopTitle("mock精灵");
                showPopup(BaseBean.RETURNCODE_SUCESS, bean);
            }
        });
        Button test2 = (Button) findViewById(ResUtil.getViewId(this, "test02"));
        test2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PopBean bean = new PopBean();
                bean.setPopType(2);
                bean.setPopTitle("mock奖品");
                showPopup(BaseBean.RETURNCODE_SUCESS, bean);
            }
        });

        Button test3 = (Button) findViewById(ResUtil.getViewId(this, "test03"));
        test3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PopBean bean = new PopBean();
                bean.setPopType(3);
                bean.setPopTitle("mock广告");
                bean.setPopContent("内容内容");
                bean.setPopIcon("https://assets.example/images/logo.jpg");
                showPopup(BaseBean.RETURNCODE_SUCESS, bean);
            }
        });
        testText.setVisibility(View.GONE);
        testLayout.setVisibility(View.GONE);
    }

    /** 界面元素初始化 */
    private void initViews() {
        // Back only finishes this activity, unlike the home button, which also starts MainActivity
        // with FLAG_ACTIVITY_CLEAR_TOP.
        backView = findViewById(ResUtil.getViewId(getApplicationContext(), "img_back"));
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        drawView = (DView) findViewById(ResUtil.getViewId(getApplicationContext(), "target_draw"));
        grabText = (TextView) findViewById(ResUtil.getViewId(getApplicationContext(), "grab_sprite_text"));
        grabImage = findViewById(ResUtil.getViewId(getApplicationContext(), "grab_sprite_img"));
        collectImage = findViewById(ResUtil.getViewId(getApplicationContext(), "ar_main_my_collectlist_img"));
        cashPrizeView = findViewById(ResUtil.getViewId(getApplicationContext(), "cash_for_prize_img"));

        homeImage = (ImageView) findViewById(ResUtil.getViewId(getApplicationContext(), "img_home"));

        modeImage = (ImageView) findViewById(ResUtil.getViewId(getApplicationContext(), "mode_img"));

        helpImage = (ImageView) findViewById(ResUtil.getViewId(getApplicationContext(), "tohelp"));
        tipSpriteImage = (ImageView) findViewById(ResUtil.getViewId(getApplicationContext(), "img_tip_sprite"));
        animImage = (ImageView) findViewById(ResUtil.getViewId(getApplicationContext(), "img_anim"));

        homeImage.setOnClickListener(this);
        grabImage.setOnClickListener(this);
        collectImage.setOnClickListener(this);

        helpImage.setOnClickListener(this);
        cashPrizeView.setOnClickListener(this);
        animImage.setVisibility(View.GONE);
        searchLayout = (RelativeLayout) findViewById(ResUtil.getViewId(getApplicationContext(), "rl_search_spirit"));
        exchangeLayout = (RelativeLayout) findViewById(ResUtil.getViewId(getApplicationContext(), "rl_exchange"));
        // the arrow shown points the way to turn: off the left edge (0) shows rightArrowImage, so it is img_to_left
        rightArrowImage = (ImageView) findViewById(ResUtil.getViewId(getApplicationContext(), "img_to_left"));
        leftArrowImage = (ImageView) findViewById(ResUtil.getViewId(getApplicationContext(), "img_to_right"));

        scanView = (ScanViewForGrab) findViewById(ResUtil.getViewId(getApplicationContext(), "capture_container"));
        // DView receives the scan view and this activity as its NoticeFace, and that is how
        // onEnterCircle, onGrabbed and onEdge get called.
        drawView.setARLayout(scanView);
        drawView.setNoticeFace(this);
    }

    /** 传感器是否已准备好 */
    private boolean hasSensors() {
        // Both the gravity sensor and the magnetic sensor must exist, because getRotationMatrix
        // needs one reading of each.
        return gravitySensor != null && magneticSensor != null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        PNSLoger.d(LOG_TAG, "onstart===");
        // Removed first so that repeated onStart calls never leave two pending reset messages.
        handler.removeMessages(MSG_RESET_WATCH);
        handler.sendEmptyMessageDelayed(MSG_RESET_WATCH, 1000L * 60);
    }

    @Override
    protected void onResume() {
        PNSLoger.d(LOG_TAG, "onResume");
        super.onResume();
        // Opens the camera right away, or after surfaceCreated, depending on surfaceReady.
        setupPreview();
        scanView.startMode(2);

        dismissPopups();
        // Paired with unregisterListener in onPause; SENSOR_DELAY_GAME delivers readings faster
        // than the default UI rate.
        if (hasSensors()) {
            sensorManager.registerListener(this, this.gravitySensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, this.magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }

        // Registered again on each resume so that ArConfig can call destroy() on this instance.
        ArConfig.setDestroyListener(this);
    }

    /** 消除精灵奖励弹框 */
    void dismissPopups() {
        // Each popup is dismissed only if it exists and is showing; onResume calls this method so
        // no result popup stays open after returning to the screen.
        if (spritePopupA != null && spritePopupA.isShowing()) {
            spritePopupA.dismiss();
        }

        if (spritePopupB != null && spritePopupB.isShowing()) {
            spritePopupB.dismiss();
        }
    }

    /** 重置拍摄页时间 */
    private void resetWatch() {
        PNSLoger.d(LOG_TAG,
                "resetWatch =========================" + WATCH_TIMEOUT_MS + "," + (Build.VERSION.SDK_INT));
        // Removing the pending MSG_TIME_END first makes the timeout count from now; with
        // WATCH_TIMEOUT_MS at 900000 ms, a reset at time t moves the finish to t + 900 s.
        handler.removeMessages(MSG_TIME_END);
        handler.sendEmptyMessageDelayed(MSG_TIME_END, WATCH_TIMEOUT_MS);
    }

    @Override
    protected void onPause() {
        PNSLoger.d(LOG_TAG, "onPause");
        super.onPause();
        // The camera is released on every pause, and onResume opens it again through setupPreview.
        releaseCamera();

        scanView.stopAnimation();
        if (hasSensors()) {
            // Unregisters this listener from every sensor in one call.
            this.sensorManager.unregisterListener(this);
        }
    }

    /** 打开摄像头预览，surface未就绪时等待回调 */
    private void setupPreview() {
        // If the surface still exists, the camera opens at once; otherwise the callback is added
        // and surfaceCreated opens the camera.
        if (surfaceReady) {
            openCamera(previewSurface.getHolder());
        } else {
            previewSurface.getHolder().addCallback(this);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Prevents a second open when both onResume and a late surfaceCreated reach this method.
        if (camera != null) {
            Log.w(LOG_TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            camera = CameraOpener.open();
            // A null camera is turned into an IOException so it is logged like a failed preview
            // setup; neither caught exception type leaves this method.
            if (camera == null) {
                throw new IOException();
            }

            camera.setPreviewDisplay(holder);
            // The orientation comes from the current display rotation through getCameraRotation.
            camera.setDisplayOrientation(getCameraRotation(this));
            camera.startPreview();
        } catch (IOException ioe) {
            Log.w(LOG_TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Unexpected error initializing camera", e);
        }
    }

    private void releaseCamera() {
        PNSLoger.d(LOG_TAG, "onPauseScan");
        if (camera != null) {
            camera.release();
            camera = null;
        }

        // While the surface is ready, the callback stays registered so surfaceDestroyed still
        // reaches this activity and clears surfaceReady; otherwise the callback is removed, and
        // setupPreview adds it again.
        if (!surfaceReady) {
            previewSurface.getHolder().removeCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here, and openCamera then throws IllegalStateException for
        // it.
        if (holder == null) {
            Log.e(LOG_TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag lets only the first surfaceCreated open the camera; a call that arrives while
        // the flag is already set is only logged.
        if (!surfaceReady) {
            surfaceReady = true;
            openCamera(holder);
        } else {
            PNSLoger.d(LOG_TAG, "====nohas==" + surfaceReady);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        PNSLoger.d(LOG_TAG, "surfaceChanged");
        // Any failure, including the case with no open camera, releases and clears the camera
        // instead of letting the exception escape.
        try {
            camera.startPreview();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            PNSLoger.e(LOG_TAG, " change errr:" + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.release();
            camera = null;
        }

        // Cleared so that the next setupPreview waits for a new surface.
        surfaceReady = false;
        PNSLoger.d(LOG_TAG, "====surfaceDestroyed=====");
    }

    /**
     * Maps display rotation to camera display orientation as (90 - rotation in degrees + 360) %
     * 360, so 0 gives 90, 90 gives 0, 180 gives 270 and 270 gives 180; an unknown value gives 0.
     */
    public static int getCameraRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 90;
            break;
        case Surface.ROTATION_90:
            degrees = 0;
            break;
        case Surface.ROTATION_180:
            degrees = 270;
            break;
        case Surface.ROTATION_270:
            degrees = 180;
            break;
        }
        return degrees;
    }

    @Override
    public void onClick(View v) {
        // Home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and a close_tohome extra, then
        // finishes this screen.
        if (v == homeImage) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("close_tohome", true);
            startActivity(intent);
            finish();
        } else if (v == grabImage) {// 切换拍摄模式
            // Only modes "0" and "2" respond. Switching to location capture waits for
            // onActivityResult, while switching back posts MSG_QUERY_SPRITE to fetch a new on-site
            // sprite.
            if (MODE_TODAY.equals(modeType)) {// 地点抓Lbs
                Intent in = new Intent(this, LBSActivity.class);
                startActivityForResult(in, REQUEST_LBS);
            } else if ("2".equals(modeType)) {// 现场抓
                modeType = MODE_TODAY;
                handler.sendEmptyMessage(MSG_QUERY_SPRITE);
            }
        } else if (v == cashPrizeView) {// 打开赢奖券
            Intent intent = new Intent(this, H5ViewActivity.class);
            intent.putExtra("load_url",
                    ArUrls.buildAutoLoginUrl("wap/arerqi/html/lottery-page.html"));
            startActivity(intent);
        } else if (v == helpImage) {
            long now = System.currentTimeMillis();
            // A click within 1000 ms of the last accepted click is ignored and does not move that
            // mark; after a click accepted at 10000, one at 10800 is dropped and one at 11100
            // opens the guide.
            if (now - lastHelpClickTime <= 1000) {
                PNSLoger.d(LOG_TAG, "helpclk warn");
            } else {
                lastHelpClickTime = now;
                showHelpPopup();
            }
        } else if (v == collectImage) {// 查看我的收藏
            Intent intent = new Intent(this, H5ViewActivity.class);
            intent.putExtra("load_url", ArUrls.buildAutoLoginUrl("wap/arerqi/html/index.html"));
            startActivity(intent);
        }
    }

    /** 显示新手指导的遮罩界面 */
    private void showHelpPopup() {
        // The guide covers the screen below the status bar: it is as wide as the screen, as tall
        // as the screen minus the status bar, and placed at y equal to the status bar height.
        int offset = 0;
        int statusHeight = TitleBar.getStatusBarHeight();
        int w = ScreenUtil.getScreenSize(this).x;
        int h = ScreenUtil.getScreenSize(this).y - statusHeight;

        // Created only once, while showGrabType runs on every show so the guide matches the
        // current mode.
        if (helpPopup == null) {
            helpPopup = GuidePopup.create(this, w, h, true);
        }
        helpPopup.showGrabType(modeType);
        helpPopup.showAtLocation(helpImage, Gravity.LEFT | Gravity.TOP, offset, statusHeight);
    }

    /** 抓取非LBS精灵 */
    void captureSpriteNoLbs(String spriteId) {
        PNSLoger.d(LOG_TAG, "start capture nolbs");
        // Shown before the request is sent and dismissed in both the response and the error
        // listener.
        loadingDialog.show();

        CaptureNormalSpiritRequest.CaptureNormalSpiritBuilder builder = new CaptureNormalSpiritRequest.CaptureNormalSpiritBuilder();
        long now = TimeUtil.now();
        // The signature and the request carry the same timestamp, computed once from
        // TimeUtil.now().
        builder.setAccessToken(ArConfig.buildSignature(ArConfig.getSid(), now, this)).setSid(ArConfig.getSid())
                .setTimestamp(now).setSpiritId(spriteId);

        CaptureNormalSpiritRequest req =
                builder.build(this, CaptureSpriteRsp.class, new Response.Listener<CaptureSpriteRsp>() {
                    @Override
                    public void onResponse(CaptureSpriteRsp response) {
                        handleResponse(response);
                    }

                    public void handleResponse(CaptureSpriteRsp response) {
                        // Every response resets the grab state, so the sprite can be grabbed again
                        // even after a failed capture.
                        resetGrabState();
                        loadingDialog.dismiss();
                        if (response != null && response.isSuccess()) {
                            showResultAnim(response.getReturnCode(), response.getResult());
                        } else if (response != null && "401".equals(response.getReturnCode())) {// special
                            showResultAnim(response.getReturnCode(), response.getResult());
                            PNSLoger.e(LOG_TAG, "CaptureSpriteReq===failcode:" + response.getReturnCode());
                        } else {
                            PNSLoger.e(LOG_TAG, "CaptureSpriteReq===fail:");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        resetGrabState();
                        PNSLoger.e(LOG_TAG, "CaptureSpriteReq===net err:" + arg0);
                        onCaptureError();

                        loadingDialog.dismiss();
                    }
                });
        VolleyManager.getInstance().getRequestQueue(getApplication()).add(req);
    }

    /** 抓取错误处理 */
    private void onCaptureError() {
    }

    /** 默认情况使用的精灵信息 */
    private void showDefaultSprite() {
        // Sets a placeholder bean with id "-1", and showSpriteBean uses the normal_spirit_1 tip
        // image if that id has no drawable.
        SpriteBeanAdp ar = new SpriteBeanAdp();
        ar.setSpriteId("-1");// MOCKID
        currentBean = ar;
        refreshSprite();
    }

    /** 拉取精灵信息 */
    void querySprite(final String mode) {
        PNSLoger.d(LOG_TAG, "toqueryone:" + mode);
        // Resetting first clears any earlier grab before the new sprite arrives.
        resetGrabState();

        long now = TimeUtil.now();

        QueryCapturableSpriteRequest.QueryCapturableSpriteBuilder builder = new QueryCapturableSpriteRequest.QueryCapturableSpriteBuilder();
        builder.setSid(ArConfig.getSid());
        builder.setAccessToken(ArConfig.buildSignature(ArConfig.getSid(), now, this));
        // Sent as a string here, while the signature uses the same numeric now.
        builder.setTimestamp("" + now);

        QueryCapturableSpriteRequest req =
                builder.build(this, QueryCapturableSpriteRsp.class, new Response.Listener<QueryCapturableSpriteRsp>() {
                    @Override
                    public void onResponse(QueryCapturableSpriteRsp response) {
                        handleResponse(response);
                    }

                    public void handleResponse(QueryCapturableSpriteRsp response) {
                        if (response != null && response.isSuccess()) {
                            PopBean mbean = response.getTarget();
                            if (mbean != null) {
                                // A target whose id SpriteHelper does not know is logged and
                                // dropped, and currentBean keeps its previous value.
                                if (SpriteHelper.getSpriteInfo(mbean.getPopId()) == null) {
                                    PNSLoger.mustShowMsg(LOG_TAG, "spritedata error:" + mbean);
                                } else {
                                    currentBean = new SpriteBeanAdp(mbean);
                                    refreshSprite();
                                }
                            } else {
                                // A null target, a failed response and a network error all clear
                                // currentBean without calling refreshSprite, so the tip image
                                // keeps its last content.
                                currentBean = null;
                                PNSLoger.mustShowMsg(LOG_TAG, "======error100==wrongapi");
                            }
                        } else {
                            currentBean = null;
                            PNSLoger.mustShowMsg(LOG_TAG, "======error100==why null");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        currentBean = null;
                        PNSLoger.mustShowMsg(LOG_TAG, "QueryCapturableSpriteReq===net err:" + arg0);
                    }
                });
        VolleyManager.getInstance().getRequestQueue(getApplication()).add(req);
    }

    /** 刷新精灵展示 */
    private void refreshSprite() {
        showSpriteBean();
    }

    /** 用于根据返回结果，展示不同类型的弹窗视图 返回类型：精灵、奖品、广告 */
    void showPopup(String returncode, final PopBean bean) {
        // Any code other than the success code ends here with a toast, whatever the popup type.
        if (!BaseBean.RETURNCODE_SUCESS.equals(returncode)) {
            ToastUtil.showToast(getApplicationContext(), "很遗憾，精灵跑了！");
            return;
        }
        ProductPopup puA = null;
        PrizePopup puB = null;
        int statusHeight = TitleBar.getStatusBarHeight();
        int w = ScreenUtil.getScreenSize(this).x;
        int h = ScreenUtil.getScreenSize(this).y;
        SurfaceView pview = previewSurface;

        // Types 1 and 3 build a new ProductPopup each time, type 2 reuses one PrizePopup, and any
        // other type is only logged. Both popups receive the handler and open at the top left of
        // the preview surface at full screen size.
        if (bean.getPopType() == 1 || bean.getPopType() == 3) {
            puA = ProductPopup.create(this, bean, w, h, true);
            spritePopupA = puA;
            puA.bind(bean, handler);
            puA.showAtLocation(pview, Gravity.LEFT | Gravity.TOP, 0, 0);
        } else if (bean.getPopType() == 2) {
            if (spritePopupB == null) {
                puB = PrizePopup.create(this, bean, w, h, true);
                spritePopupB = puB;
            } else {
                puB = spritePopupB;
            }
            puB.bind(bean, handler);
            puB.showAtLocation(pview, Gravity.LEFT | Gravity.TOP, 0, 0);
        } else {
            PNSLoger.mustShowMsg(LOG_TAG, "warn=bean=====");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // drawView is resumed before the check; if it then reports that it is released, a new
        // sprite is requested through the handler.
        drawView.resume();
        if (drawView.isReleased()) {
            PNSLoger.d(LOG_TAG, "restart -- query");
            handler.sendEmptyMessage(MSG_QUERY_SPRITE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        drawView.pause();
    }

    @Override
    protected void onDestroy() {
        PNSLoger.d(LOG_TAG, "ondestory==");
        // Removes every pending message, including MSG_TIME_END, so finish() is not called after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 展示抓取结果 */
    void showResultAnim(String rtCode, final PopBean bean) {
        PNSLoger.d(LOG_TAG, "==showAnim======code:" + rtCode);
        // 不播放动画，直接显示结果
        PNSLoger.d(LOG_TAG, "==animation ignore======code:" + rtCode + ",-1");
        // Passes straight to showPopup, where rtCode decides between a popup and a toast.
        showPopup(rtCode, bean);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PNSLoger.d(LOG_TAG, "onNewintent>>>>");
    }

    /** LBS精灵 抓取 */
    void captureSpriteByPoi(SpriteLocation b) {
        // Sends only the POI id, sprite id and coordinates of the given bean; the bean must not be
        // null.
        loadingDialog.show();
        CaptureLocationSpiritRequest.CaptureLocationSpiritBuilder builder = new CaptureLocationSpiritRequest.CaptureLocationSpiritBuilder();

        builder.setPoiId(b.getPoiId());
        builder.setSpiritId(b.getSpriteId());
        builder.setLatitude(b.getLatitude());
        builder.setLongitude(b.getLongitude());

        CaptureLocationSpiritRequest objectRequest =
                builder.build(getApplication(), CaptureSpriteByPoiRsp.class,
                        new Response.Listener<CaptureSpriteByPoiRsp>() {
                            @Override
                            public void onResponse(CaptureSpriteByPoiRsp response) {
                                handleResponse(response);
                            }

                            public void handleResponse(CaptureSpriteByPoiRsp response) {
                                // Both listeners dismiss the dialog and reset the grab state, but
                                // only a successful response reaches showResultAnim, so any other
                                // outcome shows the user nothing.
                                loadingDialog.dismiss();
                                resetGrabState();
                                if (response == null || !response.isSuccess()) {
                                    // 失败
                                    PNSLoger.mustShowMsg(LOG_TAG, "captruebypoi:fail");
                                } else {
                                    showResultAnim(response.getReturnCode(), response.getResult());
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                loadingDialog.dismiss();
                                resetGrabState();
                                PNSLoger.mustShowMsg(LOG_TAG, "poi==net errr" + arg0);
                                onCaptureError();
                            }
                        });
        VolleyManager.getInstance().getRequestQueue(getApplication()).add(objectRequest);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each event updates one stored reading, and the matrix below is rebuilt from the latest
        // gravity and magnetic values.
        switch (sensorEvent.sensor.getType()) {
        case (Sensor.TYPE_MAGNETIC_FIELD):
            for (int i = 0; i < 3; i++) {
                magValues[i] = sensorEvent.values[i];
            }
            // Readiness needs one reading of each kind: a magnetic event counts once the gravity z
            // value is non-zero, and a gravity event counts once the magnetic x value is non-zero.
            // The flag is never cleared.
            if (accelValues[2] != 0)
                sensorsReady = true;
            break;
        case (Sensor.TYPE_GRAVITY):
            for (int i = 0; i < 3; i++) {
                accelValues[i] = sensorEvent.values[i];
            }
            if (magValues[0] != 0)
                sensorsReady = true;
            break;
        case (Sensor.TYPE_ROTATION_VECTOR):
            if (rotationValues == null) {
                rotationValues = new float[sensorEvent.values.length];
            }
            for (int i = 0; i < rotationValues.length; i++) {
                rotationValues[i] = sensorEvent.values[i];
            }
            break;
        }
        if (sensorsReady) {
            // getRotationMatrix returns false when the gravity reading cannot produce a matrix, as
            // in free fall, and the event is then only logged.
            if (SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magValues)) {
                // The filter records the angles from the previous event before getOrientation
                // overwrites the array with the new ones.
                orientationFilter.record(orientationAngles);
                SensorManager.getOrientation(rotationMatrix, orientationAngles);
                doUpdate(null);
            } else {
                PNSLoger.d(LOG_TAG, "=====warn=无法获得矩阵?====");
                Log.e(LOG_TAG, "=====warn=无法获得矩阵======");
            }
        }

    }

    /**
     * 刷新默认的精灵的显示
     * 
     * @param v
     */
    public void doUpdate(View v) {
        float xLastDiff = 0;
        float yLastDiff = 0;

        // Movement stops while DView reports a grab, so a caught sprite stays where it is.
        if (sensorsReady && !drawView.isGrabbed()) {
            orientationFilter.update(orientationAngles);
            orientationFilter.smooth();
            orientationFilter.limit();
            orientationFilter.stabilize();

            filteredAngles = orientationFilter.getFilteredAngles();
            baseAngles = orientationFilter.getBaseAngles();

            // Differences are taken from the filter's base angles, not from the previous event;
            // azimuth drives x and pitch drives y.
            xLastDiff = filteredAngles[0] - baseAngles[0];
            yLastDiff = filteredAngles[1] - baseAngles[1];

            // The sign is flipped, so with spriteFactorX at 600 and a difference of 0.1 rad,
            // offsetX becomes -60. A difference of exactly 0 leaves the previous offset unchanged.
            if (Math.abs(xLastDiff) > 0) {
                offsetX = (int) (xLastDiff * spriteFactorX);
                offsetX = -offsetX;
            }
            if (Math.abs(yLastDiff) > 0) {
                offsetY = (int) (yLastDiff * spriteFactorY);
                offsetY = -offsetY;
            }

            if (!drawView.isGrabbed()) {
                drawView.moveBy(offsetX, offsetY);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    /** 精灵进入圈内 */
    @Override
    public void onEnterCircle() {
        // The flag makes markSuccess run once per grab, and resetGrabState clears it.
        if (!grabbed) {
            PNSLoger.d(LOG_TAG, "grabed====incircle ");
            scanView.markSuccess();

            grabbed = true;
            leftArrowImage.setVisibility(View.GONE);
            rightArrowImage.setVisibility(View.GONE);
        }
    }

    /** 抓取精灵，按模式请求对应接口 */
    @Override
    public void onGrabbed(SpriteLocation location) {
        leftArrowImage.setVisibility(View.GONE);
        rightArrowImage.setVisibility(View.GONE);
        PNSLoger.d(LOG_TAG, "onclk sptype::" + modeType);
        // Mode "2" sends the LBS bean held in currentBean with its POI and coordinates; the other
        // modes use only the sprite id of the grabbed location.
        if ("2".equals(modeType)) {
            captureSpriteByPoi(currentBean);
        } else {
            captureSpriteNoLbs(location.getSpriteId());
        }
    }

    /**重置拍摄状态*/
    private void resetGrabState() {
        // Called before each sprite query and after each capture response, so that a new grab can
        // start.
        grabbed = false;

        leftArrowImage.setVisibility(View.GONE);
        rightArrowImage.setVisibility(View.GONE);
        scanView.resetState();
        drawView.reset();
    }

    @Override
    public void onEdge(int dir) {
        // A direction of 1 (off the right edge) shows img_to_right and 0 shows img_to_left. Other
        // values are ignored. The opposite arrow becomes INVISIBLE, not GONE, so the layout does not shift.
        if (dir == 1) {
            if (leftArrowImage.getVisibility() != View.VISIBLE) {
                leftArrowImage.setVisibility(View.VISIBLE);
                rightArrowImage.setVisibility(View.INVISIBLE);
            }
        } else if (dir == 0) {
            if (rightArrowImage.getVisibility() != View.VISIBLE) {
                rightArrowImage.setVisibility(View.VISIBLE);
                leftArrowImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** 沉浸式显示 */
    private void applyImmersiveMode() {
        ImmersiveHelper.apply(this);
    }

    /** 触摸时重置闲置计时 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch that reaches the activity pushes the reset 1.5 s ahead; touches consumed by
        // child views never get here.
        handler.removeMessages(MSG_RESET_WATCH);
        handler.sendEmptyMessageDelayed(MSG_RESET_WATCH, 1500);
        
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match.
        boolean flag = resultCode == RESULT_OK;
        flag &= requestCode == REQUEST_LBS;
        if (flag) {// lbs成功返回
            modeType = "2";
            updateModeView();

            // refreshSprite below replaces this image again through showSpriteBean, using the
            // returned sprite id.
            tipSpriteImage.setImageResource(SpriteHelper.getSpriteResId(getApplication(), "map_spirit_1"));
            resetGrabState();

            SpriteBeanLBSAdp lb = new SpriteBeanLBSAdp();
            // Extras returned by LBSActivity supply the sprite id, latitude, longitude and POI id
            // of the location bean.
            lb.setSpriteid(data.getStringExtra("key_sprite"));
            lb.setLatitude(data.getStringExtra("key_lati"));
            lb.setLongitude(data.getStringExtra("key_longti"));
            lb.setPoiId(data.getStringExtra("key_poiid"));

            // Also saved in lbsBean so that MSG_QUERY_SPRITE in mode "2" can show this sprite
            // again without a request.
            currentBean = lb;
            lbsBean = currentBean;
            refreshSprite();
        }
    }

    /** 跳转回首页并关闭当前界面 */
    @Override
    public void destroy() {
        // Called through ArConfig's destroy listener; it works like the home button but sets
        // close_to_applogin, then finishes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("close_to_applogin", true);
        startActivity(intent);
        finish();
    }
}
