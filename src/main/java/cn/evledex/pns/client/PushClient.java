package cn.evledex.pns.client;

import android.content.Context;

import cn.evledex.pns.helper.PNSLoger;

/**
 * Logs how the push service was started: 1 by its own app, 2 by another app or a recovery.
 */
public class PushClient {
	private static PushClient instance;

	public static synchronized PushClient getInstance(Context context) {
		if (instance == null) {
			instance = new PushClient();
		}
		return instance;
	}

	public void startService(int mode) {
		PNSLoger.i("PushClient", "push service started, mode " + mode);
	}
}
