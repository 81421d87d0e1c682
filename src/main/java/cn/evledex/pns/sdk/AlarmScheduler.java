/*
 * Keeps one repeating RTC_WAKEUP alarm that starts RPushService. schedule sets the repeat period
 * and rearms the alarm, while cancel removes it. The first trigger is placed about four minutes
 * ahead, usually with random jitter.
 */
package cn.evledex.pns.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.service.RPushService;
import cn.evledex.pns.storage.CommonUtils;

public class AlarmScheduler {

	private static AlarmScheduler instance = null;

	private Context context;

	/**
	 * A fixed 240000 ms; it sets only the delay before the first trigger, not the repeat period.
	 */
	private static int interval = (4 * 60 * 1000);

	/**
	 * Repeat interval of the alarm in milliseconds
	 */
	private int repeatInterval;

	/**
	 * This constructor leaves context null, so cancel and schedule need an instance from
	 * getInstance.
	 */
	public AlarmScheduler() {

	}

	private AlarmScheduler(Context context) {
		this.context = context;
	}

	/**
	 * Get the AlarmScheduler instance
	 * 
	 * @param context
	 * @return
	 */
	public final static AlarmScheduler getInstance(Context context) {
		if (instance == null) {
			synchronized (AlarmScheduler.class) {
				if (instance == null) {
					// Only the first caller's context is kept; later getInstance arguments are
					// ignored.
					instance = new AlarmScheduler(context);
				}
			}
		}

		return instance;
	}

	private void scheduleAlarm() {
		// 取消之前的alarm manager
		cancel();

		// 将带有pending intent 的intent添加进alarm
		Intent intent = new Intent();
		intent.putExtra("AlarmAlert", "OK");
		intent.setClass(context, RPushService.class);
		// 设置Intent的Flag,FLAG_INCLUDE_STOPPED_PACKAGES,表示该Intent也可发往已停止的应用
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// Uses the same target class and request code 0 as cancel, so both resolve to the same
		// PendingIntent and cancel removes this alarm.
		PendingIntent sender = PendingIntent.getService(
				context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 当前时间加上间隔作为起始时间
		long intervalStartTime = System.currentTimeMillis() + interval;
		// This branch runs when Math.random() is below 0.8, about 80% of the time, and shifts the
		// start by up to ±120000 ms. For example, a second draw of 0.75 adds 60000 ms.
		if ((100 * Math.random() - 80) < 0) {
			intervalStartTime = intervalStartTime
					+ (long) ((Math.random() - 0.5) * interval);
		}

		// 连接系统相应
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// 在指定时间点给pending intent指定特定的INTERVAL
		am.cancel(sender);
		// RTC_WAKEUP fires at wall-clock time and wakes the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP, intervalStartTime,
				repeatInterval, sender);
	}

	/**
	 * 取消Alarm
	 */
	public void cancel() {
		Intent intent = new Intent();
		intent.putExtra("AlarmAlert", "OK");
		intent.setClass(context, RPushService.class);
		// FLAG_INCLUDE_STOPPED_PACKAGES表示该Intent也可发往已停止的应用
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent sender = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Set the repeat interval (in seconds, when positive) and schedule the alarm
	 * 
	 * @param intervalMilliseconds
	 */
	public void schedule(int intervalMilliseconds) {
		// The argument is multiplied by 1000 and a random factor, so 60 with a factor of 1.0 gives
		// 60000 ms. A non-positive value keeps the previous repeatInterval, which starts at 0.
		if (intervalMilliseconds > 0) {
			// 计算用于重复间隔的随机因素
			repeatInterval = (int) (intervalMilliseconds * 1000 * CommonUtils.getRandomFactor());
		}

		scheduleAlarm();
	}

}
