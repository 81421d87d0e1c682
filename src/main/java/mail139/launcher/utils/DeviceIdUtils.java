/*
 * Reads phone identifiers through the application-wide context and returns an empty string rather
 * than null, which lets EventTracker append the result directly. Both methods skip the
 * TelephonyManager query when runtime permissions apply and READ_PHONE_STATE is denied, and they
 * ignore any exception that query throws. getDeviceId then falls back to the secure ANDROID_ID
 * setting.
 */
package mail139.launcher.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import mail139.launcher.application.MailLauncherApplication;

public class DeviceIdUtils {

	@SuppressLint("HardwareIds")
	public final static String getSimSerial() {
		TelephonyManager tm;
		String simSerialNumber = null;

		// The empty branch makes no TelephonyManager call, so simSerialNumber stays null and
		// becomes an empty string below.
		if (PermissionUtils.isRuntimePermissionRequired()
			&& PermissionUtils.isPermissionDenied(MailLauncherApplication.Companion.getGlobalContext(), android.Manifest.permission.READ_PHONE_STATE)) {
			// SIM序列号不读取
		} else {
			try {
				tm = (TelephonyManager) MailLauncherApplication.Companion.getGlobalContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				simSerialNumber = tm.getSimSerialNumber();
			} catch (Exception ex) {
				// ignore
			}
		}

		if (null == simSerialNumber)
			simSerialNumber = "";

		return simSerialNumber;
	}

	@SuppressLint("HardwareIds")
	public final static String getDeviceId() {
		TelephonyManager tm;
		String deviceId = null;

		if (PermissionUtils.isRuntimePermissionRequired()
			&& PermissionUtils.isPermissionDenied(MailLauncherApplication.Companion.getGlobalContext(), android.Manifest.permission.READ_PHONE_STATE)) {
			// 设备ID不读取
		} else {
			try {
				tm = (TelephonyManager) MailLauncherApplication.Companion.getGlobalContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
			} catch (Exception ex) {
				// ignore
			}
		}

		// Reached when permission was denied, the call threw, or it returned null.
		if (null == deviceId) {
			deviceId = Settings.Secure.getString(MailLauncherApplication.Companion.getGlobalContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		if (null == deviceId)
			deviceId = "";

		return deviceId;
	}
}
