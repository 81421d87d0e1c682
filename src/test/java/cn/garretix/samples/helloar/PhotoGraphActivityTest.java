/*
 * Tests the AR photo screen on a 360x640 dp xxhdpi phone configuration, swapping each surface
 * view's holder for a Display and the image store for PhoneMediaStore. created() gives a view a
 * Display holder, moves its callbacks over and fires surfaceCreated. From then on, every frame the
 * view locks and posts leaves its bitmap description in Display.shown. The tests read those
 * descriptions with FRAME to see which scene drawables were drawn. They also check the shutter
 * sound, the media-scanner broadcast, the store insertion and the saved toast. The last test
 * checks that a second animation start ends the first draw thread and that the saved photo uses
 * the frame last shown.
 */
package cn.garretix.samples.helloar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ar.ArSDKManager;
import com.ar.alrevo.GetSpiritNameFromC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.garretix.samples.helloar.photo.AnimSurfaceV;
import cn.garretix.samples.helloar.photo.PhotoAnimation;
import cn.garretix.samples.helloar.photo.scene.SceneOne;
import mail139.launcher.R;
import standin.ArService;

import static mail139.launcher.ui.activitys.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AR photo, opened by the photo invite of the AR home; the device's camera and display as a phone has them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = PhotoGraphActivityTest.PhoneMediaStore.class)
public class PhotoGraphActivityTest {
    /**
     * Finds a scene drawable's entry name in a shadow bitmap's description; for example
     * "drawable/scene_one_07" gives group 1 "scene_one_07". The name must end in an underscore and
     * two digits.
     */
    private static final Pattern FRAME = Pattern.compile("drawable/(scene_\\w+_\\d\\d)");

    @Test
    public void aScenePlaysOverThePreviewAndTheShutterSavesTheComposedPhoto() throws Exception {
        // The session is registered on the server and set on the SDK, so the home's requests carry
        // a sid the server knows.
        ArService.start();
        ArService.addSession("sid-photo-1", "rmkey-photo-1");
        ArSDKManager.getInstance().setSession("sid-photo-1", "rmkey-photo-1");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives the shutter resource a 300 ms duration so the media player shadow can prepare and
        // start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.shutter), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every media player created from here on, so the shutter's player can be checked
        // after the click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Static and shared with the other test, so it is emptied before index 0 is read.
        PhoneMediaStore.images.clear();

        // the engine recognises the supermarket's picture: the photo invite
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This id makes the home show the photo invite button.
        GetSpiritNameFromC.getName("hema_logo");
        await(() -> home.findViewById(R.id.but_invite_tophoto).isShown());
        home.findViewById(R.id.but_invite_tophoto).performClick();
        PhotoGraphActivity photo = Robolectric.buildActivity(PhotoGraphActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // Gives the preview surface its holder; the camera held in the private "camera" field is
        // then expected to be previewing.
        created(photo.findViewById(R.id.surface));
        Camera camera = ReflectionHelpers.getField(photo, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Advances the main looper one second before the animation surface is given its holder.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Display display = created(photo.findViewById(R.id.anim_surfaceview));
        // Waits for one scene frame, then for a different one, which shows that frames keep being
        // drawn.
        await(() -> FRAME.matcher(display.shown).find());
        String first = display.shown;
        await(() -> FRAME.matcher(display.shown).find() && !display.shown.equals(first));

        // After the click the shutter player must have started, and a PNG in the photo directory
        // is announced by a media-scanner broadcast.
        photo.findViewById(R.id.but_photo).performClick();
        assertEquals(R.raw.shutter, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        await(() -> !scans().isEmpty());
        String path = scans().get(0).getData().getPath();
        // Compared as File objects, which drop a trailing separator, so photoDir may end with one
        // or not.
        assertEquals(new File(ScreenCapHelper.photoDir), new File(path).getParentFile());
        assertTrue(path.endsWith(".png"));
        assertEquals(path, PhoneMediaStore.images.get(0));
        await(() -> "棒棒哒！照片已保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        // Ends the surface so the drawing stops once the test is over.
        display.gone();
    }

    @Test
    public void theShutterStillSavesAPhotoAfterTheScreenWasCoveredForAMoment() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.shutter), new ShadowMediaPlayer.MediaInfo(300, 0));
        ActivityController<PhotoGraphActivity> controller = Robolectric.buildActivity(PhotoGraphActivity.class).setup();
        PhotoGraphActivity photo = controller.get();
        // Only the preview surface gets a holder here; the animation surface is left without one.
        Display display = created(photo.findViewById(R.id.surface));

        // a dialog covers the photo screen and goes: the screen pauses and resumes, its surface stays
        controller.pause().resume();
        photo.findViewById(R.id.but_photo).performClick();
        await(() -> !scans().isEmpty());
        await(() -> "棒棒哒！照片已保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        display.gone();
    }

    /**
     * Collects the media-scanner broadcasts sent so far, in send order; the list is empty until a
     * photo is saved.
     */
    private static List<Intent> scans() {
        List<Intent> scans = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) scans.add(intent);
        }
        return scans;
    }

    @Test
    public void thePhotoHoldsTheFrameOnScreenDrawnByOneThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The animation surface is built outside the photo screen with one scene repeating
        // forever, so its draw thread keeps running until something stops it.
        AnimSurfaceV surface = new AnimSurfaceV(activity, null);
        SceneOne scene = new SceneOne(activity);
        scene.getAnimation().setRepeatMode(PhotoAnimation.REPEAT_FOREVER);
        surface.setPhoneConfig(scene);
        Display display = created(surface);
        surface.startAnimation();
        await(() -> FRAME.matcher(display.shown).find());
        // The private draw thread is read by reflection so that it can be watched after the
        // restart.
        Thread first = ReflectionHelpers.getField(surface, "drawThread");
        List<Throwable> errors = new ArrayList<>();
        // Collects anything the old thread throws as it stops, so a crash on exit fails the test.
        first.setUncaughtExceptionHandler((thread, error) -> errors.add(error));
        // The second start must end the first thread: it is joined for up to 2 seconds and must
        // then be dead.
        surface.startAnimation();
        first.join(2000);
        assertFalse(first.isAlive());
        assertEquals(new ArrayList<>(), errors);

        await(() -> FRAME.matcher(display.shown).find());
        display.gone();
        String shown = null;
        // The description lists what was drawn into the frame in draw order, so the last match is
        // the scene frame drawn last.
        for (Matcher frame = FRAME.matcher(display.shown); frame.find(); ) shown = frame.group(1);

        List<String> decoded = new ArrayList<>();
        Resources base = activity.getResources();
        // Records the entry name of each raw resource opened, which shows what saveComposedPhoto
        // reads.
        Resources recording = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id, TypedValue value) {
                decoded.add(getResourceEntryName(id));
                return super.openRawResource(id, value);
            }
        };
        // The 1080x1920 bitmap is this screen's size: 360x640 dp times 3 at xxhdpi. The wrapper
        // routes getResources to the recording Resources.
        ScreenCapHelper.saveComposedPhoto(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888), new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return recording;
            }
        }, scene);
        // The last resource opened must be the frame last shown, so the photo is composed with the
        // current frame.
        assertEquals(shown, decoded.get(decoded.size() - 1));
    }

    /** The device gives the view its surface on the display. */
    private static Display created(SurfaceView view) {
        ShadowSurfaceView shadow = shadowOf(view);
        Display display = new Display(view);
        // The callbacks the view registered on the shadow's holder are copied first, so they are
        // still called after the swap.
        for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) display.addCallback(callback);
        // Replaces the shadow's private holder by reflection, so the view's holder calls reach
        // this Display.
        ReflectionHelpers.setField(shadow, "fakeSurfaceHolder", display);
        // Iterates a copy, so a callback that adds or removes callbacks while handling
        // surfaceCreated doesn't break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(display.getCallbacks())) callback.surfaceCreated(display);
        return display;
    }

    /** The device's display behind a surface view: what was drawn and posted last is on screen, until it is off. */
    static class Display extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Each new frame takes this view's current size.
         */
        private final SurfaceView view;
        /**
         * Description of the last posted frame, empty before any post. It is volatile because the
         * test's waits read it while another thread may post frames.
         */
        volatile String shown = "";
        /**
         * Set by gone(). From then on lockCanvas returns null, as a holder does once its surface
         * is destroyed.
         */
        volatile boolean off;
        /**
         * Bitmap of the canvas last handed out. unlockCanvasAndPost reads this field, not its
         * argument, so each lock must be posted before the next lock.
         */
        private Bitmap frame;
        /**
         * Returned by getSurface and released in gone().
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));

        Display(SurfaceView view) {
            this.view = view;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            if (off) return null;
            // Each lock starts a blank frame of the view's size. A width or height of 0, as before
            // layout, becomes 1, because a bitmap needs positive dimensions.
            frame = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Only the description is kept, which names what was drawn onto the bitmap.
            shown = shadowOf(frame).getDescription();
        }

        /** The surface goes away (the screen closes). */
        void gone() {
            // Set before the callbacks run, so a draw that overlaps the teardown gets a null
            // canvas.
            off = true;
            surface.release();
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) callback.surfaceDestroyed(this);
        }
    }

    /** The phone's media store, which takes the image file in (Robolectric's needs native graphics to decode it). */
    @Implements(MediaStore.Images.Media.class)
    public static class PhoneMediaStore {
        /**
         * Inserted paths in order; static, so tests clear it before checking.
         */
        static final List<String> images = new ArrayList<>();

        /**
         * Records the path and returns a content URI ending in the new count, for example ".../1"
         * for the first image; the file is never decoded.
         */
        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            images.add(imagePath);
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + images.size();
        }
    }
}
