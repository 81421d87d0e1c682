package cn.evledex.pns.base;

import android.app.Service;
import android.content.Context;

import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.jni.CMonitor;
import cn.evledex.pns.service.RPushService;

/**
 * Starts the native watchdog, which restarts the service or sends the DAEMON broadcast when the process dies. Without
 * the native library (libpns.so, not in this project) there is no watchdog.
 */
public class NativeKeepAlive {

	public static void startNativeKeepAlive(Service service) {
		watch(service);
	}

	static void watch(Context context) {
		try {
			new CMonitor(context).doDaemon(context.getPackageName(), RPushService.class.getName(),
					"cn.evledex.pns.intent.DAEMON");
		} catch (UnsatisfiedLinkError e) {
			PNSLoger.w("NativeKeepAlive", "no native watchdog: " + e);
		}
	}
}
