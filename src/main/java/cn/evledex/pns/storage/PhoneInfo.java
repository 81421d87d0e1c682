/*
 * Static device facts: a fixed version number, the raw and trimmed IMEI, and the screen width and
 * height in pixels. The IMEI readers call TelephonyManager without a permission check and swallow
 * any exception.
 */
package cn.evledex.pns.storage;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PhoneInfo {
	/**
	 * Public and non-final, so getVersion returns whatever was last assigned; it starts at 4.
	 */
	public static int version = 4;

	/**
	 * 获取版本
	 * */
	public static int getVersion() {
		return version;
	}

	/**
	 * 获取IMEI
	 * */
	public static String getImei(Context context) {
		String deviceIdRaw = "";
		try {
			TelephonyManager s = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceIdRaw = s.getDeviceId();
		} catch (Exception e) {
		}
		// An exception leaves deviceIdRaw as "", and trimImei turns a null id into "".
		return trimImei(deviceIdRaw);
	}

	protected static String trimImei(String deviceIdRaw) {
		String deviceIdTrimed = null;
		if (deviceIdRaw == null) {
			deviceIdTrimed = "";
		} else {
			// Only ids longer than 901 characters are cut, to 900: a length of 901 is kept whole,
			// and 902 becomes 900. Backslashes and '|' are then removed.
			deviceIdTrimed = deviceIdRaw.length() > 901 ? deviceIdRaw.substring(0, 900)
					: deviceIdRaw;
		}
		deviceIdTrimed = deviceIdTrimed.replace("\\", "");
		deviceIdTrimed = deviceIdTrimed.replace("|", "");
		return deviceIdTrimed;
	}

	/**
	 * 获取设备ＩＤ
	 * */
	public static String getDeviceIdRaw(Context context) {
		String deviceIdRaw = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceIdRaw = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}
		// Unlike getImei, this may return null when getDeviceId yields null; an exception gives
		// "".
		return deviceIdRaw;
	}

	/**
	 * 获得手机屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		int width = 0;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(dm);
			// Stays 0 when the window service or display lookup fails.
			width = dm.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return width;
	}

	/**
	 * 获得手机屏幕高度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context) {
		int height = 0;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

}
