/*
 * Routes system and push broadcasts to service-start work. Package removal is handled inline.
 * Boot, unlock, package-added, the liveone action and connectivity changes go to a
 * PushReceiverTask on a new thread. Bind-sync broadcasts update PNSAppStore, and any other action
 * goes to ServiceHelper.startServiceAsync. PushReceiverTask calls back into startServiceHeartbeat
 * from its worker thread, so that method is package-visible.
 */
package cn.evledex.pns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import cn.evledex.pns.data.PNSApp;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSAppStore;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushConfig;
import cn.evledex.pns.helper.ServiceHelper;
import cn.evledex.pns.helper.PushUtility;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Starts RPushService directly with an "AlarmAlert" extra of "OK". It is called both inline on
     * package removal and from PushReceiverTask's worker thread.
     */
    final void startServiceHeartbeat(final Context context) {
        PNSLoger.e(TAG, "startServiceHeartbeat");
        Intent intent = new Intent();
        intent.putExtra("AlarmAlert", "OK");
        intent.setClass(context, RPushService.class);
        context.startService(intent);
    }

    private static final String TAG = "PushReceiver";

    /**
     * Each call spawns its own thread. The action string is only a tag for PushReceiverTask:
     * "network" selects the network start path, and any other value selects the default
     * check-and-start path.
     */
    private void dispatchAsync(Context context, String action) {
        new Thread(new PushReceiverTask(this, context, action)).start();
    }

    /**
     * In single-app mode any removal simply restarts the service. Otherwise only the package that
     * PushUtility reports as highest priority acts. If the removal is not part of an update
     * (EXTRA_REPLACING), it sends an unbind broadcast for the removed app, provided that app is
     * registered and is not this package.
     */
    private void handlePackageRemoved(Context context, Intent intent) {

        if (PushUtility.isSingleApp()) {
            startServiceHeartbeat(context);
        } else {
            String hightestPackage = PushUtility.getHighestPriorityPackage(context);
            if (!context.getPackageName().equals(hightestPackage)) {
                Log.d(TAG, "not hightest package return");
                return;
            }
            // Package broadcasts carry a package: URI, so the scheme-specific part is the removed
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                    false);
            Log.d(TAG, "start for ACTION_PACKAGE_REMOVED,replacing:" + isReplacing +
                    " ,packageName: " + packageName);

            if (!isReplacing) {
                PNSApp app = PNSAppStore.getInstance(context).findAppByPkg(packageName);
                if ((app != null) && !(context.getPackageName().equals(app.getPkgName()))) {
                    Log.i(TAG, "unregister registered push client : " + packageName);
                    BroadcastSender.sendUnbindAppBroadcast(context, app);
                }
            }

        }
    }

    /**
     * Applies a registration change broadcast by another package. Broadcasts whose sync_from
     * equals this package are skipped, so a sender does not reapply its own change. The
     * sync_status (0 when absent) and the parcelled PNSApp are passed to PNSAppStore.applyAction.
     * Any exception, such as an unreadable parcel, is logged and swallowed.
     */
    protected void handleSyncIntent(Context context, Intent intent) {
        try {
            String syncProcess = intent.getStringExtra("sync_from");
            Log.i(TAG, "onReceive syncProcess : " + syncProcess);

            if (!context.getPackageName().equals(syncProcess)) {
                PNSApp pnsApp = intent.getParcelableExtra("sync_data");
                int syncStatus = intent.getIntExtra("sync_status", 0);

                if (pnsApp != null) {
                    PNSAppStore.getInstance(context).applyAction(syncStatus, pnsApp);
                }
            }
        } catch (Exception e) {
            PNSLoger.e(PushReceiver.TAG, e.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Set before any branch, so every handler path can rely on PushConfig's context.
        PushConfig.setAppContext(context.getApplicationContext());

        PNSLoger.d(TAG, "action: " + action);

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            handlePackageRemoved(context, intent);
        } else if ((Intent.ACTION_BOOT_COMPLETED.equals(action))
                || "android.intent.action.USER_PRESENT".equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {

            dispatchAsync(context, "");
        } else if ("cn.richiinfo.pns.intent.action.liveone".equals(action)) {
            dispatchAsync(context, "liveone");
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            //网络开关状态变更或切换
            dispatchAsync(context, "network");
        } else if ("cn.evledex.pns.intent.BIND_SYNC".equals(action)) {
            // Bind-sync broadcasts are ignored in single-app mode.
            if (!PushUtility.isSingleApp()) {
                handleSyncIntent(context, intent);
            }
        } else {
            ServiceHelper.startServiceAsync(context, intent);
        }
    }
}
