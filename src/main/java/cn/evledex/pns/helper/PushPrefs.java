/*
 * Wraps a private SharedPreferences file named after the package plus ".push_sync". It holds the
 * rp value, a timestamp, a priority and the user fields u and u2. setEncryptedU2 stores u2 through
 * StringCipher, and getDecryptedU2 reverses that for any non-empty value.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.evledex.pns.crypto.StringCipher;

/**
 * SharedPreferences 管理器
 */
public final class PushPrefs {

	/**
	 * 同步配置
	 */
	public static SharedPreferences getSyncPrefs(Context context) {
		// Each accessor looks the file up again by name; for package com.example the file is
		// "com.example.push_sync".
		return context.getSharedPreferences(context.getPackageName() + ".push_sync", Context.MODE_PRIVATE);
	}


	/**
	 * 获取rp
	 */
	public static String getRp(Context context, String def) {
		return getSyncPrefs(context).getString("rp", def);
	}


	/**
	 * 保存时间戳
	 */
	public static void setTimestamp(Context context, long timestamp) {
		PrefsUtil.putLongValue(getSyncPrefs(context), "timesamp", timestamp);
	}

	/**
	 * 获取优先级
	 */
	public static long getPriority(Context context) {
		// Defaults to 0 when never stored; PushSdkCore.handleStart compares a restart intent's
		// priority against this value.
		return getSyncPrefs(context).getLong("priority", 0L);
	}

	/**
	 * 保存rp
	 */
	public static void setRp(Context context, String value) {
		PrefsUtil.putStringValue(getSyncPrefs(context), "rp", value);
	}

	/**
	 * 获取rp
	 */
	public static String getRpValue(Context context) {
		return getRp(context, null);
	}

	/**
	 * 加密保存应用U2数据
	 */
	public static void setEncryptedU2(Context context, String value) {
		String enc = StringCipher.encrypt(value);
		PrefsUtil.putStringValue(getSyncPrefs(context), "u2", enc);
	}

	/**
	 * 获取解密后的U2属性
	 */
	public static String getDecryptedU2(Context context) {
		// An empty or missing value is returned as "" without going through the cipher; only
		// non-empty text is decrypted.
		String u2 = getSyncPrefs(context).getString("u2", "");
		if(!TextUtils.isEmpty(u2)){
			u2 = StringCipher.decrypt(u2);
		}
		
		return u2;
	}

	/**
	 * 重设U2，并重置U
	 */
	public static void resetUser(Context context, String u2) {
		// u is cleared and u2 is stored exactly as given, without the encryption setEncryptedU2
		// applies, while getDecryptedU2 still decrypts any non-empty u2 it reads.
		PrefsUtil.putStringValue(getSyncPrefs(context), "u", "");
		PrefsUtil.putStringValue(getSyncPrefs(context), "u2", u2);
	}

	/**
	 * 获取U
	 */
	public static String getUser(Context context) {
		return getSyncPrefs(context).getString("u", "");
	}


}
