/*
 * Decides which installed package should run RPushService and starts it there through explicit
 * intents. The owner comes from pairing getHighestPriorityPackage with findHighestPriorityPackage;
 * when they disagree or none is found, a "restart" method intent goes out. The running-service
 * list is then scanned, and the service is started if it is not already up in the chosen package.
 * buildMethodIntent attaches this app's PendingIntent, package name and priority, which
 * PushSdkCore and RegistrationManager read on the receiving side.
 */
package cn.evledex.pns.helper;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.evledex.pns.service.RPushService;

import java.util.Iterator;
import java.util.List;

/**
 * 处理启动服务的复杂逻辑辅助类
 * 
 */
public class ServiceHelper {

	/**
	 * A pending restart flag sends control to checkRestartService once and is then cleared;
	 * otherwise the normal check-and-start path runs.
	 */
	public static void startService(Context context) {
		PNSLoger.d("ServiceHelper", "--- Start Service from " + context.getPackageName());
		if (PstPrefs.needsRestart(context)) {
			PNSLoger.d("ServiceHelper", "--- Start Service  restartService " + context.getPackageName());
			checkRestartService(context);
			PstPrefs.setNdRestart(context, false);
		} else {
			checkAndStartService(context); 
		}
	}

	/**
	 * 发现优先级最高的推送服务包名并启动该app的推送服务
	 */
	public static void startServiceWithIntent(Context context, Intent intent) {
		// A null intent, or one with no action, is replaced by a fresh METHOD intent so the
		// receiver gets the app, package and priority extras.
		if (null == intent || TextUtils.isEmpty(intent.getAction())) {
			intent = buildMethodIntent(context);
		}
		String highPkg = PushUtility.getHighestPriorityPackage(context);
		String curPkg = PushUtility.findHighestPriorityPackage(context, highPkg);
		PNSLoger.d("ServiceHelper", "package: " + curPkg);
		startServiceForPackage(context, intent, curPkg);
	}

	/**
	 * 指定包发信号
	 */
	public static void sendRestartSignal(Context context, String pkgName) {
		// Long.MAX_VALUE is set only when the target is this package; other targets receive this
		// app's own priority from buildMethodIntent, which PushSdkCore.handleStart compares with
		// its stored priority.
		Intent restartIntent = buildMethodIntent(context);
		restartIntent.putExtra("method", "restart");
		// 如果为当前已启动的包，则肯定是最大优先级了, 直接重启自己
		if (!TextUtils.isEmpty(pkgName) && pkgName.equals(context.getPackageName())) {
			restartIntent.putExtra("priority", Long.MAX_VALUE);
		}
		startServiceForPackage(context, restartIntent, pkgName);
	}

	/**
	 * 检查并启动优先级最高的推送包服务
	 */
	public static void checkAndStartService(Context context) {

		String highestPkg = PushUtility.getHighestPriorityPackage(context);
		String curPkg = PushUtility.findHighestPriorityPackage(context, highestPkg);
		// With an empty highestPkg the restart signal is a no-op, because startServiceForPackage
		// ignores empty names.
		if (TextUtils.isEmpty(highestPkg) || (!highestPkg.equals(curPkg))) {
			PNSLoger.d("ServiceHelper", "curPkg in checkAndStartPushService: " + highestPkg);
			sendRestartSignal(context, highestPkg); 
		}

		boolean isRunning = false;
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Scans up to 500 entries. A match needs both the RPushService class and curPkg's
			// package; an empty curPkg skips the scan, and any error from the query is logged and
			// treated as not running.
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(500);
			if (!TextUtils.isEmpty(curPkg) && null != serviceList && !serviceList.isEmpty()) {
				for (Iterator iterator = serviceList.iterator(); iterator.hasNext();) {

					ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) iterator.next();
					String pkgName = info.service.getPackageName();
					if (info.service.getClassName().equals(RPushService.class.getName()) && curPkg.equals(pkgName)) {
						isRunning = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			PNSLoger.e("ServiceHelper", "error:" + e.getMessage());
		}
		PNSLoger.d("ServiceHelper", "checkAndStartPushService, running is " + isRunning);
		if (!isRunning) { 
			// An empty Intent has no action, so startServiceWithIntent swaps in a built METHOD
			// intent.
			startServiceWithIntent(context, new Intent());
		}
	}


	/**
	 * 在新线程中启动服务
	 */
	public static void startServiceAsync(Context context, Intent intent) {
		// Always targets this app's own package rather than the highest-priority one, on a new
		// unpooled thread per call.
		String pkgName = context.getPackageName();
		Runnable resolveTask = new ServiceStartTask(context, intent, pkgName);
		new Thread(resolveTask).start();
	}

	/**
	 * 执行服务刷新
	 */
	final static void startServiceForPackage(Context context, Intent intent, String pkgName) {
		// An empty package makes this a no-op. setClassName fixes the component to RPushService in
		// that package, and any exception from startService is logged and swallowed.
		if (!TextUtils.isEmpty(pkgName)) {
			intent.setPackage(pkgName);
		}
		PNSLoger.i("ServiceHelper", "startPushService go on pkgName = " + pkgName);

		try {
			// pkgName为空时不启动服务
			if (!TextUtils.isEmpty(pkgName)) {
				intent.setClassName(pkgName, RPushService.class.getName());
				context.startService(intent);
				PNSLoger.d("ServiceHelper", "startPushService by startService");
			}
		} catch (Exception e) {
			PNSLoger.d("ServiceHelper", "START SERVICE E: " + e);
		}
	}

	/**
	 * 创建方法调用Intent
	 */
	public static Intent buildMethodIntent(Context context) {
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach packages in the stopped state. The
		// PendingIntent is a broadcast with request code 0 aimed at this package, immutable on M
		// and later; RegistrationManager reads its target package. If creating it fails, a null
		// "app" extra is sent, which the receiver treats as package "".
		Intent intent = new Intent("cn.evledex.pns.intent.METHOD");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent pendingIntent = null;
		try {
			Intent appIntent = new Intent();
			appIntent.setPackage(context.getPackageName());
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
			pendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, flags);
		} catch (Exception e) {
			PNSLoger.e("ServiceHelper", "createIntent error:" + e.getMessage());
		}
		intent.putExtra("app", pendingIntent);
		intent.putExtra("pkg_name", context.getPackageName());
		intent.putExtra("priority", PushUtility.getOwnPriority(context));
		return intent;
	}

	/**
	 * 检查是否需要重新启动推送服务
	 */
	public static void checkRestartService(Context context) {

		// On a single-app install this package simply restarts itself. Otherwise a restart goes to
		// the highest package when it is another package whose priority is below ours; for
		// example, highest at 3 against our 5 sends it a restart, while 7 against 5 sends nothing.
		if (context != null) {
			// 如果只有单APP安装，就只需要重置就行
			if (PushUtility.isSingleApp()) {
				sendRestartSignal(context, context.getPackageName());
			} else {
				// 寻找最高优先级，如果非自己的包名，且最高包的优先级比自己的要高，就重置
				// 否则，找出运行中的推送服务的包名，如果非自己的包名，就发送重启信号。
				String highestPkg = PushUtility.getHighestPriorityPackage(context);
				long curMaxPriority = PushUtility.getPackagePriority(context, highestPkg);
				if (!TextUtils.isEmpty(highestPkg) && (!highestPkg.equals(context.getPackageName())) && curMaxPriority < PushUtility.getOwnPriority(context)) {
					sendRestartSignal(context, highestPkg);
				} else if (TextUtils.isEmpty(highestPkg) || highestPkg.equals(context.getPackageName())) {
					List<String> list = PushUtility.getRunningPushServices(context);
					for (String pkg : list) {
						if (!context.getPackageName().equals(pkg)) {
							// The signal goes to highestPkg, not to pkg: once per foreign running
							// service, it restarts this package with Long.MAX_VALUE when
							// highestPkg is ours, and does nothing when highestPkg is empty.
							sendRestartSignal(context, highestPkg);
						}
					}
				}
			}
		}
	}

	/**
	 * 服务监听到网络变更，检测是否需要启动网络服务
	 */
	public static void startServiceByNetwork(Context context) {
		// Repeats the ownership and running checks of checkAndStartService for a network change.
		// In addition, when the service already runs in this very package, it is started again so
		// the running instance reacts.
		String highestPkg = PushUtility.getHighestPriorityPackage(context);
		String curPkg = PushUtility.findHighestPriorityPackage(context, highestPkg);
		// 与启动流程，思路一致，但需要防空，curPkg可能为null
		if (TextUtils.isEmpty(highestPkg) || (!highestPkg.equals(curPkg))) {
			PNSLoger.d("ServiceHelper", "curPkg in startServiceByNetwork: " + highestPkg);
			sendRestartSignal(context, highestPkg);
		}

		boolean isRunning = false;
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(500);
			if (!TextUtils.isEmpty(curPkg) && null != serviceList && !serviceList.isEmpty()) {
				for (Iterator iterator = serviceList.iterator(); iterator.hasNext();) {

					ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) iterator.next();
					String pkgName = info.service.getPackageName();
					if (info.service.getClassName().equals(RPushService.class.getName()) && curPkg.equals(pkgName)) {
						isRunning = true;
						break;
					}

				}
			}
		} catch (Exception e) {
			PNSLoger.e("ServiceHelper", "error:" + e.getMessage());
		}
		PNSLoger.d("ServiceHelper", "startServiceByNetwork, service running is " + isRunning);
		if (!isRunning) {
			startServiceWithIntent(context, new Intent());
		} else {
			// curPkg is non-empty here, since isRunning can only become true after the emptiness
			// check above.
			if (curPkg.equals(context.getPackageName())) {
				PNSLoger.i("ServiceHelper", "start service by network broadcast");
				Intent intent = new Intent();
				// This intent carries no action or extras, so PushSdkCore.handleStart takes its
				// plain tryConnect branch for it.
				intent.setClass(context, RPushService.class);
				intent.setPackage(curPkg);
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				context.startService(intent);
			}
		}
	}


}
