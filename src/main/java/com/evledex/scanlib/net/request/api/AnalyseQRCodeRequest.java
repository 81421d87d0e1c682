/*
 * Asks the scan server to analyse scanned text, sent as "content"; the answer is parsed into
 * AnalyseQRCodeResponse.
 */
package com.evledex.scanlib.net.request.api;

import com.evledex.scanlib.net.callback.ResponseCallback;
import com.evledex.scanlib.net.request.response.body.AnalyseQRCodeResponse;
import com.evledex.scanlib.result.ScanConfig;

public class AnalyseQRCodeRequest extends BaseRequest {
	public AnalyseQRCodeRequest(String content, ResponseCallback callback) {
		super(ScanConfig.API_ANALYSE_QRCODE, AnalyseQRCodeResponse.class, callback);
		put("content", content);
	}
}
