/*
 * Holds and refreshes one status-bar notification for a download, keyed by the task id given to
 * the constructor. The constructor prepares an ongoing, minimum-priority builder whose tap opens
 * DownloadManagerActivity, and on Android 8.0 or later it first registers a notification channel.
 * show then rewrites the text and progress on that builder and posts it again under the same id,
 * replacing the previous notification.
 */
package cn.evledex.downloaderutils.ui.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.evledex.downloaderutils.library.notification.BaseNotificationItem;
import cn.evledex.downloaderutils.library.utils.DownloadLog;
import cn.evledex.downloaderutils.library.utils.DownloaderHelper;
import cn.evledex.downloaderutils.ui.DownloadManagerActivity;
import cn.evledex.downloaderutils.ui.R;

/**
 * 默认通知栏
 */
public class DefaultNotificationItem extends BaseNotificationItem {
	
	android.support.v4.app.NotificationCompat.Builder builder;
	PendingIntent pendingIntent;
	NotificationChannel channel;
	
	public DefaultNotificationItem(int id, String target, String desc) {
		super(id, target, desc);
		Intent[] intent2 = {new Intent(DownloaderHelper.getAppContext(), DownloadManagerActivity.class)};
		
		// Request code 0 with FLAG_UPDATE_CURRENT makes every item share one PendingIntent for the
		// same activity intent.
		pendingIntent = PendingIntent.getActivities(
				DownloaderHelper.getAppContext(),
				0, intent2,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String CHANNEL_ONE_ID = "12315";
			String CHANNEL_ONE_NAME = "cx_downloader_utils";
			channel = new NotificationChannel(CHANNEL_ONE_ID,
					CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(true);
			channel.setLightColor(Color.GREEN);
			channel.setShowBadge(true);
			getManager().createNotificationChannel(channel);
		}
		
		// The support library 25 builder takes no channel id; the app targets SDK 25, so API 26 and
		// later show the notification on the default channel.
		builder = new NotificationCompat.Builder(DownloaderHelper.getAppContext());
		builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		builder.setOngoing(true);
		builder.setPriority(NotificationCompat.PRIORITY_MIN);
		builder.setContentTitle(getTitle())
				.setContentText(desc)
				.setContentIntent(pendingIntent)
				.setSmallIcon(DownloaderHelper.getNotificationIcon())
				.setNumber(3);
	}
	
	@Override
	public void show(boolean statusChanged, int status, boolean isShowProgress) {
		try {
			DownloadLog.d(DefaultNotificationItem.class, "show isShowProgress=%b", isShowProgress);
			// The text becomes the description, a space and the localized status, or "unknown"
			// when no application context is available; status codes map the same way as in the
			// download list adapter.
			StringBuilder desc = new StringBuilder(getDesc());
			desc.append(" ");
			Context context = DownloaderHelper.getAppContext();
			if (context != null) {
				int id = R.string.cx_downloader_status_unknown;
				switch (status) {
					case -1:
						id = R.string.cx_downloader_status_error;
						break;
					case -2:
						id = R.string.cx_downloader_status_pause;
						break;
					case 1:
						id = R.string.cx_downloader_status_ready;
						break;
					case 3:
						id = R.string.cx_downloader_status_downloading;
						break;
					case -3:
						id = R.string.cx_downloader_status_completed;
						break;
					case 0:
						id = R.string.cx_downloader_status_invalid;
						break;
					case -4:
						id = R.string.cx_downloader_status_warn;
						break;
				}
				desc.append(context.getString(id));
			} else {
				desc.append("unknown");
			}
			
			builder.setContentTitle(getTitle())
					.setContentText(desc);
			
			// The ticker is set only when the status changed, so plain progress updates do not
			// repeat it.
			if (statusChanged) {
				builder.setTicker(desc);
			}
			
			DownloadLog.d(DefaultNotificationItem.class, "show setProgress sofar=%d total=%d", getSofar(), getTotal());
			// Passing isShowProgress as false makes the bar indeterminate; otherwise it shows
			// getSofar of getTotal.
			builder.setProgress(
					getTotal(),
					getSofar(),
					isShowProgress ? false : true);
			
			getManager().notify(getId(), builder.build());
		} catch (Exception e) {
			DownloadLog.w(DefaultNotificationItem.class, e.getMessage());
		}
	}
	
}
