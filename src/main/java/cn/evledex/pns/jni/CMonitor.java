/*
 * Loads the pns native library when the class initializes and exposes two native doDaemon
 * overloads, the second adding a service name; a failed load is only printed.
 */
package cn.evledex.pns.jni;

import android.content.Context;

import cn.evledex.pns.base.BaseMonitor;

public class CMonitor extends BaseMonitor {

	static {
		try {
			System.loadLibrary("pns");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

	}

	public CMonitor(Context context) {
		super(context);
	}

	public native void doDaemon(String pkgName, String clsName, String action);

	public native void doDaemon(String pkgName, String clsName, String action,
			String serviceName);

}
