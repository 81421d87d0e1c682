/*
 * Supplies the notification entry for each download task through the default notification helper,
 * with the app name as title and a file name as description. The name falls back in order: the
 * task's file name, the last segment of its path, the name taken from its URL, then the
 * unknown-title string.
 */
package cn.evledex.downloaderutils.ui.notification;

import cn.evledex.downloaderutils.library.notification.BaseFileDownloadNotificationListener;
import cn.evledex.downloaderutils.library.notification.BaseNotificationItem;
import cn.evledex.downloaderutils.library.notification.DefaultDownloadNotificationHelper;
import cn.evledex.downloaderutils.library.utils.DownloaderHelper;
import cn.evledex.downloaderutils.library.utils.PackageUtil;
import cn.evledex.downloaderutils.library.utils.StringUtils;
import cn.evledex.downloaderutils.ui.R;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;

public abstract class DefaultFileDownloadNotificationListener extends BaseFileDownloadNotificationListener {
	
	public DefaultFileDownloadNotificationListener() {
		super(new DefaultDownloadNotificationHelper<>());
	}
	
	@Override
	protected BaseNotificationItem create(BaseDownloadTask task) {
		String fileName = task.getFilename();
		if (StringUtils.isNullOrEmpty(fileName)) {
			// Any exception while reading the path is printed, and the next fallback is tried.
			try {
				fileName = new File(task.getPath()).getName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StringUtils.isNullOrEmpty(fileName)) {
				fileName = StringUtils.getFilename(task.getUrl());
			}
			if (StringUtils.isNullOrEmpty(fileName)) {
				fileName = DownloaderHelper.getAppContext().getString(R.string.cx_downloader_unknown_title);
			}
		}
		return new DefaultNotificationItem(task.getId(), PackageUtil.getString(
				DownloaderHelper.getAppContext(), "app_name"), fileName);
	}
}
