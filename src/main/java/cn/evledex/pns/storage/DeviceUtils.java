/*
 * Derives device identifiers and reads device settings. getCid takes the first non-empty value of
 * IMEI, Android ID and wlan0 MAC address, else IMSI plus model, appends the package name and
 * MD5-hashes the result; getUniqueId SHA1-hashes the PNS id, that value and the PNS key joined
 * together. IMEI and IMSI are read only after PackageUtils.hasPermission confirms
 * READ_PHONE_STATE. Module names come from a bundled properties resource that getProp loads into
 * the shared static props whenever props is empty.
 */
package cn.evledex.pns.storage;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class DeviceUtils {
	private static PowerManager.WakeLock wakeLock = null;
	private static WifiManager.WifiLock wifiLock = null;

	public static boolean isInModuleList(String moduleName) {

		// The "moulde" property must exist, since getProp returns null otherwise and split would
		// throw. Its value is '|'-separated and matched exactly: "a|b" contains "b" but not "B".
		String[] modules = DeviceUtils.getModule().split("\\|");
		List<String> modeluList = Arrays.asList(modules);
		if (modeluList.contains(moduleName)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getModule() {
		return getProp("moulde");
	}

	public static final String getCid(Context context) {
		String id = null;
		try {
			// 优先获取IMEI设备id
			String imei = getImei(context);
			if (!TextUtils.isEmpty(imei)) {
				// The package name salts every branch, so one device yields a different id per
				// app: IMEI "123" in package com.x hashes "123com.x".
				id = md5(imei + context.getPackageName());
			} else {
				// 如果获取失败，通过Android ID获取设备id
				String androidId = getAndroidId(context);
				if (!TextUtils.isEmpty(androidId)) {
					id = md5(androidId + context.getPackageName());
				} else {
					// 再者，通过wifi的Mac地址获取设备ID
					String mac = getWlanMac(context);
					if (!TextUtils.isEmpty(mac)) {
						id = md5(mac + context.getPackageName());
					}
					// 最后，由IMSI、机型和包名生成设备ID
					else {
						String rd = getImsi(context) + Build.MODEL + context.getPackageName();
						id = md5(rd);
					}
				}
			}
		} catch (Exception e) {
			// Any exception falls back to model plus package name, which is the same for every
			// device of that model.
			Log.e("getCid", "Get the only device is execption");
			String rd = Build.MODEL + context.getPackageName();
			id = md5(rd);
		}
		return id;
	}

	protected static String trimForId(String id) {
		if (id == null) {
			id = "";
		} else {
			if (id.length() > 2000) {
				// A 2001-character id ends up 1999 characters long; the regex then strips each
				// backslash and '|', so "a|b\c" becomes "abc".
				id = id.substring(0, 1999);
			}
			id = id.replaceAll("\\\\" + "|" + "\\|", "");
		}
		return id;
	}

	// 使用MD5消息摘要,将任意长度的字符串变成固定长度的字符串
	public static final String md5(String string) {
		return hashString(string, "MD5");
	}

	// SHA1消息摘要,将任意长度的字符串变成固定长度的字符串(40位)
	public static final String sha1(String string) {
		return hashString(string, "SHA1");
	}

	static String hashString(String input, String algorithm) {
		try {
			MessageDigest hash = MessageDigest.getInstance(algorithm);
			// Each char is narrowed to its low 8 bits, so only ASCII text hashes the same as its
			// UTF-8 bytes would. Output has two lowercase hex digits per digest byte, which is 32
			// characters for MD5.
			char[] chars = input.toCharArray();
			byte[] bs = new byte[chars.length];
			for (int i = 0; i < chars.length; i++) {
				bs[i] = (byte) chars[i];
			}
			byte[] digest = hash.digest(bs);
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				String temp = Integer.toHexString(0xFF & digest[i]);
				if (temp.length() < 2) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static final String hashCombined(String o1, String o2, String o3) {
		StringBuffer sb = new StringBuffer();
		// StringBuffer appends a null argument as "null", so a missing PNS id or key still yields
		// a hash.
		sb.append(o1).append(o2).append(o3);
		return sha1(sb.toString());
	}

	public static File getExternalDir() {
		File dir = null;
		// Null when storage is removed, unmountable, unmounted or mounted read-only; any other
		// state returns the directory.
		if (isExternalStorageAvailable()) {
			dir = Environment.getExternalStorageDirectory();
		}
		return dir;
	}

	private static final boolean isExternalStorageAvailable() {
		String sState = Environment.getExternalStorageState();
		return !sState.equals(Environment.MEDIA_REMOVED) && !sState.equals(Environment.MEDIA_UNMOUNTABLE)
				&& !sState.equals(Environment.MEDIA_UNMOUNTED) && !sState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	static String nonEmpty(String string) {
		if (TextUtils.isEmpty(string))
			string = "";
		return string;
	}

	// 获取IMSI(国际移动用户识别码)
	static String getImsi(Context context) {
		String deviceIdRaw = "";
		try {
			if (PackageUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
				deviceIdRaw = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			} else {
				Log.w("PNS_SDK", "can't not read imsi,forget to include READ_PHONE_STATE permission?");
			}
		} catch (Exception e) {
			Log.e("PNS_SDK", "can't not read imsi, forget some permission?", e);
		}
		// A missing permission, an exception or a null subscriber id all come back as "".
		return nonEmpty(deviceIdRaw);
	}

	public static String getImei(Context context) {
		String s = "";
		try {
			if (PackageUtils.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
				s = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} else {
				Log.w("PNS_SDK", "Could not read DEVICE_ID, forget to include READ_PHONE_STATE permission?");
			}
		} catch (Exception e) {
			Log.e("PNS_SDK", "Could not read DEVICE_ID, forget to include READ_PHONE_STATE permission?", e);
		}
		return trimForId(s);
	}

	// 获取程序的唯一标识
	public static String getAndroidId(Context context) {
		String str = "";
		try {
			str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return str;
	}

	// 读取wlan0的MAC地址，无输出时返回null
	public static String getWlanMac(Context context) {
		String macAddress = null;
		String line = "";
		Process pro = null;
		try {
			// Only the first output line is kept, trimmed; no output or an IOException gives null,
			// and the finally block destroys the process either way.
			pro = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pro.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			while (line != null) {
				line = input.readLine();
				if (line != null) {
					macAddress = line.trim();
					break;
				}
			}
			input.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pro != null) {
				pro.destroy();
			}
		}
		return macAddress;
	}

	public static String getProp(String key) {
		// A failed load leaves props empty, so every later call tries the resource again; a key
		// absent from the file returns null.
		if (props == null || props.isEmpty()) {
			// 读取配置信息
			loadProps();
		}
		return props.getProperty(key);
	}

	private static boolean loadProps() {
		InputStream is = null;
		try {
			is = DeviceUtils.class.getResourceAsStream("/assets/pnsModule.prop");
			// The path is resolved through the class loader, so the resource must be packaged at
			// /assets/pnsModule.prop; when it is missing, props is left untouched.
			if (null != is) {
				if (props == null) {
					props = new Properties();
				}
				props.load(is);
			} else {
				return false;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return true;
	}

	private static Properties props = new Properties();

	/**
	 * 由PNSID、设备ID和PNSKEY计算设备唯一标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getUniqueId(Context context) {
		String pnsId = MetaDataReader.getPnsId(context);
		return hashCombined(pnsId, getCid(context), MetaDataReader.getPnsKey(context));
	}
}
