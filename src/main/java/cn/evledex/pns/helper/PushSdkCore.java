/*
 * Runs the push service lifecycle for one process. onCreate decides whether this package should
 * own the push connection, claims a named LocalServerSocket as a single-owner marker and starts
 * the PushConnection. handleStart routes later service intents to heartbeat checks, registration
 * dispatch or connection attempts, and shutdown tears everything down. The instance, application
 * context and connection are static, guarded by stateLock for lifecycle steps and connectionLock
 * for the connection reference. handleStart does nothing until onCreate has set started.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evledex.pns.connection.PushConnection;
import cn.evledex.pns.sdk.AlarmScheduler;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.storage.CommonUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushSdkCore {

    private final String logTag = "PushSDK";

    private static PushSdkCore instance = null;
    private static Context appContext = null;
    /**
     * stateLock serializes onCreate, handleStart and releaseResources; connectionLock is taken
     * inside it or on its own, always in that order, never the reverse.
     */
    private static Object stateLock = new Object();
    private static Object connectionLock = new Object();
    private static PushConnection connection = null;

    /**
     * Becomes true only at the end of a successful onCreate and false again in releaseResources.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Holds the socket while this package keeps the push role; binding the same name again fails
     * while it is open.
     */
    private LocalServerSocket localSocket = null;

    /**
     * Keeps the application context in the static field so it outlives whatever Activity or
     * Service context was passed, and publishes it to PushConfig before refreshing service info.
     */
    private PushSdkCore(Context context) {
        appContext = context.getApplicationContext();
        PushConfig.setAppContext(appContext);
        PushUtility.refreshServiceInfo(appContext);
    }

    /**
     * Double-checked creation under the class lock; releaseResources sets instance to null, so the
     * next call builds a fresh core.
     */
    public static PushSdkCore getInstance(Context context) {

        if (instance == null || appContext == null) {
            synchronized (PushSdkCore.class) {
                if (instance == null) {
                    instance = new PushSdkCore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when PushUtility names a different push package; for example a kept package "a"
     * and a current package "b" gives true, and onCreate skips startup.
     */
    private boolean shouldStop(Context context) {

        String keepPkg = PushUtility.getPushPackageName(context);
        String pkgName = context.getPackageName();

        boolean flag = false;
        if (pkgName.equals(keepPkg)) {
            PNSLoger.d(logTag, "Try use current push service, package name is: " + pkgName);
        } else {
            flag = true;
            PNSLoger.d(logTag, "Current push service : " + pkgName + " should stop!!! highest priority service is: " + keepPkg);
        }
        return flag;
    }

    public static void shutdown() {

        if (instance != null) {
            instance.releaseResources();
        }
    }

    /**
     * Creates the shared connection only once; later calls keep the existing object.
     */
    private void ensureConnection() {
        synchronized (connectionLock) {
            if (connection == null) {
                connection = new PushConnection(appContext);
            }
        }
    }

    /**
     * Starts the connection only while the network is up; otherwise it logs and waits for a later
     * heartbeat or intent.
     */
    private void tryConnect() {
        boolean isConnected = CommonUtils.isNetworkConnected(appContext);
        PNSLoger.i(logTag, "tryConnect====" + isConnected);
        if (isConnected) {

            // 尝试设置连接初始化
            if (getConnection() == null) {
                ensureConnection();
            }

            // 对连接加锁并启动
            synchronized (connectionLock) {
                // start runs under connectionLock, the same lock releaseResources holds while it
                // stops and clears the connection.
                connection.start();
            }
        } else {
            PNSLoger.i(logTag, "tryConnect network is false");
        }
    }

    private void cancelHeartbeatAlarm() {
        AlarmScheduler.getInstance(appContext).cancel();
    }

    /**
     * Called for every alarm intent. It first passes the stored heartbeat value to a registered
     * task callback, and any failure there is logged and ignored. It then checks ownership and
     * connection health. It returns false only when another package now outranks this one, after
     * cancelling the alarm; otherwise it returns true.
     */
    private boolean heartbeat() {
        boolean result = true;
        try {
            // 如果注册了回调就发送心跳
            if (PushManager.getInstance(appContext).getTaskCallback() != null) {
                long ct = PstPrefs.getHeartbeat(appContext);
                // 发送心跳
                Bundle bu = new Bundle();
                // The callback receives taskid 1 in the bundle along with the heartbeat value.
                bu.putInt("taskid", 1);
                PushManager.getInstance(appContext).getTaskCallback().sendTaskSignal(ct, bu);
                PNSLoger.d(logTag, "taskcall send");
            } else {
                PNSLoger.d(logTag, "taskcall null");
            }
        } catch (Exception e) {
            PNSLoger.e(logTag, "sendto error:" + e);
            e.printStackTrace();
        }

        boolean isConnected = CommonUtils.isNetworkConnected(appContext);
        PNSLoger.i(logTag, "heartbeat networkConnected :" + isConnected);
        String highestPkg = PushUtility.getHighestPriorityPackage(appContext);
        String curPkg = PushUtility.findHighestPriorityPackage(appContext, highestPkg);
        // An empty lookup result does not count as losing ownership; only a different non-empty
        // package stops this copy.
        if (!TextUtils.isEmpty(curPkg) && !appContext.getPackageName().equals(curPkg)) {
            // 如果当前包非最大包，就stop
            cancelHeartbeatAlarm();
            PNSLoger.i(logTag, "heartbeat packagename is error,close");
            result = false;
        } else if (isConnected) {
            synchronized (connectionLock) {
                // Relies on the connection that onCreate created before setting started. A
                // connection that is connected but fails isAlive is reconnected, as is a
                // disconnected one; a live one is left alone.
                if (connection.isConnected()) {
                    // 已连接但不再存活时重连
                    if (!connection.isAlive()) {
                        connection.reconnect();
                    }
                } else {
                    connection.reconnect();
                }
            }
        } else {    // 如果网络异常，暂时先看是否断开
            synchronized (connectionLock) {
                if (connection.isConnected()) {
                    // With no network, only a liveness probe runs and its result is discarded; the
                    // alarm is rescheduled with 300 instead of reconnecting.
                    connection.isAlive();
                }
            }

            // 如果网络断开连接，则重新设置心跳闹钟
            AlarmScheduler.getInstance(appContext).schedule(300);
        }
        return result;
    }

    /**
     * Cancels the alarm first. Then, under stateLock, it closes the socket, stops and clears the
     * shared connection, clears started and drops the singleton, so a later getInstance plus
     * onCreate starts from scratch.
     */
    private void releaseResources() {
        cancelHeartbeatAlarm();
        synchronized (stateLock) {
            closeLocalSocket();

            if (connection != null) {
                synchronized (connectionLock) {
                    // Checked again inside connectionLock because getConnection and
                    // ensureConnection use that lock without stateLock.
                    if (connection != null) {
                        connection.stop();
                        connection = null;
                    }
                }
            }

            started.set(false);
            instance = null;
        }
    }

    /**
     * The socket name is the single-instance tag followed by the package name. Binding succeeds
     * only when no other holder has that name, and on success the package name and priority are
     * saved through PushConfig. It also returns true when a socket is already held.
     */
    private boolean openLocalSocket() {
        if (localSocket == null) {
            try {
                StringBuilder socketInfoBuilder = new StringBuilder(PushUtility.getSingleInstanceTag()).append(appContext.getPackageName());
                localSocket = new LocalServerSocket(socketInfoBuilder.toString());
                saveSocketInfo();
            } catch (Exception e) {
                PNSLoger.e(logTag, "--- Socket Adress (" + PushUtility.getSingleInstanceTag() + ") in use --- @ " + appContext.getPackageName());
                return false;
            }
        }
        return true;
    }

    private void closeLocalSocket() {
        try {
            if (localSocket != null) {
                localSocket.close();
                localSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveSocketInfo() {
        PushConfig.savePackageName(appContext, appContext.getPackageName());
        PushConfig.savePriority(appContext, PrefsUtil.getApiLevel());
    }

    /**
     * Cancels any pending heartbeat alarm, then refuses to start when the service is disabled or
     * another package is the push package. If the socket cannot be opened, startup goes on only
     * when this package still ranks highest. It returns true once the connection exists and
     * started is set.
     */
    public boolean onCreate() {
        boolean isStarted = false;
        PNSLoger.d(logTag, "Create PushSDK from: " + appContext.getPackageName());

        cancelHeartbeatAlarm();
        if (PushUtility.isServiceDisabled(appContext) || shouldStop(appContext)) {
            PNSLoger.v(logTag, "onCreate shouldStopSelf");
        } else {
            synchronized (stateLock) {
                if (!openLocalSocket()) {
                    String highestPkg = PushUtility.getHighestPriorityPackage(appContext);
                    String curPkg = PushUtility.findHighestPriorityPackage(appContext, highestPkg);
                    // 如果当前包非最大包，就stop
                    if (!appContext.getPackageName().equals(curPkg)) {
                        return isStarted;
                    }
                }
                ensureConnection();
                // tryConnect runs only when this instance holds the socket; in the fallback path
                // where binding failed but this package ranks highest, the connection is created
                // but not started here.
                if (localSocket != null) {
                    tryConnect();
                }

                started.set(true);
            }

            PNSLoger.d(logTag, "on Create is success, PNS version is:1.2.2");
            isStarted = true;
        }
        return isStarted;
    }

    /**
     * A null intent is replaced by an empty one, so it takes the plain connect branch. Nothing
     * happens before onCreate succeeds or while the service is disabled. It returns true when a
     * connection attempt was made or a heartbeat kept ownership.
     */
    public boolean handleStart(Intent intent) {

        PNSLoger.i(logTag, "handleOnStart intent action = "
                + (intent == null ? " " : intent.getAction() + " " + intent.toUri(0)));
        if (intent == null) {
            intent = new Intent();
            PNSLoger.i(logTag, "handleOnStart by null intent!");
        }

        boolean isEnd = false;
        if (!started.get() || PushUtility.isServiceDisabled(appContext)) {
            return isEnd;
        }

        synchronized (stateLock) {
            // 如果是心跳action, 则需要检查是否当前最高优先级要做提醒
            if (intent.getStringExtra("AlarmAlert") != null) {
                isEnd = heartbeat();
            } else {
                String methodAction = intent.getAction();
                if ("cn.evledex.pns.intent.METHOD".equals(methodAction)) {
                    // METHOD intents go to RegistrationManager and then still reach the restart or
                    // connect check below.
                    RegistrationManager.getInstance(appContext.getApplicationContext()).dispatch(intent);
                }

                // 如果是restart信号，就比较优先级
                if (intent != null && "restart".equals(intent
                        .getStringExtra("method"))) {
                    // 服务未被禁用时才检查restart信号
                    if (!PushUtility.isServiceDisabled(appContext)) {
                        // Connects only when the sender's priority is not above the stored one.
                        // For example, target 5 against stored 7 connects, while target 9 against
                        // 7 schedules a restart alarm 3000 ms later instead. A missing extra reads
                        // as 0.
                        long targetPriority = intent.getLongExtra("priority", 0);
                        long curPriority = PushPrefs.getPriority(appContext);
                        PNSLoger.d(logTag, "==dev100==" + targetPriority + "," + curPriority);
                        if (targetPriority <= curPriority) {
                            tryConnect();
                            isEnd = true;
                        } else {
                            PNSLoger.d(logTag, "===eeeee=");
                            PushUtility.scheduleRestartAlarm(appContext, 3 * 1000);
                        }
                    } else {
                        PNSLoger.d(logTag, "===service y=");
                    }
                } else {
                    tryConnect();
                    isEnd = true;
                }
            }
        }

        return isEnd;
    }

    /**
     * Read under connectionLock, so callers see the reference last set by ensureConnection or
     * releaseResources; it is null before onCreate and after shutdown.
     */
    public PushConnection getConnection() {
        synchronized (connectionLock) {
            return connection;
        }
    }
}
