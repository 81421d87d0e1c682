/*
 * Hosts the push core in a started service. onCreate initialises PushSdkCore and, on success, arms
 * initPending, may start Java keep-alive helpers and launches native keep-alive on a background
 * thread. Each onStartCommand cancels any pending delayed stop and forwards the intent to
 * PushSdkCore.handleStart. Only the first successful start after creation reports its start mode
 * to PushClient. A failed init stops the service at once; onDestroy shuts the core down and kills
 * the process only when the last init succeeded.
 */
package cn.evledex.pns.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import cn.evledex.pns.client.PushClient;
import cn.evledex.pns.base.KeepAliveManager;
import cn.evledex.pns.helper.AppPrefs;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushConfig;
import cn.evledex.pns.helper.PushSdkCore;

import java.util.concurrent.atomic.AtomicBoolean;

public class RPushService extends Service {
    private final String TAG = "RPushService";

    /**
     * Used only in log output; onBind returns null, so binding yields no interface.
     */
    private int bindCount = 0;

    /**
     * Written by onCreate, by every onStartCommand and by scheduleStop. onDestroy kills the
     * process only when it is true.
     */
    private boolean initSuccess = false;

    // 是否重新初始化中
    private AtomicBoolean initPending = new AtomicBoolean(false);

    /**
     * A Service is constructed on the main thread, so delayed stops posted here run there.
     */
    private Handler handler = new Handler();
    private StopServiceTask stopRunnable = new StopServiceTask(this, this);


    /**
     * Clears initPending and records status in initSuccess, then stops either now or one second
     * later. Removing callbacks before posting keeps at most one delayed stop queued. Every call
     * in this class passes false and true.
     */
    private void scheduleStop(boolean status, boolean now) {
        PNSLoger.d(TAG, "stopSelf : exitOnDestroy=" + status
                + ",--- immediate=" + now);

        initPending.set(false);
        this.initSuccess = status;
        if (now) {
            stopRunnable.run();
        } else {
            handler.removeCallbacks(stopRunnable);
            handler.postDelayed(stopRunnable, 1000);
        }
    }

    /**
     * 处理启动方式
     *
     * @param intent
     */
    public void handleStartMode(Intent intent) {
        // Picks the mode passed to PushClient.startService. Mode 1 is used only when method is
        // "start" and the "app" PendingIntent was created by this package; every other case,
        // including a missing PendingIntent or another method, uses 2. A null intent does nothing,
        // but onStartCommand never passes one.
        if (null != intent) {
            String method = intent.getStringExtra("method");
            // 注册广播收到 或者其他发出
            if (!TextUtils.isEmpty(method) && method.equals("start")) {

                // getTargetPackage returns the package that created the PendingIntent, which
                // identifies who asked for the start.
                PendingIntent pendingIntent = intent.getParcelableExtra("app");

                if (null != pendingIntent) {
                    String app = pendingIntent.getTargetPackage();
                    if (TextUtils.equals(this.getPackageName(), app)) {
                        PNSLoger.i(TAG, "Start service initialization");
                        PushClient.getInstance(this).startService(1);
                    } else {
                        PNSLoger.i(TAG, "other APP start service");
                        PushClient.getInstance(this).startService(2);
                    }
                } else {
                    PNSLoger.i(TAG, "Unknown startup mode");
                    PushClient.getInstance(this).startService(2);
                }

            } else {
                PNSLoger.i(TAG, "BroadcastReceiver or other way to recover");
                PushClient.getInstance(this).startService(2);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        bindCount++;
        PNSLoger.d(TAG, "onBind(" + bindCount + "), intent="
                + intent + " cur: " + getApplicationContext().getPackageName() + " initSuc: " +
                initSuccess);
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The context and the log switch are set up before any logging or core initialisation.
        PushConfig.setAppContext(getApplicationContext());
        // Log控制
        PNSLoger.setEnable(AppPrefs.isDebugEnabled(getApplicationContext()));

        PNSLoger.d(TAG, "onCreate from : " + getPackageName());
        this.initSuccess = PushSdkCore.getInstance(this).onCreate();
        // On a failed core init the service stops immediately with initSuccess false, so onDestroy
        // will not kill the process.
        if (!initSuccess) {
            scheduleStop(false, true);
        } else {
            int sdkVersion = Build.VERSION.SDK_INT;
            PNSLoger.d(TAG, "Build.MODEL: " + Build.MODEL);

            // Every branch sets initPending. Only on API 22 and below, and only when isNdkHelpLive
            // is false, are the Java keep-alive and assist daemon started here.
            if (!AppPrefs.isNdkHelpLive(this)) {
                PNSLoger.d(TAG, "openndkyes");
                if (sdkVersion > 22) {
                    initPending.set(true);
                } else {
                    KeepAliveManager.getInstance(getApplicationContext()).startKeepAlive();
                    initPending.set(true);
                    KeepAliveManager.getInstance(getApplicationContext()).startAssistDaemon();
                }
            } else {
                PNSLoger.d(TAG, "openndkno ");
                initPending.set(true);
            }
            // Native keep-alive runs on its own thread so onCreate can return.
            new Thread(new ServiceInitTask(this)).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PNSLoger.d(TAG, "onDestroy from : " + getPackageName());

        initPending.set(false);
        // The core is shut down before the process is killed.
        PushSdkCore.shutdown();
        if (initSuccess) {
            Process.killProcess(Process.myPid());
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart the system redelivers a null intent. An empty intent
        // replaces it, so handleStart and handleStartMode always receive a non-null intent.
        if (intent == null) {
            intent = new Intent();
        }

        // A new start request cancels any stop still waiting on the handler.
        this.handler.removeCallbacks(stopRunnable);

        try {
            initSuccess = PushSdkCore.getInstance(this).handleStart(intent);
            if (!initSuccess) {
                scheduleStop(false, true);
                return START_NOT_STICKY;
            } else {
                // onCreate sets the flag and getAndSet clears it, so start-mode handling runs once
                // per creation. Later starts only go through handleStart.
                if (initPending.getAndSet(false)) {
                    handleStartMode(intent);
                }
            }
        } catch (Exception e) {
            // Any exception from the core counts as a failed init and stops the service at once.
            PNSLoger.e(TAG, "error : " + e.getMessage());
            scheduleStop(false, true);
            return START_NOT_STICKY;
        }

        PNSLoger.i(TAG, "onStartCommand success");
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;
        PNSLoger.d(TAG, "onUnbind(" + bindCount + "), intent="
                + intent);

        return super.onUnbind(intent);
    }
}
