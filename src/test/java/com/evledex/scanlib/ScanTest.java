/*
 * Runs the QR scanner through ScanManager, with the camera, the preview surface and the scan
 * server simulated. open asks ScanManager to start a scan from a plain caller activity, builds
 * CaptureActivity from the Intent it started, and fires surfaceCreated. show then hands the
 * camera's preview callback an NV21 frame on which frame has drawn the text's QR code. params and
 * listener answer the scanner's questions and record in told what it tells the app. await idles
 * the main looper and sleeps until a condition holds, because decoding and server calls finish
 * asynchronously.
 */
package com.evledex.scanlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.interfaces.GetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;
import com.evledex.scanlib.module.web.WebActivity;
import com.evledex.scanlib.result.ScanConfig;
import com.evledex.scanlib.sdk.ScanManager;
import com.evledex.scanlib.view.ScanCustomDialog;
import com.evledex.scanlib.view.ScanUrlDialog;
import com.evledex.scanlib.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ScanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner as MainActivity uses it: the camera sees a QR code, the scan server (standin.ScanService) answers. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * What the scanner told the app, in order; two tests compare the whole list.
     */
    private final List<String> told = new ArrayList<>();
    /**
     * Returned as the login state; the logged-out test sets it to false before scanning.
     */
    private boolean loggedIn = true;
    private Activity caller;

    /** MainActivity's part: login state, the UMC token, and no claim on the scanned text. */
    private final GetScanParamCallback params = new GetScanParamCallback() {
        public boolean getAppLoginState() { return loggedIn; }
        // token-1 is the token that the login tests expect the server to receive.
        public ScanLoginParam getScanLoginParam() { return ScanLoginParam.obtain("token-1", "138****0000"); }
        public void onJumpLoginActivity() { told.add("login"); }
    };
    private final ScanProcessListener listener = new ScanProcessListener() {
        // Every offered result is recorded, and returning false leaves its handling to the
        // scanner.
        public boolean onInterceptScanResult(String result) { told.add("offered " + result); return false; }
        public void onScanError(String errorMsg) { told.add("error " + errorMsg); }
    };

    @Before
    public void setUp() throws Exception {
        // ScanService answers the scanner's server calls and opens the login scenes the tests
        // scan.
        ScanService.start();
        // what MailLauncherApplication.onCreate does for the scanner
        ScanManager.getInstance(RuntimeEnvironment.getApplication()).init();
        ScanManager.getInstance(RuntimeEnvironment.getApplication()).setDebugMode(false);
        // The caller is a bare Activity that the scanner is opened from.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void scannedLoginCodeReportsTheTokenAndOpensThePage() throws Exception {
        // openLoginScene returns the code's URL, with the scene's uuid as a query parameter.
        String code = ScanService.openLoginScene("page-logged-in");
        CaptureActivity capture = scan(code);
        // The scanner finishes after handling a login code, so the test waits for that rather than
        // for a dialog.
        await(capture::isFinishing);

        // The server must have received the token from getScanLoginParam for this scene's uuid.
        assertEquals("token-1", ScanService.reportedToken(Uri.parse(code).getQueryParameter("uuid")));
        Intent page = shadowOf(capture).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // WebActivity's WebView is the first child of its content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page URL is the scanned code with appId (the caller's package name) and
        // platform=Android appended after a '&', because the code already has a query.
        assertEquals(code + "&appId=" + caller.getPackageName() + "&platform=Android", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void dangerousUrlShowsTheDialogAndMayStillBeOpened() throws Exception {
        CaptureActivity capture = scan("http://phish.example/prize");
        // The warning comes as a ScanUrlDialog, while other results use ScanCustomDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof ScanUrlDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(capture.getString(R.string.sc_url_danger), text(dialog, R.id.dialog_message));
        // OK opens the URL anyway, passing it as the "URL" extra of the next activity, and the
        // scanner finishes.
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals("http://phish.example/prize", shadowOf(capture).getNextStartedActivity().getStringExtra("URL"));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void otherTextIsAnalysedAndShown() throws Exception {
        scan("Meeting at 10:00, room 3");
        await(() -> ShadowDialog.getLatestDialog() instanceof ScanCustomDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text appears unchanged in the dialog.
        assertEquals("Meeting at 10:00, room 3", text(dialog, R.id.dialog_message));
        // The listener was offered the text exactly once, with no error and no login request.
        assertEquals(Arrays.asList("offered Meeting at 10:00, room 3"), told);
    }

    @Test
    public void loginCodeWhileLoggedOutAsksTheAppToLogIn() throws Exception {
        loggedIn = false;
        String code = ScanService.openLoginScene("page-logged-out");
        CaptureActivity capture = scan(code);
        await(capture::isFinishing);

        // The code is offered first, and the login request follows because getAppLoginState
        // returned false.
        assertEquals(Arrays.asList("offered " + code, "login"), told);
        // An empty reported token means nothing was sent to the server for this scene.
        assertEquals("", ScanService.reportedToken(Uri.parse(code).getQueryParameter("uuid")));
        // No page is opened while logged out.
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    @Test
    public void refusedTokenReportShowsTheFailTip() throws Exception {
        // The uuid names no scene that the server opened, so the server refuses the token report.
        scan("https://scan.mailhost.example/login?sceneId=1&uuid=never-opened");
        await(() -> ShadowDialog.getLatestDialog() instanceof ScanCustomDialog);

        String tip = caller.getString(R.string.sc_scan_fail);
        assertEquals(tip, text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        // The same tip reaches onScanError as the last entry in told.
        assertEquals("error " + tip, told.get(told.size() - 1));
    }

    @Test
    public void onlyTheProductsOwnDomainsAreTrusted() {
        ScanConfig config = ScanConfig.getInstance(caller);
        // isTrustedUrl accepts a subdomain of the listed domain. It rejects a host that merely
        // ends in the same letters without a dot before them, and one that begins with the domain
        // but belongs to another.
        assertTrue(config.isTrustedUrl("https://scan.mailhost.example/login?sceneId=1"));
        assertFalse(config.isTrustedUrl("https://evilmailhost.example/login?sceneId=1"));
        assertFalse(config.isTrustedUrl("https://mailhost.example.phish.example/"));
    }

    @Test
    @Config(shadows = ScanTest.BusyCamera.class)
    public void rescanOpensTheCameraThatWasBusyAndScans() throws Exception {
        // Set before opening, so the first Camera.open fails.
        BusyCamera.busy = true;
        CaptureActivity capture = open();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The failed open shows sc_camera_fail in a dialog.
        assertEquals(capture.getString(R.string.sc_camera_fail), text(tip, R.id.dialog_message));

        BusyCamera.busy = false; // the other app has let the camera go
        // OK retries the camera; busy is false now, so open succeeds and cameraManager holds a
        // camera.
        tip.findViewById(R.id.dialog_button_ok).performClick();
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "cameraManager"), "camera"));
        show(capture, "Meeting at 10:00, room 3");
        // The tip stays the latest dialog until the scan result appears, so the wait needs a
        // different dialog as well as the right type.
        await(() -> ShadowDialog.getLatestDialog() != tip && ShadowDialog.getLatestDialog() instanceof ScanCustomDialog);
        assertEquals("Meeting at 10:00, room 3", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
    }

    /** The back camera while another app holds it: Camera.open() fails as it does on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static because the shadowed open is static; only the test that installs this shadow sets
         * it.
         */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            // Throws while busy; otherwise Robolectric's own open runs.
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open();
        }
    }

    /**
     * Opens the scanner as MainActivity does; then, as the device, creates the preview surface and shows the code.
     * The texts are fixed: zxing finds a few codes in every 30 in no frame of this kind, so a random one would fail now and then.
     */
    private CaptureActivity scan(String text) throws Exception {
        CaptureActivity capture = open();
        show(capture, text);
        return capture;
    }

    private CaptureActivity open() {
        // openScan starts CaptureActivity from the caller, so the caller's next started Intent is
        // the one for it.
        ScanManager.getInstance(caller).openScan(caller, params, listener);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.sc_preview_view)).getFakeSurfaceHolder();
        // Robolectric creates no surface, so each callback gets surfaceCreated here; the list is
        // copied in case a callback changes the callbacks during the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        return capture;
    }

    private void show(CaptureActivity capture, String text) throws Exception {
        // The camera is read from cameraManager's private field, and the frame uses its current
        // preview size, so the frame's length matches that size.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Delivers the frame to the preview callback the scanner set, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
    }

    /** An NV21 preview frame with the QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is the largest square that fits, centred; for a 640 by 480 preview this gives
        // side 480, left 80 and top 0.
        int side = Math.min(width, height), left = (width - side) / 2, top = (height - side) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size Y plane plus one V/U pair for each 2 by 2 block of pixels, so 1.5
        // bytes per pixel; 640 by 480 takes 460,800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 leaves the chroma neutral, so the image is grey-scale; the loop below writes only
        // the Y plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // 16 and 235 are limited-range black and white luma. Pixels outside the square are
                // white, which leaves blank space around the code.
                nv21[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return nv21;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The looper is idled before each check, so a condition made true by pending main-thread work
     * returns without a sleep. The 20 ms sleeps let other threads work, for up to 15 s in all.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
