/*
 * Reads this app's manifest meta-data: the "pnsid" and "pnskey" strings and the "pnssocket" server
 * address, plus a boolean from any package's meta-data. Each call queries PackageManager afresh;
 * nothing is cached.
 */
package cn.evledex.pns.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evledex.pns.data.ServerAddress;
import cn.evledex.pns.helper.PNSLoger;

public class MetaDataReader {
	/**
	 * PNSID
	 * */
	public static String getPnsId(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (isBundleNonNull(appInfo.metaData)) {
				// Bundle.getString returns null when the key is absent or not stored as a string,
				// so null means the id is not configured.
				return appInfo.metaData.getString("pnsid");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * PNSKEY
	 * */
	public static String getPnsKey(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (isBundleNonNull(appInfo.metaData)) {
				String appKey = appInfo.metaData.getString("pnskey");
				// An empty key is treated like a missing one and gives null.
				if (isNonEmpty(appKey)) {
					return appKey;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * 获取服务端长链接地址,形如 "host,port"
	 */
	public static ServerAddress getSocketAddress(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (isBundleNonNull(appInfo.metaData)) {
				String appKey = appInfo.metaData.getString("pnssocket");
				if (isNonEmpty(appKey)) {
					String[] arr = appKey.split(separator);
					return new ServerAddress(arr[0], Integer.valueOf(arr[1]));

				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return new ServerAddress(defaultHost , defaultPort);
	}

    /**
     * Used by getSocketAddress when the app has no meta-data or no non-empty "pnssocket" entry.
     */
    private static int defaultPort = 7711;
	private static String defaultHost = "push-tcp.example";
	private static String separator = ",";

	public static boolean getMetaBoolean(Context context,String pkg,String keyName) {
		boolean switchValue = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager == null) {
				return switchValue;
			}
			// pkg may name any installed package, not only this app.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg,PackageManager.GET_META_DATA);
			if (appInfo == null || appInfo.metaData == null) {
				return switchValue;
			}
			// A missing key reads as false; any exception is logged and also yields false.
			switchValue = appInfo.metaData.getBoolean(keyName);
		} catch (Exception e) {
			PNSLoger.e("getMetaDataBoolean--- " + pkg +" GetMetaData Exception:\r\n" + e.getMessage());
		}
		return switchValue;
	}

	private static boolean isBundleNonNull(Bundle bundle) {
		return bundle != null ? true : false;
	}

	private static boolean isNonEmpty(String msg) {
		return TextUtils.isEmpty(msg) ? false : true;
	}

}
