/*
 * Decides which installed package should host the push service and keeps the data behind that
 * choice current. updateServiceInfo stores a priority number from computePrioritySerial, built
 * from the API level, meta-data, system-app status and a receiver count, into shared preferences.
 * The ranking methods read those numbers back, including from other packages' preferences through
 * package contexts, and keep the best package whose RPushService is enabled. isSingleApp returns
 * true, so the ranking loops are skipped and the caller's own package becomes the host, which
 * getHighestPriorityPackage, findHighestPriorityPackage and shouldRunPush depend on. The other
 * helpers query the package manager for receivers and services, list running push services, and
 * send or schedule restart broadcasts.
 */
package cn.evledex.pns.helper;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.evledex.pns.storage.MetaDataReader;
import cn.evledex.pns.storage.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields; every method is static, and lasting state lives only in shared preferences and
 * package-manager component settings.
 */
public final class PushUtility
{
    /**
     * Finds a broadcast receiver in packageName that matches action and returns its class name.
     * Returns null when either argument is empty, the package manager is missing, nothing matches,
     * or the query throws.
     */
    public static String findReceiverClassName(Context context, String packageName, String action) {
        String className = null;

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            try {
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    return null;
                }

                // Limiting the intent to one package keeps other apps' receivers out of the
                // result, and GET_DISABLED_COMPONENTS lets a receiver that is switched off still
                // be found.
                List<ResolveInfo> infos =
                        pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS
                                | PackageManager.GET_DISABLED_COMPONENTS);

                if (infos != null && infos.size() > 0) {
                    // Only the first match is used, so when several receivers share the action,
                    // the package manager's ordering decides.
                    ResolveInfo info = infos.get(0);
                    className = info.activityInfo.name;
                }
            } catch (Exception e) {
                PNSLoger.e("Utility", "error:" + e.getMessage());
            }
        }

        return className;
    }

    /**
     * Lists receivers for the bind-sync action across packages, which is the set of apps ranked
     * against each other. In single-app mode it returns an empty list before touching the package
     * manager, and if the query throws it returns the empty list it started with.
     */
    public static List getBindSyncReceivers(Context context) {
        List list = new ArrayList();
        Intent intent = new Intent("cn.evledex.pns.intent.BIND_SYNC");

        if (isSingleApp()) {
            return list;
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            list = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS
                    | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (Exception e) {
            PNSLoger.e("Utility", "error:" + e.getMessage());
        }
        return list;
    }

    /**
     * Arms a one-shot broadcast to this app's own receiver for the service helper's method intent,
     * firing after timeout milliseconds.
     */
    public static void scheduleRestartAlarm(Context context, long timeout) {
        PNSLoger.d("Utility", "setAlarmForRestart");
        context = context.getApplicationContext();
        Intent intent = ServiceHelper.buildMethodIntent(context);
        String receiverClassName;

        receiverClassName =
                findReceiverClassName(context, context.getPackageName(), intent.getAction());
        // Setting the class name makes the intent explicit, so the alarm's broadcast goes only to
        // the receiver found above in this package.
        intent.setClassName(context.getPackageName(), receiverClassName);
        scheduleIntentAlarm(context, intent, timeout);
    }

    /**
     * Replaces any earlier alarm for an equal intent with a new one after delayMillis.
     */
    public static void scheduleIntentAlarm(Context context, Intent intent, long delayMillis) {
        PNSLoger.d("Utility", " setAlarmForSendIntent : \r\n" + intent);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels an existing PendingIntent for an intent
        // equal by action, data, type, class and categories (extras are ignored), so the fresh one
        // carries the new extras.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling before set drops any alarm still pending for this sender, so repeated calls
        // leave a single alarm and move its deadline.
        am.cancel(sender);
        // ELAPSED_REALTIME counts from boot, so wall-clock changes do not shift it, and the alarm
        // does not wake the device. For example, a delay of 5000 fires 5 s after this call, or
        // later if the device is asleep then.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis,
                sender);
    }

    /**
     * Recomputes and stores this app's priority only when the installed version code is higher
     * than the one recorded in pr_app_v, or when isForce is set. isStartService then asks the
     * service helper to check and start the service, whether or not anything was rewritten.
     */
    public static void updateServiceInfo(Context context, boolean isForce, boolean isStartService) {
        boolean isUpdate;
        PNSLoger.d("Utility", context.getPackageName() + ": updateServiceInfo isForce = " + isForce
                + ",isSend = " + isStartService);
        SharedPreferences pstPrefs = PstPrefs.getPstPrefs(context, 0);
        int versionCode = PackageUtils.getVersionCode(context, context.getPackageName());
        int saveVersionCode = pstPrefs.getInt("pr_app_v", 0);
        // Example: saved 3 and installed 4 gives an update, while saved 4 and installed 4 skips it
        // unless forced. A first run reads the default 0, so any version code above 0 triggers it.
        isUpdate = (saveVersionCode < versionCode) || isForce;

        if (isUpdate) {
            SharedPreferences.Editor edit = PushPrefs.getSyncPrefs(context).edit();

            // A disabled app publishes priority 0, which is never strictly higher than a starting
            // best of 0, so it can win only through the saved-package tie-break.
            if (isServiceDisabled(context)) {
                edit.putLong("priority", 0L);
            } else {
                edit.putLong("priority", computePrioritySerial(context));
            }

            edit.putInt("version", PrefsUtil.getApiLevel());
            edit.commit();
            // The version marker is written only after the sync preferences are committed, so the
            // next unforced call skips the recompute until the version code rises.
            SharedPreferences.Editor edit2 = pstPrefs.edit();
            edit2.putInt("pr_app_v", versionCode);
            edit2.commit();
        }

        if (isStartService) {
            ServiceHelper.checkAndStartService(context);
        }
    }

    /**
     * Returns true, so callers take their single-package branch: no cross-app ranking, the own
     * package as push host, and no exported check on the service.
     */
    public static boolean isSingleApp() {
        return true;
    }

    /**
     * Reports whether RPushService in packageName can run by combining the manifest's enabled flag
     * with the runtime setting held by the package manager.
     */
    public static boolean isPushServiceEnabled(Context context, String packageName) {
        boolean isAvailable = false;
        List<ResolveInfo> resolves = new ArrayList<ResolveInfo>();
        PackageManager pm = null;

        try {
            pm = context.getPackageManager();
            if (pm == null) {
                return isAvailable;
            }
            // The query goes through the service's action, limited to packageName. Disabled
            // services are included so that the manifest flag can still be read when the service
            // is off.
            Intent serviceIntent = new Intent("cn.evledex.pns.action.RichPush");
            serviceIntent.setPackage(packageName);
            resolves = pm.queryIntentServices(serviceIntent, PackageManager.GET_INTENT_FILTERS
                    | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (Exception e) {
            PNSLoger.e("Utility", "error:" + e.getMessage());
        }

        boolean isEnabled = false;
        Iterator iterator = resolves.iterator();

        while (iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            // Only the RPushService entry counts. The exported check is skipped in single-app
            // mode, where the service is used from its own package.
            if (info.serviceInfo.name.equals("cn.evledex.pns.service.RPushService")
                    && (isSingleApp() || info.serviceInfo.exported)) {
                isEnabled = info.serviceInfo.enabled;
                break;
            }
        }

        // The runtime setting overrides the manifest: a manifest-enabled service whose setting is
        // DISABLED gives false, and a manifest-disabled one set to ENABLED gives true.
        int state = pm.getComponentEnabledSetting(new ComponentName(packageName,
                "cn.evledex.pns.service.RPushService"));

        // Explicitly enabled, or left at default with the manifest declaring it enabled
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && isEnabled)) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * Checks whether this app declares a component named className that answers action, searching
     * receivers or services as isReceiver selects. Returns false on no match, an empty result, a
     * missing package manager or an exception; for services, a match that is not exported also
     * gives false.
     */
    private static boolean hasComponentForAction(Context context, String action, String className,
            boolean isReceiver) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }

            List<ResolveInfo> infos = null;
            if (isReceiver) {
                infos =
                        pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS
                                | PackageManager.GET_DISABLED_COMPONENTS);
            } else {
                infos =
                        pm.queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS
                                | PackageManager.GET_DISABLED_COMPONENTS);
            }
            if (infos != null && infos.size() >= 1) {
                Iterator iterator = infos.iterator();
                ResolveInfo info = null;
                while (iterator.hasNext()) {
                    info = (ResolveInfo) iterator.next();
                    if (isReceiver) {
                        if (className.equals(info.activityInfo.name)) {
                            return true;
                        }
                    } else {
                        if (className.equals(info.activityInfo.name)) {
                            if (!info.serviceInfo.exported) {
                                return false;
                            }

                            getServiceState(context, className);

                            return true;
                        }

                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            PNSLoger.e("Utility", "error: " + e.getMessage());
        }
        return false;
    }

    public static String getSingleInstanceTag() {
        return "cn.evledex.pushservice.singelinstance";
    }

    /**
     * Picks the push host: the own package in single-app mode, otherwise the name saved by
     * PushConfig. Returns that package only if it is installed and its RPushService is enabled,
     * otherwise null, with a log line when the package exists but the service is off.
     */
    public static String getHighestPriorityPackage(Context context) {
        String topPriorityPackage = "";
        if (isSingleApp()) {
            topPriorityPackage = context.getPackageName();
        } else {
            topPriorityPackage = PushConfig.getSavedPackageName(context);
        }

        if (isPackageInstalled(context, topPriorityPackage)) {
            if (isPushServiceEnabled(context, topPriorityPackage)) {
                return topPriorityPackage;
            }

            PNSLoger.d("Utility", "The Highest priority Service: " + topPriorityPackage
                    + " is disabled,Maybe use setComponentEnabledSetting method");
        }
        return null;
    }

    /**
     * A package counts as installed when PackageUtils returns package info for its name.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return PackageUtils.getPackageInfo(context, packageName) != null;
    }

    /**
     * Builds a context for another package so that its shared preferences can be opened. Returns
     * null for an empty name or when creation throws, for example for a package that is not
     * installed.
     */
    public static Context createPackageContext(Context context, String packageName) {
        Context otherContext = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                otherContext =
                        context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                PNSLoger.e("Utility", "error:" + e.getMessage());
            }
        }
        return otherContext;
    }

    /**
     * Returns the package that should host the push service, with the caller's own package as the
     * default.
     */
    public static String getPushPackageName(Context context) {
        String curPackageName = context.getPackageName();
        return findHighestPriorityPackage(context, curPackageName);
    }

    /**
     * Returns the best priority among bind-sync packages, starting from the caller's own stored
     * priority. With one receiver or none there is nothing to compare, so it returns 0; in
     * single-app mode the receiver list is empty, so it returns 0 there too.
     */
    public static long getHighestPriority(Context context) {
        long highestPriority = 0;
        long curPriority = 0;
        String curPackageName = context.getPackageName();
        String packageName = "";
        Context pc = null;
        SharedPreferences syncPackPrefs = null;
        List list = getBindSyncReceivers(context.getApplicationContext());

        if (list.size() > 1) {
            highestPriority = PushPrefs.getPriority(context);
        } else {
            return 0;
        }

        // The saved package name breaks ties: a package whose priority equals the current best
        // takes over only if it is that saved package and its service is enabled.
        String highestPriorityPackageName = PushConfig.getSavedPackageName(context);

        // The loop's update clause clears pc and syncPackPrefs each round, so a failed lookup
        // never reuses the previous package's preferences.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); pc = null, syncPackPrefs =
                null) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            packageName = info.activityInfo.packageName;

            try {
                pc = createPackageContext(context, packageName);
                // Each package keeps its priority in its own preferences file named
                // <package>.push_sync, which is read through that package's context.
                syncPackPrefs =
                        pc.getSharedPreferences(packageName + "." + "push_sync",
                                Context.MODE_PRIVATE);
            } catch (Exception e) {
                PNSLoger.e("Utility", "create packagecontext exception: " + e.getMessage());
            }

            if (syncPackPrefs == null) {
                PNSLoger.w("Utility", "App:" + packageName + " doesn't init Version!");
                continue;
            }

            curPriority = syncPackPrefs.getLong("priority", 0);

            // A strictly higher priority takes over only if that package's push service is
            // enabled. Example: own 340, then 342 with its service disabled, then 341 enabled; the
            // 342 entry is skipped and the result is 341.
            if (curPriority > highestPriority) {
                PNSLoger.d("Utility", "Find more higher priority pkg : " + packageName
                        + " priority = " + curPriority + ",Current highest priority pkg : "
                        + curPackageName + " priority = " + highestPriority);

                if (isPushServiceEnabled(pc, packageName)) {
                    highestPriority = curPriority;
                    curPackageName = packageName;
                } else {
                    PNSLoger.d("Utility", packageName + "push service is disabled");
                }
            } else if (highestPriority == curPriority
                    && packageName.equals(highestPriorityPackageName)) {
                if (isPushServiceEnabled(pc, packageName)) {
                    highestPriority = curPriority;
                    curPackageName = packageName;
                }
            }
        }

        PNSLoger.d("Utility", "Current highest priority Push PackageName: " + curPackageName
                + "Highest Priority is " + highestPriority);
        return highestPriority;
    }

    /**
     * Runs the same ranking as getHighestPriority but returns the winning package name, defaulting
     * to curPackageName. The search starts from 0 rather than the caller's own priority, so the
     * first package with a positive stored priority and an enabled service becomes the current
     * best. In single-app mode, or with fewer than two receivers, curPackageName is returned
     * unchanged.
     */
    public static String findHighestPriorityPackage(Context context, String curPackageName) {
        long highestPriority = 0;
        long curPriority = 0;
        String packageName = "";
        Context pc = null;
        SharedPreferences syncPackPrefs = null;
        List list = getBindSyncReceivers(context.getApplicationContext());

        if (!isSingleApp()) {
            if (list != null && list.size() > 1) {
                String highestPriorityPackageName = PushConfig.getSavedPackageName(context);
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo info = (ResolveInfo) iterator.next();
                    packageName = info.activityInfo.packageName;

                    // Cleared each round so that a failed context or preferences lookup leaves
                    // null, which the check below skips, instead of the previous package's values.
                    pc = null;
                    syncPackPrefs = null;

                    try {
                        pc = createPackageContext(context, packageName);
                        syncPackPrefs =
                                pc.getSharedPreferences(packageName + "." + "push_sync",
                                        Context.MODE_PRIVATE);
                    } catch (Exception e) {
                        PNSLoger.e("Utility",
                                "create packagecontext exception: " + e.getMessage());
                    }

                    if (syncPackPrefs == null) {

                        PNSLoger.w("Utility", "App:" + packageName + " doesn't init Version!");
                        continue;
                    }

                    // A missing key reads as 0, which never beats the current best and can only
                    // tie the starting value of 0.
                    curPriority = syncPackPrefs.getLong("priority", 0);

                    if (curPriority > highestPriority) {
                        PNSLoger.d("Utility", "Find more higher priority pkg : " + packageName
                                + " priority = " + curPriority
                                + ",Current highest priority pkg : " + curPackageName
                                + " priority = " + highestPriority);
                        if (isPushServiceEnabled(pc, packageName)) {
                            highestPriority = curPriority;
                            curPackageName = packageName;
                        } else {
                            PNSLoger.d("Utility", packageName + "push service is disabled");
                        }
                    } else if (highestPriority == curPriority
                            && packageName.equals(highestPriorityPackageName)) {
                        if (isPushServiceEnabled(pc, packageName)) {
                            highestPriority = curPriority;
                            curPackageName = packageName;
                        }
                    }
                }

                PNSLoger.d("Utility",
                        "Current highest priority Push PackageName: " + curPackageName);
            }
        }
        return curPackageName;
    }

    /**
     * Reads this app's own priority from <package>.push_sync and defaults to 0 when the key is
     * absent.
     */
    public static long getOwnPriority(Context context) {
        Context selfContext = context;
        SharedPreferences selfSharedPrefs =
                selfContext.getSharedPreferences(context.getPackageName() + "." + "push_sync",
                        Context.MODE_PRIVATE);
        return selfSharedPrefs.getLong("priority", 0);
    }

    /**
     * Reads another package's stored priority through its package context. A null context, an
     * empty name, a context that cannot be created, or an exception all yield 0.
     */
    public static long getPackagePriority(Context context, String packageName) {
        long priority = 0;
        Context pc = null;
        SharedPreferences syncPackPrefs = null;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                pc = createPackageContext(context, packageName);
                if (pc != null) {
                    syncPackPrefs =
                            pc.getSharedPreferences(packageName + "." + "push_sync",
                                    Context.MODE_PRIVATE);
                    if (syncPackPrefs != null) {
                        priority = syncPackPrefs.getLong("priority", 0);
                    }
                }
            } catch (Exception e) {
                PNSLoger.e("Utility", "create packagecontext exception: " + e.getMessage());
            }
        }
        return priority;
    }

    /**
     * Lists the package names of running RPushService instances, asking the activity manager for
     * at most 500 running services. Any exception ends the scan and returns what was collected so
     * far.
     */
    public static List getRunningPushServices(Context context) {
        List activeServices = new ArrayList();
        ActivityManager am = null;
        try {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                PNSLoger.e("Utility", "ActivityManager is null !!!");
            }

            List<ActivityManager.RunningServiceInfo> runnServs = null;
            runnServs = am.getRunningServices(500);

            if (runnServs == null || runnServs.isEmpty()) {
                PNSLoger.e("Utility", "runnServs is null !!!");
            }

            // Matching uses a substring test on the class name. In single-app mode only the
            // caller's own package is added, at most once, and the scan stops; otherwise each
            // matching service adds its package.
            for (ActivityManager.RunningServiceInfo runService : runnServs) {
                if (runService.service.getClassName().contains("cn.evledex.pns.service.RPushService")) {
                    if (isSingleApp()) {
                        if (runService.service.getPackageName().equals(context.getPackageName())) {
                            activeServices.add(context.getPackageName());
                            break;
                        }
                    } else {
                        activeServices.add(runService.service.getPackageName());
                    }
                }
            }

        } catch (Exception e) {
            PNSLoger.e("Utility", "error:" + e.getMessage());
        }

        return activeServices;
    }

    /**
     * Broadcasts the service helper's method intent with method set to restart, limited to
     * packageName when one is given.
     */
    public static void sendRestartBroadcast(Context context, String packageName) {
        Intent restartIntent = ServiceHelper.buildMethodIntent(context);
        restartIntent.putExtra("method", "restart");
        // The priority extra is Long.MAX_VALUE when the target is the current push host, so no
        // stored priority can exceed it. Any other target gets the sender's own priority.
        if (!TextUtils.isEmpty(packageName) && packageName.equals(getHighestPriorityPackage(context))) {
            restartIntent.putExtra("priority", Long.MAX_VALUE);
        } else {
            restartIntent.putExtra("priority", getOwnPriority(context));
        }
        if (packageName != null) {
            restartIntent.setPackage(packageName);
        }
        context.sendBroadcast(restartIntent);
    }

    /**
     * Refreshes the stored priority info only if the version code has risen, and never starts the
     * service.
     */
    public static void refreshServiceInfo(Context context) {
        updateServiceInfo(context, false, false);
    }

    private static boolean isRichApp(Context context, String packageName) {
        return MetaDataReader.getMetaBoolean(context, packageName, "isRichApp");
    }

    /**
     * The stored switch state decides when it is exactly enabled or disabled. Any other value,
     * null included, falls back to this app's DisableService meta-data flag.
     */
    public static boolean isServiceDisabled(Context context) {
        boolean isDisable = false;
        String switchstats = PstPrefs.getSwitchState(context);

        if ("enabled".equals(switchstats)) {
            isDisable = false;
        } else if ("disabled".equals(switchstats)) {
            isDisable = true;
        } else {
            isDisable =
                    MetaDataReader
                            .getMetaBoolean(context, context.getPackageName(), "DisableService");
        }

        PNSLoger.d("Utility", "--- isDisableService : " + isDisable);
        return isDisable;
    }

    private static boolean isSystemApp(Context context, String packageName) {
        return PackageUtils.isSystemApp(context, packageName);
    }

    private static int getServiceState(Context context, String className) {
        return PackageUtils.getComponentState(context, className);
    }

    // Packs the API level, a vendor-app bit, a system-app bit and the receiver count into one value
    public static long computePrioritySerial(Context c) {
        // Worked example: API level 21, isRichApp true, not a system app, 2 receivers gives 21<<2
        // = 84, +1 = 85, <<1 = 170, unchanged, <<1 = 340, +2 = 342. The lower terms add at most
        // 4+2+4 = 10, less than the 16 that one more API level adds, so the API level always
        // dominates.
        long prioritySerial = PrefsUtil.getApiLevel();
        String curPackageName = c.getPackageName();
        boolean isRichApp = isRichApp(c, curPackageName);
        prioritySerial <<= 2;
        if (isRichApp) {
            prioritySerial++;
            PNSLoger.d("Utility", "--- get " + curPackageName + " PrioritySerial, examplecorp app");
        }
        prioritySerial <<= 1;
        if (isSystemApp(c, curPackageName)) {
            prioritySerial++;
            PNSLoger.d("Utility", "--- get " + curPackageName + " PrioritySerial, system app");
        }
        prioritySerial = (prioritySerial << 1) + countPushReceivers(c);
        return prioritySerial;
    }

    /**
     * Counts, from 0 to 4, how many of four system broadcast actions resolve to PushReceiver in
     * this app. computePrioritySerial adds this count as its lowest term.
     */
    static int countPushReceivers(Context c) {
        int count = 0;
        if (hasComponentForAction(c, "android.intent.action.USER_PRESENT",
                "cn.evledex.pns.service.PushReceiver", true)) {
            count++;
        }
        if (hasComponentForAction(c, "android.intent.action.MEDIA_MOUNTED",
                "cn.evledex.pns.service.PushReceiver", true)) {
            count++;
        }
        if (hasComponentForAction(c, "android.intent.action.ACTION_POWER_CONNECTED",
                "cn.evledex.pns.service.PushReceiver", true)) {
            count++;
        }
        if (hasComponentForAction(c, "android.intent.action.ACTION_POWER_DISCONNECTED",
                "cn.evledex.pns.service.PushReceiver", true)) {
            count++;
        }

        return count;
    }

    /**
     * Decides whether the push service should run: there must be a running RPushService whose
     * package name contains the chosen host's name. In single-app mode that is enough; otherwise
     * this app's own priority must not exceed the highest priority found.
     */
    public static boolean shouldRunPush(Context context) {
        boolean shouldRun = false;
        String packageName = getPushPackageName(context);
        PNSLoger.d("Utility", "Current highest pkgname is : " + packageName);
        List runningServices = getRunningPushServices(context);
        int count = 0;
        for (int i = 0; i < runningServices.size(); i++) {
            String serviceStr = (String) runningServices.get(i);
            // contains is a substring test, so a host name that is a prefix of another package's
            // name also matches.
            if (serviceStr.contains(packageName)) {
                count++;
            }
        }
        if (count != 0) {
            if (isSingleApp()) {
                shouldRun = true;
            } else {
                long curPriority = getOwnPriority(context);
                PNSLoger.d("Utility", "Current priority is : " + curPriority);

                long highestPriority = getHighestPriority(context);
                PNSLoger.d("Utility", "Current highest priority is : " + highestPriority);
                // Equal priorities still allow running; for example, own 342 and highest 342 gives
                // true.
                shouldRun = curPriority <= highestPriority;
            }
        }
        return shouldRun;
    }
}
