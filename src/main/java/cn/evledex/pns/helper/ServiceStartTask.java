/*
 * Carries a context, intent and package name to a background thread, where run passes them to
 * ServiceHelper.startServiceForPackage; startServiceAsync creates one per call.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.content.Intent;

/**
 * 启动服务Runnable实现
 */
final class ServiceStartTask implements Runnable {

	final Context context;
	final Intent intent;
	final String packageName;

	ServiceStartTask(Context context, Intent intent, String packageName) {
		super();
		this.context = context;
		this.intent = intent;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		ServiceHelper.startServiceForPackage(context, intent, packageName);
	}
}
