/*
 * Maps an error code to scan-failure text: 401, 500 or 0 give the network tip, any other code
 * (null too) the generic tip, and a null context gets fixed text.
 */
package com.evledex.scanlib.net.request;

import android.content.Context;

import com.evledex.scanlib.R;

/**
 * 扫描异常信息
 */
public class ScanErrorMessages {
	/**
	 * 获取扫描不成功提示信息
	 */
	public static String getScanFailMessage(Context ctx, String code) {
		if (ctx == null)
			return "二维码扫描失败,请重新扫一扫";
		else {
			if ("401".equals(code) || "500".equals(code) || "0".equals(code)) {
				return ctx.getString(R.string.sc_scan_fail_net_tip);
			} else {
				return ctx.getString(R.string.sc_scan_fail);
			}
		}
	}
}
