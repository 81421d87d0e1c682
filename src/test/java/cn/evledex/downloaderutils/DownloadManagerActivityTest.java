/*
 * Drives DownloadManagerActivity under Robolectric with FileService started; each downloaded file
 * must match FileService.content for the same name and size. Each test opens the manager, either
 * with a download Request in its intent or on rows already in the table. It then polls the main
 * looper through waitFor until the first list row reaches a status, and checks the file bytes, the
 * progress bar, the table or the notification. setUp configures DownloaderUtils and starts the
 * engine's service before every test, since the engine's state outlives one test in this JVM.
 */
package cn.evledex.downloaderutils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.downloaderutils.library.DownloaderUtils;
import cn.evledex.downloaderutils.library.Request;
import cn.evledex.downloaderutils.library.connection.ConnectionConfiguration;
import cn.evledex.downloaderutils.library.database.ListDatabaseImpl;
import cn.evledex.downloaderutils.library.database.ObservableBaseDatabaseImpl;
import cn.evledex.downloaderutils.library.model.DownloadModel;
import cn.evledex.downloaderutils.library.utils.DownloadLog;
import cn.evledex.downloaderutils.ui.DownloadManagerActivity;
import cn.evledex.downloaderutils.ui.R;
import cn.evledex.downloaderutils.ui.adapter.DownloadManagerAdatper;
import cn.evledex.downloaderutils.ui.utils.ViewHolder;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import standin.FileService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download manager, from a web page's download (the extra "extra_request" as BaseWebFragment.onDownloadStart
 * builds it; that fragment comes with the web layer) to the list, pause and resume, delete and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        FileService.start();
        app = RuntimeEnvironment.getApplication();
        // What MailLauncherApplication.onCreate does for the downloader.
        DownloaderUtils.setLog(false);
        DownloadLog.NEED_LOG = false;
        DownloaderUtils.setupOnApplicationOnCreate(app, new ConnectionConfiguration(Proxy.NO_PROXY, 30000, 30000));
        // The phone's storage has room (Robolectric's reports none).
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 1 << 20, 1 << 20, 1 << 20);
        // Android runs the engine's service in the app's process; the engine lives on from test to test in this
        // JVM, so its service is started afresh here, as for a new process.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
    }

    /**
     * Builds the manager with one download and takes it through setup(), which is create, start,
     * resume and visible, so the download is handed over before the test looks at the list.
     */
    private DownloadManagerActivity open(String name, int size) {
        return opening(name, size).setup().get();
    }

    /**
     * Returns the controller without running any lifecycle step, so a test can pause, stop,
     * restart or resume the same activity itself. The URL carries the size and the name, and the
     * file goes to the app's external Downloads directory, where assertDownloaded reads it.
     */
    private ActivityController<DownloadManagerActivity> opening(String name, int size) {
        File target = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", "sid=1");
        headers.put("User-Agent", "Mozilla/5.0");
        headers.put("Connection", "keep-alive");
        ArrayList<Request> downloads = new ArrayList<>();
        downloads.add(new Request("https://file.carrier.example/dl/" + size + "/" + name, target.getPath(), false, headers));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_request", downloads);
        Intent intent = new Intent(app, DownloadManagerActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(DownloadManagerActivity.class, intent);
    }

    /**
     * Polls for up to 60 s of real time. Each round advances the main looper by 100 ms so that
     * posted UI updates run, then checks the condition and sleeps 10 ms so the engine's threads
     * can work. On timeout it fails the test instead of hanging.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /**
     * The view holder at the list's first position, or null while no row is laid out; every test
     * here has at most one download.
     */
    private static ViewHolder row(DownloadManagerActivity activity) {
        return (ViewHolder) ((RecyclerView) activity.findViewById(R.id.download_list)).findViewHolderForAdapterPosition(0);
    }

    /**
     * Returns null while there is no row yet, so a waitFor on equals keeps polling instead of
     * throwing.
     */
    private static String text(DownloadManagerActivity activity, int id) {
        ViewHolder row = row(activity);
        return row == null ? null : ((TextView) row.getView(id)).getText().toString();
    }

    /**
     * Compares the whole file byte for byte, not just its length.
     */
    private void assertDownloaded(String name, int size) throws Exception {
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        assertArrayEquals(FileService.content(name, size), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadFromPageCompletesAndShowsInList() throws Exception {
        DownloadManagerActivity activity = open("report.pdf", 65536);
        waitFor(() -> "Completed".equals(text(activity, R.id.status_text)));
        assertEquals("report.pdf", text(activity, R.id.download_title));
        // 65536 bytes read as 65.54 kB: 65536 / 1000 = 65.536, rounded to two places, after the
        // separator the row puts before the size.
        assertEquals(" | 65.54 kB", text(activity, R.id.size_text));
        assertDownloaded("report.pdf", 65536);
    }

    /**
     * Reads 0 when there is no row, which the strict greater-than waits below take as no movement
     * yet.
     */
    private static int progress(DownloadManagerActivity activity) {
        ViewHolder row = row(activity);
        return row == null ? 0 : ((ProgressBar) row.getView(R.id.download_progress)).getProgress();
    }

    @Test
    public void openedAgainFollowsTheRunningDownloadWhoseTapPausesAndResumes() throws Exception {
        // 16 << 20 = 16,777,216 bytes keeps the download running long enough to be paused and
        // reopened partway through.
        ActivityController<DownloadManagerActivity> first = opening("archive.zip", 16 << 20).setup();
        waitFor(() -> "Downloading".equals(text(first.get(), R.id.status_text)));
        // The engine's id of the row, used to ask DownloaderUtils for its byte count directly.
        int id = ((DownloadManagerAdatper) ((RecyclerView) first.get().findViewById(R.id.download_list)).getAdapter()).getItem(0).getId();
        waitFor(() -> DownloaderUtils.getSoFarBytes(id) > 0);
        // opened again on top, as from the notification: the row shows the bytes so far that the engine has
        first.pause().stop();
        // Read after the first manager has stopped, so the second manager must start from at least
        // this count.
        long engine = DownloaderUtils.getSoFarBytes(id);
        // Built without the extra, so it adds no download and only lists what the table holds.
        ActivityController<DownloadManagerActivity> again = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        assertTrue(progress(again.get()) >= engine);
        waitFor(() -> progress(again.get()) > engine);
        // closed, back on the first: it follows the download again
        again.pause().stop().destroy();
        first.restart().resume();
        DownloadManagerActivity activity = first.get();
        // Taken after resuming; a later, larger value shows that the first manager picks up
        // progress again.
        int soFar = progress(activity);
        waitFor(() -> progress(activity) > soFar);
        row(activity).itemView.performClick();
        waitFor(() -> "Paused".equals(text(activity, R.id.status_text)));
        File target = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "archive.zip");
        // While paused, nothing sits at the target path yet; after the second tap resumes the
        // download, the complete file must be there.
        assertFalse(target.exists());
        row(activity).itemView.performClick();
        waitFor(() -> "Completed".equals(text(activity, R.id.status_text)));
        assertDownloaded("archive.zip", 16 << 20);
    }

    @Test
    public void aDownloadLeftRunningByTheAppsEndIsPausedWhenTheManagerOpensAndGoesOnFromItsBytes() throws Exception {
        ActivityController<DownloadManagerActivity> before = opening("backup.zip", 16 << 20).setup();
        waitFor(() -> row(before.get()) != null);
        int id = ((DownloadManagerAdatper) ((RecyclerView) before.get().findViewById(R.id.download_list)).getAdapter()).getItem(0).getId();
        // Waits past 1 MiB, so that the resume is checked against a sizeable saved count.
        waitFor(() -> DownloaderUtils.getSoFarBytes(id) > (1 << 20));
        // the process ends while it runs: the row stays "progress" over the bytes saved, and no engine is left
        // (paused first, so that the engine's threads write no more)
        DownloaderUtils.pause(id);
        waitFor(() -> "Paused".equals(text(before.get(), R.id.status_text)));
        // Bytes saved at the pause; after resuming, the row must not show less than this.
        long saved = DownloaderUtils.getSoFarBytes(id);
        before.pause().stop().destroy();
        // Writes the status back to progress without the engine, as the table would read if the
        // process ended mid-download.
        new ObservableBaseDatabaseImpl(app).updateStatus(id, FileDownloadStatus.progress);
        // Drops the binding to the engine's service, so that no engine from before is left.
        DownloaderUtils.unBindService();
        // the app starts again, and the manager is opened
        DownloaderUtils.setupOnApplicationOnCreate(app, new ConnectionConfiguration(Proxy.NO_PROXY, 30000, 30000));
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // the manager starts the engine's service (Robolectric only records the start), whose check pauses the row
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloadService.SharedMainProcessService.class.getName(), started.getComponent().getClassName());
        // Hands the recorded start to a new service instance and runs its start command, so its
        // start-up check runs on the stale row.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started).create().startCommand(0, 1);
        waitFor(() -> "Paused".equals(text(activity, R.id.status_text)));
        // a tap resumes it from the bytes saved
        row(activity).itemView.performClick();
        waitFor(() -> "Downloading".equals(text(activity, R.id.status_text)));
        // The first Downloading state must already show at least the saved bytes, so the download
        // went on instead of starting over.
        assertTrue(progress(activity) >= saved);
        waitFor(() -> "Completed".equals(text(activity, R.id.status_text)));
        assertDownloaded("backup.zip", 16 << 20);
    }

    @Test
    public void aDownloadOverTwoGigabytesShowsHowFarItIsOnTheBar() throws Exception {
        File target = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "movie.mkv");
        // The row goes straight into the table with no engine involved. The total of 4,000,000,000
        // bytes exceeds Integer.MAX_VALUE (2,147,483,647), and sofar is exactly half of it.
        ContentValues values = new ContentValues();
        values.put("_id", 7);
        values.put("url", "https://file.carrier.example/dl/4000000000/movie.mkv");
        values.put("path", target.getPath());
        values.put("status", FileDownloadStatus.progress);
        values.put("sofar", 2000000000L);
        values.put("total", 4000000000L);
        values.put("createTimeMillis", 1000L);
        DownloadModel model = new DownloadModel();
        model.setValues(values);
        new ObservableBaseDatabaseImpl(app).insert(model);
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ProgressBar bar = (ProgressBar) row(activity).getView(R.id.download_progress);
        assertTrue(bar.getMax() > 0);
        // Whatever scale the bar uses, half the bytes must read as half its max.
        assertEquals(bar.getMax() / 2, bar.getProgress());
    }

    @Test
    public void editModeDeletesDownloadAndFile() throws Exception {
        DownloadManagerActivity activity = open("photo.jpg", 65536);
        waitFor(() -> "Completed".equals(text(activity, R.id.status_text)));
        // The long click enters edit mode, and the idle lets the adapter redraw before the next
        // click selects the row for the delete button.
        row(activity).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity).itemView.performClick();
        activity.findViewById(R.id.download_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete, the list, the file on disk and the table must all be empty, and the
        // empty view must be shown.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.download_list)).getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.download_empty).isShown());
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "photo.jpg").exists());
        assertTrue(new ListDatabaseImpl(app).getList().isEmpty());
    }

    @Test
    public void notificationShowsDownloadAndOpensManager() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 64 << 20 bytes keeps the download running long enough for its notification to be seen.
        DownloadManagerActivity activity = open("video.mp4", 64 << 20);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("139 Mail", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text starts with the file name and a space; the rest is not pinned down here.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("video.mp4 "));
        // Robolectric records the intent the notification's PendingIntent would send, and it must
        // open the manager.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(DownloadManagerActivity.class.getName(), opened.getComponent().getClassName());
        // Pausing by a tap must also remove the notification.
        row(activity).itemView.performClick();
        waitFor(() -> "Paused".equals(text(activity, R.id.status_text)));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
