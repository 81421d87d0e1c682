package cn.evledex.pns.base;

import android.content.Context;

/**
 * Base of the native watchdog (jni.CMonitor).
 */
public abstract class BaseMonitor {
	protected final Context context;

	public BaseMonitor(Context context) {
		this.context = context;
	}
}
