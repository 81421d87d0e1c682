package cn.evledex.pns.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.evledex.pns.service.RPushService;

/**
 * Keeps the push service alive where the native watchdog is not running: a repeating alarm that starts the service
 * every 5 minutes. The watchdog's DAEMON broadcast stops it (KeepAliveReceiver).
 */
public class KeepAliveManager {
	private static KeepAliveManager instance;
	private final Context context;

	private KeepAliveManager(Context context) {
		this.context = context;
	}

	public static synchronized KeepAliveManager getInstance(Context context) {
		if (instance == null) {
			instance = new KeepAliveManager(context.getApplicationContext());
		}
		return instance;
	}

	public void startKeepAlive() {
		long interval = 5 * 60 * 1000L;
		alarms().setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval,
				restart());
	}

	/** Starts the native watchdog beside the alarm. */
	public void startAssistDaemon() {
		NativeKeepAlive.watch(context);
	}

	public void stopKeepAlive() {
		alarms().cancel(restart());
	}

	private AlarmManager alarms() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent restart() {
		return PendingIntent.getService(context, 1, new Intent(context, RPushService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
