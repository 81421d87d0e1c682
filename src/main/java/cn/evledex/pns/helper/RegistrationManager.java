/*
 * Handles METHOD intents forwarded by PushSdkCore. dispatch picks an action from the "method"
 * extra and either sends auth over the live PushConnection or queues bind and unbind HTTP tasks on
 * a small thread pool. Auth and bind flags, the cached bound package and the bind time live in
 * AppPrefs, while the last device id is kept in PushConfig and compared with DeviceUtils.getCid. A
 * bind is redone when the id changed, the bind is over two days old, or the target package differs
 * from the cache.
 */
package cn.evledex.pns.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.connection.PushConnection;
import cn.evledex.pns.http.HttpApi;
import cn.evledex.pns.storage.DeviceUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RegistrationManager {

    private static RegistrationManager instance = null;
    /**
     * Static queue with capacity 5 backing the executor. With 3 core and 5 max threads, tasks 1-3
     * run, tasks 4-8 queue, tasks 9-10 get extra threads, and an 11th concurrent task is rejected
     * with RejectedExecutionException by the default policy.
     */
    private static final BlockingQueue taskQueue = new LinkedBlockingQueue(5);
    private static final ThreadFactory threadFactory = new RegistrationThreadFactory();
    private Context context;
    private ThreadPoolExecutor executor;

    /**
     * Threads beyond the 3 core ones exit as soon as they go idle because keep-alive is 0.
     */
    private RegistrationManager(Context context) {
        this.context = context;
        executor = new ThreadPoolExecutor(3, 5, 0, TimeUnit.MILLISECONDS, taskQueue, threadFactory);
    }

    /**
     * The context from the first call is kept for the singleton's lifetime; PushSdkCore passes its
     * application context.
     */
    public static RegistrationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RegistrationManager.class) {
                if (instance == null) {
                    instance = new RegistrationManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Auth is sent only over a connection that is already connected; otherwise it is dropped with
     * a log and not retried here.
     */
    private void sendAuthRequest() {
        PushConnection connection = PushSdkCore.getInstance(context).getConnection();
        if (connection != null && connection.isConnected()) {
            connection.sendAuth(UidManager.buildDeviceInfo(context));
        } else {
            PNSLoger.d("RegistrationManager", "<<< on Auth Fail: connection is no connected ");
        }
    }

    /**
     * Without a bind flag, it sends a bind and caches the target package. If bound but the cache
     * is empty, it does nothing. If bound, a changed device id or an expired bind clears the flag,
     * saves the new id and rebinds. Otherwise, a different target package updates the cache and
     * triggers a rebind.
     */
    private void checkBind(String targetPkg) {
        PNSLoger.d("RegistrationManager", "<<< METHOD_CHECK_BIND: ");
        // 如果已经bind了，就，检查一下是否bind的最高优先级的包，如果非最高优先级，就重新绑定一次
        if (AppPrefs.isBindStatus(context)) {
            if (TextUtils.isEmpty(AppPrefs.getBindCache(context))) {
                PNSLoger.v("RegistrationManager", "Application is init ");
            } else {
                PNSLoger.v("RegistrationManager", "Application is binded ,check bind status...");
                // 检查当前deviceToken是否正确、是否超时；都正常时若最高优先级改变，则更新
                if (!DeviceUtils.getCid(context).equals(PushConfig.getSavedDevice(context)) || isBindExpired()) {
                    PNSLoger.v("RegistrationManager", "Application bind status is expired or invalid...");
                    AppPrefs.setBindStatus(context, false);
                    PushConfig.saveDevice(context, DeviceUtils.getCid(context));
                    sendBind();
                } else if (!AppPrefs.getBindCache(context).equals(targetPkg)) {
                    PNSLoger.v("RegistrationManager", "Highest Application change,rebind...");
                    AppPrefs.setBindStatus(context, false);
                    AppPrefs.setBindCache(context, targetPkg);
                    sendBind();
                }
            }
        } else {
            sendBind();
            AppPrefs.setBindCache(context, targetPkg);
        }
    }

    /**
     * Auth is resent when not yet authed or when the device id differs from the saved one; the new
     * id is saved before sending, so the next check passes even if this send fails.
     */
    private void checkAuth() {
        PNSLoger.d("RegistrationManager", "<<< METHOD_Check_Auth: ");
        if (AppPrefs.isAuthStatus(context)) {
            PNSLoger.v("RegistrationManager", "Application is authed,check DeviceToken...");
            if (!DeviceUtils.getCid(context).equals(PushConfig.getSavedDevice(context))) {
                AppPrefs.setAuthStatus(context, false);
                PushConfig.saveDevice(context, DeviceUtils.getCid(context));
                sendAuthRequest();
            }
        } else {
            sendAuthRequest();
        }
    }

    private void sendBind() {
        PNSLoger.d("RegistrationManager", "<<< METHOD_BIND: ");

        // createBindTask may return null, in which case nothing is queued.
        Runnable task = HttpApi.getInstance(context).createBindTask();
        if (task != null) {
            executor.execute(task);
        } else {
            PNSLoger.d("RegistrationManager", "ignore send ");
        }
    }

    private void sendUnbind(String uid) {
        PNSLoger.d("RegistrationManager", "<<< METHOD_UNBIND: ");
        Runnable task = HttpApi.getInstance(context).createUnbindTask(uid);
        if (task != null) {
            executor.execute(task);
        }
    }

    private void logUnbindApp() {
        PNSLoger.d("RegistrationManager", "<<< METHOD_UNBIND_APP: ");
    }

    private void logReport() {
        PNSLoger.d("RegistrationManager", "<<< METHOD_REPORT");
    }

    /**
     * 1000*60*60*24*2 is 172,800,000 ms (two days), which fits in int. A clock reading below the
     * fixed constant also counts as expired, while a bind time later than now gives a negative gap
     * and does not.
     */
    private boolean isBindExpired() {
        long cacheTime = AppPrefs.getBindTime(context);
        long now = System.currentTimeMillis();
        if ((now - cacheTime) > 1000 * 60 * 60 * 24 * 2 || now < 1463707615448L) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on the METHOD action with a non-empty method; unknown methods are ignored. The
     * target package comes from the "app" PendingIntent, or "" when it is absent, and only
     * method_bind_action uses it. method_unbind_app and report only log.
     */
    public void dispatch(Intent intent) {
        final String action = intent.getAction();
        final String method = intent.getStringExtra("method");
        final PendingIntent ai = intent.getParcelableExtra("app");

        String pkgName = "";
        if (ai != null) {
            pkgName = ai.getTargetPackage();
        }

        if ("cn.evledex.pns.intent.METHOD".equals(action) && !TextUtils.isEmpty(method)) {
            if (method.equals("method_auth_action")) {
                checkAuth();
            } else if ("method_bind".equals(method)) {
                sendBind();
            } else if (method.equals("method_bind_action")) {
                checkBind(pkgName);
            } else if ("method_unbind".equals(method)) {
                sendUnbind(intent.getStringExtra("uid"));
            } else if ("method_unbind_app".equals(method)) {
                logUnbindApp();
            } else if ("report".equals(method)) {
                logReport();
            }
        }
    }
}
