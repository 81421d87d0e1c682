/*
 * Runs an AR scanning screen. In onCreate, the activity starts the GarreTix engine with a license
 * key read from resources, fetches target pictures over Volley and registers each picture id with
 * native code, then adds a GLView driven by Renderer. The handler is also given to
 * GetSpiritNameFromC and to the popups. A MSG_CAPTURE_RESULT message carrying an image id sends a
 * capture request, and its answer opens a popup or the photo invite. MSG_OPEN_SCAN re-enables
 * native scanning after failures, on resume and whenever updateScanState returns the UI to the
 * scan screen.
 */
package cn.garretix.samples.helloar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garretix.engine.GarreTix;
import cn.garretix.samples.helloar.photo.AnimSurfaceV;
import cn.garretix.samples.helloar.photo.PhotoAnimation;
import cn.garretix.samples.helloar.photo.PhotoConfig;
import cn.garretix.samples.helloar.photo.scene.AppearFrames;
import cn.garretix.samples.helloar.photo.scene.AppearScene;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ar.ArSDKManager;
import com.ar.alrevo.ArMainActivity;
import com.ar.alrevo.GetSpiritNameFromC;
import com.ar.quaroro.ArConfig;
import com.ar.quaroro.ArUrls;
import com.ar.quaroro.Bean.CaptureSpriteByImageScanRsp;
import com.ar.quaroro.Bean.PopBean;
import com.ar.quaroro.Bean.QueryTargetPicRsp;
import com.ar.quaroro.H5ViewActivity;
import com.ar.quaroro.VolleyManager;
import com.ar.quaroro.request.CaptureSpriteByImageScanRequest;
import com.ar.quaroro.request.QueryTargetPicRequest;
import com.ar.util.LogTags;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;
import com.ar.util.ScreenUtil;
import com.ar.util.ImmersiveHelper;
import com.calbera.view.LoadingDialog;
import com.calbera.view.ScanView;
import mail139.launcher.utils.DimenUtils;

import java.util.List;

@SuppressWarnings({"ResultOfMethodCallIgnored", "FieldCanBeLocal"})
public class MainActivity extends Activity implements PhotoAnimation.AnimationListener,
        ArConfig.DestroyListener {
    static {
        // Runs when the class is initialised, so both libraries are loaded before onCreate calls
        // any native method declared below.
        System.loadLibrary("GarreTix");
        System.loadLibrary("HelloARNative");
    }

    public static final String LOG_TAG = "SDKMainAct";
    public static final String CLOSE_TO_HOME_EXTRA = "close_tohome";
    public static final String CLOSE_TO_APPLOGIN_EXTRA = "close_to_applogin";
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MSG_CAPTURE_RESULT = 512;
    public static final int MSG_REFRESH = 513;
    public static final int MSG_OPEN_SCAN = 514;

    private static final boolean DEBUG_MODE = false;
    private static final String GARRETIX_KEY_RES = "garretix_key";
    private String licenseKey;
    private List<QueryTargetPicRsp.PicBean> picBeans;

    // flag
    private long lastPhotoTime;

    private Renderer renderer;

    // photo
    private PhotoConfig photoController;
    private AnimSurfaceV animSurface;

    // view
    private View backInvite;
    private View topLine;
    private View homeButton;
    private View photoButton;
    private LoadingDialog loadingDialog;
    private View bottomButtons;
    private View userCenterButton;
    private View cardButton;
    private View inviteToPhotoButton;

    private View spriteButton;
    private View hallButton;
    private ProductPopup infoPopup;
    private PrizePopup spritePopup;
    private ScanView scanView;
    private View scanHintText;

    // The no-argument Handler binds to the looper of the thread that constructs the activity, so
    // handleMessage runs the view and native calls on that thread.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CAPTURE_RESULT:
                    // The sender must put the image id String in msg.obj, or the cast fails.
                    String id = (String) msg.obj;
                    captureSpriteByImage(id);
                    break;
                case 259:
                    // Message 259 is not handled directly; it is forwarded as a fresh
                    // MSG_OPEN_SCAN.
                    obtainMessage(MSG_OPEN_SCAN).sendToTarget();
                    break;
                case MSG_OPEN_SCAN:
                    PNSLoger.d(LOG_TAG, "===nativeopen");
                    nativeOpenScan(true);
                    break;
                default:
                    break;
            }
        }
    };

    void clearHint(String logoId) {
    }

    /**
     * show photo invite view
     */
    void showPhotoInvite() {
        // Swaps the scan controls for the back control before the animation is shown over the
        // camera view.
        bottomButtons.setVisibility(View.INVISIBLE);
        scanHintText.setVisibility(View.INVISIBLE);
        backInvite.setVisibility(View.VISIBLE);
        AppearScene content = new AppearScene(getApplicationContext());
        PhotoAnimation sp = content.getAnimation();
        sp.setRepeatMode(1);
        sp.prepare(this);
        // Registering this activity as the listener routes the end of the animation to onFinished,
        // which decides whether the invite button stays up or the scan screen returns.
        sp.setListener(this);
        animSurface.setPhoneConfig(content);

        // Both z-order calls run again here as well as in initViews, keeping the surface above the
        // GL preview each time the invite is shown.
        animSurface.setZOrderOnTop(true);
        animSurface.setZOrderMediaOverlay(true);
        animSurface.setVisibility(View.VISIBLE);

        inviteToPhotoButton.setVisibility(View.VISIBLE);
        inviteToPhotoButton.bringToFront();
        animSurface.startAnimation();
    }

    void startPhotoActivity() {
        Intent intent = new Intent(this, PhotoGraphActivity.class);
        startActivity(intent);

    }

    // Always hides every scan and invite control first, then decides what to show. When scanResult
    // equals LogoNames.photoLogo, it leaves the controls hidden and returns without reopening
    // scanning. Any other value, including the null that every caller here passes (equals with a
    // null argument is false), restores the scan screen, restarts the scan frame, dismisses the
    // loading dialog and queues MSG_OPEN_SCAN.
    void updateScanState(String scanResult) {
        // 初始化 扫描首页
        backInvite.setVisibility(View.INVISIBLE);
        photoButton.setVisibility(View.GONE);
        animSurface.setVisibility(View.INVISIBLE);
        inviteToPhotoButton.setVisibility(View.INVISIBLE);
        cardButton.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);
        homeButton.setVisibility(View.GONE);
        scanHintText.setVisibility(View.GONE);
        scanView.setVisibility(View.GONE);
        scanView.stop();
        if (LogoNames.photoLogo.equals(scanResult)) {
            scanView.setVisibility(View.GONE);
            scanView.stop();

            cardButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            photoButton.setVisibility(View.INVISIBLE);
            return;
        }

        cardButton.setVisibility(View.VISIBLE);
        scanHintText.setVisibility(View.VISIBLE);
        topLine.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        scanView.setVisibility(View.VISIBLE);
        scanView.start(1);

        bottomButtons.setVisibility(View.VISIBLE);
        scanHintText.setVisibility(View.VISIBLE);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        handler.sendEmptyMessage(MSG_OPEN_SCAN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById below depends on it.
        setContentView(ResUtil.getLayoutId(this, "ar_scan_main_layout"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersiveHelper.apply(this);
        licenseKey = ResUtil.getString(this, GARRETIX_KEY_RES);
        PNSLoger.d(LOG_TAG, "env:" + DEBUG_MODE);

        initViews();
        // The dialog has to exist before fetchTargetPics, which shows it right away.
        initLoadingDialog();
        GetSpiritNameFromC.setHandler(handler);
        // The engine is initialised with the license key before nativeInit and before any target
        // is registered through nativeInitBy.
        GarreTix.initialize(this, licenseKey);
        nativeInit();
        fetchTargetPics();

        GLView glView = new GLView(this);

        renderer = new Renderer(LogTags.get(this), this);
        glView.setRenderer(renderer);
        ((ViewGroup) findViewById(ResUtil.getId(getApplication(), "preview"))).addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only ROTATION_0 counts as portrait. ROTATION_90, ROTATION_180 and ROTATION_270 all pass
        // false to native code.
        boolean __isPortait = (getWindowManager().getDefaultDisplay()
                .getRotation() == Surface.ROTATION_0);
        nativeRotationChange(__isPortait);

    }

    private void loadTargets(List<QueryTargetPicRsp.PicBean> beans) {
        // A null list is logged and nothing is registered; an empty list registers nothing without
        // a log.
        if (beans == null) {
            PNSLoger.mustShowMsg(LOG_TAG, "====error pictarget");
            return;
        }

        for (QueryTargetPicRsp.PicBean b : beans) {
            // Each picture id is registered with an empty first argument, one native call per
            // bean.
            nativeInitBy("", b.getPictureId());
        }
    }

    private void fetchTargetPics() {
        // Each of the three outcomes below dismisses the dialog, so it never stays up after the
        // request ends.
        loadingDialog.show();
        QueryTargetPicRequest reqPic = new QueryTargetPicRequest.QueryTargetPicBuilder().setSid(ArConfig.getSid()).build(getApplication(), QueryTargetPicRsp.class, new Response.Listener<QueryTargetPicRsp>() {

            @Override
            public void onResponse(QueryTargetPicRsp response) {
                if (response.isSuccess()) {
                    // The list is kept in picBeans as well as passed to loadTargets.
                    picBeans = response.getResult();
                    loadTargets(picBeans);
                    loadingDialog.dismiss();
                } else {
                    PNSLoger.mustShowMsg(LOG_TAG, "fail msg:" + response.getMsg());
                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PNSLoger.mustShowMsg(LOG_TAG, "pic net error:");
                loadingDialog.dismiss();
            }
        });
        VolleyManager.getInstance().getRequestQueue(getApplication()).add(reqPic);
    }

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            // Built at most once, because of the null check. It cannot be cancelled by back or by
            // touching outside, so only an explicit dismiss() removes it.
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).setShowTitle(true).setTitle("请稍等").build();
        }
    }

    private void initViews() {
        homeButton = findViewById(ResUtil.getId(getApplicationContext(), "img_home"));
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        topLine = findViewById(ResUtil.getId(getApplicationContext(), "topline_layout"));
        cardButton = findViewById(ResUtil.getId(getApplicationContext(), "tocard"));
        cardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, ScanCardActivity.class);
                startActivity(intent);
            }
        });

        scanHintText = findViewById(ResUtil.getId(getApplicationContext(), "scan_hint_text"));

        backInvite = findViewById(ResUtil.getId(getApplicationContext(), "back_invite"));
        backInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        inviteToPhotoButton = findViewById(ResUtil.getId(getApplicationContext(), "but_invite_tophoto"));
        inviteToPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                inviteToPhotoButton.setVisibility(View.INVISIBLE);
                startPhotoActivity();

            }
        });

        photoButton = findViewById(ResUtil.getId(getApplicationContext(), "but_photo"));
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                long curTime = System.currentTimeMillis();
                // Debounces taps to one per 1500 ms. lastPhotoTime starts at 0, so the first tap
                // always passes. A tap at 10000 ms passes, one at 11000 ms is ignored (1000 <
                // 1500), and one at 11600 ms passes.
                if (curTime - lastPhotoTime >= 1500) {
                    lastPhotoTime = curTime;
                    // Only sets a flag on the renderer; the capture itself happens wherever
                    // Renderer reads isTakePicture.
                    renderer.isTakePicture = true;
                }
            }
        });

        scanView = (ScanView) findViewById(ResUtil.getId(getApplicationContext(), "scan_border"));
        scanView.setBgcolor(0x663D3D3D);
        scanView.start(1);
        scanView.setListenner(new ScanView.OnTopChangeListener() {

            @Override
            public void onTopChanged(int startTop) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cardButton.getLayoutParams();
                // Keeps the card button a fixed offset above the scan frame. If dip2px gives 160
                // and startTop is 600, topMargin becomes 440. The params object is changed in
                // place.
                int t = DimenUtils.dip2px(getApplication(), 80.0F);
                p.topMargin = startTop - t;
            }
        });

        animSurface = (AnimSurfaceV) findViewById(ResUtil.getId(getApplicationContext(), "anim_surfaceview"));
        animSurface.setZOrderOnTop(true);
        animSurface.setZOrderMediaOverlay(true);
        // A transparent surface, placed on top, lets the animation overlay the camera GL view
        // without hiding it.
        animSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        initTestButtons();
        initBottomButtons();

    }

    void initBottomButtons() {
        bottomButtons = findViewById(ResUtil.getId(getApplicationContext(), "bottombut_layout"));
        spriteButton = findViewById(ResUtil.getId(getApplicationContext(), "ar_tograp_sprite"));
        userCenterButton = findViewById(ResUtil.getId(getApplicationContext(), "ar_user_center"));
        hallButton = findViewById(ResUtil.getId(getApplicationContext(), "ar_3d_hall"));
        spriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ArMainActivity.class);
                startActivity(intent);
            }
        });

        hallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, H5ViewActivity.class);
                // The page URL travels in the "load_url" extra. This launch also sets "back_left"
                // to false, which the user-center launch below does not set.
                intent.putExtra("load_url", ArUrls.buildAutoLoginUrl("/wap/arerqi/business/html/index.html"));
                intent.putExtra("back_left", false);
                startActivity(intent);
            }
        });

        userCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, H5ViewActivity.class);
                intent.putExtra("load_url", ArUrls.buildAutoLoginUrl("wap/arerqi/html/center-page.html"));
                startActivity(intent);
            }
        });

    }

    void initTestButtons() {
        Button test01 = (Button) findViewById(ResUtil.getId(getApplicationContext(), "test01"));
        // Every test button is set up only when test01 exists in the layout. The other four are
        // then looked up with no null check, so the layout must hold all five together.
        if (test01 != null) {

            test01.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopBean pb = new PopBean();
                    pb.setPopType(2);
                    showPopup("", pb);

                }
            });

            Button test02 = (Button) findViewById(ResUtil.getId(getApplicationContext(), "test02"));
            test02.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    captureSpriteByImage(LogoNames.serviceLogo);

                }
            });

            Button test03 = (Button) findViewById(ResUtil.getId(getApplicationContext(), "test03"));
            test03.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPhotoInvite();

                }
            });

            Button test04 = (Button) findViewById(ResUtil.getId(getApplicationContext(), "test04"));
            test04.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clearHint(LogoNames.hintLogo);

                }
            });

            Button test05 = (Button) findViewById(ResUtil.getId(getApplicationContext(), "test05"));
            test05.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            // All five are hidden once they are wired, so their listeners run only if something
            // makes them visible again.
            test01.setVisibility(View.GONE);
            test02.setVisibility(View.GONE);
            test03.setVisibility(View.GONE);
            test04.setVisibility(View.GONE);
            test05.setVisibility(View.GONE);
        }
    }

    // native function

    public static native void nativeInitGL();

    // The three static natives can be called without an activity instance; the instance natives
    // below must run on this activity.
    public static native void nativeResizeGL(int w, int h);

    public static native void nativeRender();

    private native boolean nativeInit();

    private native void nativeDestory();

    private native void nativeRotationChange(boolean b);

    private native boolean nativeInitBy(String a, String b);

    private native void nativeOpenScan(boolean b);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same portrait rule as onCreate, so native code is told the new orientation
        // after each configuration change the activity handles itself.
        boolean __isPortait = (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0);
        nativeRotationChange(__isPortait);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PNSLoger.d(LOG_TAG, "ondestroy");
        // Pending messages are removed before nativeDestory, so no queued scan-open or capture
        // reaches native code after it is torn down.
        handler.removeCallbacksAndMessages(null);
        nativeDestory();

    }

    @Override
    protected void onResume() {
        super.onResume();
        GarreTix.onResume();
        // This queues one MSG_OPEN_SCAN, and updateScanState(null) below queues another, so
        // nativeOpenScan(true) runs twice on each resume.
        handler.obtainMessage(MSG_OPEN_SCAN).sendToTarget();
        dismissPopups();
        updateScanState(null);
        // Registers this activity for destroy(), which restarts it with CLOSE_TO_APPLOGIN_EXTRA.
        ArConfig.setDestroyListener(this);
    }

    void dismissPopups() {
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }
        if (spritePopup != null && spritePopup.isShowing()) {
            spritePopup.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The two extras are checked independently, so an intent with both set calls finish() on
        // both paths. Only the login path asks the SDK UI to go to login.
        boolean tohome = intent.getBooleanExtra(CLOSE_TO_HOME_EXTRA, false);
        if (tohome) {
            PNSLoger.d(LOG_TAG, "onnew ==tohome");
            finish();
        }

        boolean tologin = intent.getBooleanExtra(CLOSE_TO_APPLOGIN_EXTRA, false);
        if (tologin) {
            PNSLoger.d(LOG_TAG, "onnew ==tologin");
            ArSDKManager.getInstance().getUIRequst().toLogin();
            finish();
        } else {
            PNSLoger.d(LOG_TAG, "onnew ");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        GarreTix.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // updateScanState queues MSG_OPEN_SCAN, and removeMessages runs after it to cancel that
        // message, so scanning is not reopened while the activity is stopped.
        updateScanState(null);
        handler.removeMessages(MSG_OPEN_SCAN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // A visible invite button means the photo invite is showing. Back then returns to the scan
        // screen instead of finishing.
        if (inviteToPhotoButton.getVisibility() == View.VISIBLE) {
            updateScanState(null);
        } else {
            finish();
        }
    }

    void captureSpriteByImage(String imageId) {
        loadingDialog.show();
        // The session id from ArConfig is sent as the access token, together with the image id.
        CaptureSpriteByImageScanRequest req = new CaptureSpriteByImageScanRequest.CaptureSpriteByImageScanBuilder()
                .setAccessToken(ArConfig.getSid()).setImageId(imageId).build(getApplicationContext(), CaptureSpriteByImageScanRsp.class,
                        new Response.Listener<CaptureSpriteByImageScanRsp>() {

                            @Override
                            public void onResponse(CaptureSpriteByImageScanRsp response) {
                                loadingDialog.dismiss();
                                // A null or unsuccessful response, like a network error, reopens
                                // scanning. A success does not, and leaves that to the popup or
                                // invite flow that showPopup starts.
                                if (response != null && response.isSuccess()) {
                                    showPopup(response.getReturnCode(), response.getResult());
                                } else {
                                    PNSLoger.mustShowMsg(LOG_TAG, "fail grap pic");
                                    handler.obtainMessage(MSG_OPEN_SCAN).sendToTarget();
                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loadingDialog.dismiss();
                                handler.obtainMessage(MSG_OPEN_SCAN).sendToTarget();
                                PNSLoger.mustShowMsg(LOG_TAG,"net errr====" + error);

                            }
                        });
        VolleyManager.getInstance().getRequestQueue(getApplication()).add(req);

    }

    void showPopup(String logoId, PopBean bean) {
        // Type 4 goes to the photo invite. Types 1 and 3 get a new ProductPopup each time, type 2
        // reuses a single PrizePopup rebound to the new bean, and any other type is only logged.
        // bean must not be null.
        if (bean.getPopType() == 4) {
            showPhotoInvite();
            return;
        }
        // ScreenUtil is initialised before the screen size is read; both popups are sized to the
        // full screen.
        ScreenUtil.init(this);
        int width = ScreenUtil.getScreenSize(this).x;
        int height = ScreenUtil.getScreenSize(this).y;

        if (bean.getPopType() == 1 || bean.getPopType() == 3) {
            infoPopup = ProductPopup.create(this, bean, width, height, true);
            infoPopup.bind(bean, handler);
            // Anchored at the top-left of the "preview" container with zero offsets, so the popup
            // covers the camera view.
            infoPopup.showAtLocation((View) findViewById(ResUtil.getId(getApplicationContext(), "preview")), Gravity.LEFT | Gravity.TOP, 0, 0);
        } else if (bean.getPopType() == 2) {
            if (spritePopup == null) {
                spritePopup = PrizePopup.create(this, bean, width, height, true);
            }
            spritePopup.bind(bean, handler);
            spritePopup.showAtLocation((View) findViewById(ResUtil.getId(getApplicationContext(), "preview")), Gravity.LEFT | Gravity.TOP, 0, 0);

        } else {
            PNSLoger.mustShowMsg(LOG_TAG,"warn=bean=====");
        }
    }

    @Override
    public void onFinished(PhotoAnimation animation) {

        // Posting to the handler runs the view changes on the handler's thread, whichever thread
        // reports the end of the animation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The appear animation keeps the invite button up. Any other animation ends by
                // returning to the scan screen and hiding the animation surface.
                if (animation instanceof AppearFrames) {
                    inviteToPhotoButton.setVisibility(View.VISIBLE);
                } else {
                    updateScanState(null);
                    animSurface.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public PhotoConfig getPhotoController() {
        return photoController;
    }

    public void resetScanState() {
        updateScanState(null);
    }

    @Override
    public void destroy() {
        // CLEAR_TOP plus CLOSE_TO_APPLOGIN_EXTRA target MainActivity itself. When the running
        // instance receives this intent in onNewIntent, it calls toLogin() and finishes.
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CLOSE_TO_APPLOGIN_EXTRA, true);
        startActivity(intent);
    }

}
