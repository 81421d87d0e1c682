/*
 * Thin text checks: isEmpty is true for null or an empty string, and isUrl defers to CommonUtils.
 */
package com.evledex.scanlib.util;

import android.text.TextUtils;

import cn.evledex.pns.storage.CommonUtils;

public final class StringUtils2 {
	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	public static boolean isUrl(String text) {
		return CommonUtils.isUrl(text);
	}
}
