package cn.evledex.downloaderutils.library;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.evledex.downloaderutils.library.connection.ConnectionConfiguration;
import cn.evledex.downloaderutils.library.database.SqliteDatabaseImpl;
import cn.evledex.downloaderutils.library.utils.DownloadLog;
import cn.evledex.downloaderutils.library.utils.DownloaderHelper;
import cn.evledex.downloaderutils.library.utils.StringUtils;

import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.net.Proxy;

/**
 * Static entry point: setup, task creation, and control of tasks by id or by listener.
 */
public class DownloaderUtils {
    private static final String TAG = "DownloaderUtils";

    public static final String DEFAULT_CHANNEL = "cx_downloader_utils";
    public static final String DEFAULT_CHANNEL_ID = "12315";

    /**
     * Init The Download Engine.
     * 针对非application中使用方式
     * so that must invoke this in your application, and we recommend you invoke this on application#onCreate
     */
    public static void setup(@NonNull Context context) {
        // The given context is held first. The call below then holds the application, which also
        // requires that getApplicationContext() returns an Application, or the cast throws.
        DownloaderHelper.holdContext(context);
        setupOnApplicationOnCreate((Application) context.getApplicationContext(), getDefaultConfiguration());
    }

    /**
     * No multi process supported yet in here.
     * so If you need cross multi-process, please just init here on every one your process and execute initializing in application#onCreate.
     */
    public static void setupOnApplicationOnCreate(@NonNull Application application, @NonNull ConnectionConfiguration connectionConfiguration) {
        // Called on every setup, so it runs again when setup is invoked more than once.
        DownloaderHelper.holdContext(application);
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration().connectTimeout(connectionConfiguration.getConnectTimeout()).readTimeout(connectionConfiguration.getReadTimeout()).proxy(connectionConfiguration.getProxy())))
                .database(new SqliteDatabaseImpl.Maker()).commit();
    }

    private static ConnectionConfiguration getDefaultConfiguration() {
       // Both numeric arguments are 15000, so their order does not matter here. Direct connections
       // are used, with no proxy.
       return new ConnectionConfiguration(Proxy.NO_PROXY, 15000, 15000);
    }

    /**
     * In 'false' state, custom-developer could not see log information about FileDownloader.
     *
     * @param isDebug is in debug mode
     */
    public static void setLog(boolean isDebug) {
        // A static switch that affects logging for every task in the process, not only tasks
        // created afterwards.
        FileDownloadLog.NEED_LOG = isDebug;
    }


    /**
     * create task
     * @param url the download url.
     * @return the created task.
     */
    public static IDownloadTask create(String url){
        // Each call returns a new wrapper, even for the same url.
        return new DownloadTask(FileDownloader.getImpl().create(url));
    }


    /**
     * got temp path by target file-path.
     * 获取url的临时的路径
     *
     * @param path the download target file-path.
     * @return the target file related temp path.
     */
    public static String getTempPath(String path) {
        return FileDownloadUtils.getTempPath(path);
    }


    /**
     * Based on the downloadId to pause a task.
     *
     * @param downloadId the downloadId.
     * @return {@code true} if a task was paused.
     */
    public static boolean pause(int downloadId) {
        return FileDownloader.getImpl().pause(downloadId) > 0;
    }

    /**
     * Pause all the task of the download listener.
     *
     * @param listener The listener match the downloading task.
     */
    public static void pause(DownloadListener listener){
        FileDownloader.getImpl().pause(listener);
    }


    /**
     * Pause all tasks.
     */
    public static void  pauseAll(){
        FileDownloader.getImpl().pauseAll();
    }


    /**
     * Based on the downloadId and path to cancel a task.<br/>
     *
     * @param downloadId the downloadId used to stop task.
     * @param targetFilePath the current task filePath.
     */
    public static void cancel(int downloadId, String targetFilePath){
        FileDownloader.getImpl().clear(downloadId, targetFilePath);
    }


    /**
     * delete target file and temp file.
     *
     * @param targetFilePath the downloaded target file-path.
     * @param fileName       the downloaded target file-name.
     * @param isPathAsDir    the target file-path is a directory.
     */
    public static void deleteFile(String targetFilePath, String fileName, boolean isPathAsDir){
        // A null or empty path deletes nothing and logs nothing.
        if (!StringUtils.isNullOrEmpty(targetFilePath)) {
            DownloadLog.d(TAG, "deleteFile path=%s filename=%s pathAsDirectory=%b", targetFilePath, fileName, isPathAsDir);
            // The temp file path is always derived from targetFilePath itself, in both modes. It
            // is deleted before the target file.
            new File(FileDownloadUtils.getTempPath(targetFilePath)).delete();
            File file = new File(targetFilePath);
            // In directory mode only directory/fileName is removed and the directory itself is
            // kept. The results of delete() are ignored, so a failure is not reported.
            if (isPathAsDir) {
                new File(targetFilePath + File.separator + fileName).delete();
            } else {
                file.delete();
            }
        }
    }


    /**
     * Get a task object use the downloadId.
     *
     * @param downloadId The downloadId.
     * @return A task object whose downloadId is equal to the given {@code downloadId}.
     * if nothing has been find, then null will be returned.
     */
    public static IDownloadTask getTask(int downloadId){
        // Returns null when the lookup finds nothing. Otherwise a new wrapper is built around the
        // task from builder.getOrigin().
        BaseDownloadTask.IRunningTask builder = FileDownloadList.getImpl().get(downloadId);
        return builder == null ? null : new DownloadTask(builder.getOrigin());
    }



    /**
     * Get so far downloaded bytes of task whose id equal to the given {@code downloadId}.
     *
     * @param downloadId The downloadId.
     * @return The downloaded so far.
     */
    public static long getSoFarBytes(int downloadId) {
        // Returned as long, so large files do not overflow, unlike the int getters on the task.
        return FileDownloader.getImpl().getSoFar(downloadId);
    }


    /**
     * Get the target file total bytes of task whose id equal to the given {@code downloadId}.
     *
     * @param downloadId The downloadId.
     * @return The target file total bytes.
     */
    public static long getTotalBytes(int downloadId) {
        return FileDownloader.getImpl().getTotal(downloadId);
    }


    /**
     * Bind service manually, used for keeping connection while downloading.
     * The connection should be released by invoking {@link #unBindServiceIfIdle()}
     * or {@link #unBindService()} after all task(s) completed.
     * <p/>
     * You can directly start a task without invoke {@link #bindService()},
     * this api was for improving the downloading speed if you needed.
     */
    public static void bindService() {
        FileDownloader.getImpl().bindService();
    }

    /**
     * Release the connection of the downloading service.
     */
    public static void unBindService() {
        FileDownloader.getImpl().unBindService();
    }


    /**
     * Release the connection of the downloading service if you have bound the service manually {@link #bindService()}.
     * <p/>
     * If there is some tasks are still running in download service, the service will keep alive to run task
     * until all task are completed. {@link #unBindServiceIfIdle()} is similar to
     * {@link #unBindService()}, but it is more safe, because it won't unbind service whatever,
     * this way can effectively prevent you from unbinding the bond by mistake or others reasons.
     * <p/>
     *
     * If your combination of tasks is in a uncertain situation of besides, you can always take this way
     * to release your connecting {@link #unBindServiceIfIdle()} rather than take {@link #unBindService()}.
     */
    public static void unBindServiceIfIdle(){
        FileDownloader.getImpl().unBindServiceIfIdle();
    }


    /**
     * Migrate target task to foreground service, to avoid Service killed by system
     * on low-memory(< 1%),
     * generally you needn't care about this, unless your tasks are very important and
     * you're really familiar with Android Foreground Service, because if you invoke
     * startForeground you must provides a notification and it will be a sticky notification
     * which means if you still run in foreground when this task was completed, you
     * can only cancel this notification by invoke {@link #stopForeground(boolean)} with true or
     * {@link Notification#FLAG_AUTO_CANCEL} when custom your notification builder whenever you
     * enqueue a task or {@link Notification#FLAG_ONGOING_EVENT} when custom your notification builder whenever you
     * start a task.
     *
     * @param id           If your {@code notification} is null, this parameter will be ignored.
     *                     You must make sure the {@code id} won't be used by other notifications.
     *                     Do not set it with Zero.
     * @param notification If you use this too frequently, this will cause the notification display
     *                     frequently and then affect user experience.
     */
    public static void startForeground(int id, Notification notification) {
        FileDownloader.getImpl().startForeground(id, notification);
    }

    /**
     * Tell the system about the running service where {@link #startForeground(int, Notification)}
     * showing that stop running in foreground, remove the notification if needed.
     *
     * @param removeNotification Remove background notification or not while this running foreground
     *                           service being stopped.
     */
    public static void stopForeground(boolean removeNotification) {
        FileDownloader.getImpl().stopForeground(removeNotification);
    }
}
