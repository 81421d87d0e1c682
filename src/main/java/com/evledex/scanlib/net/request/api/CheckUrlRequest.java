/*
 * Asks the scan server for the safety level of URLs, sent as "urls"; the answer is parsed into
 * CheckUrlResponse.
 */
package com.evledex.scanlib.net.request.api;

import com.evledex.scanlib.net.callback.ResponseCallback;
import com.evledex.scanlib.net.request.response.body.CheckUrlResponse;
import com.evledex.scanlib.result.ScanConfig;

import java.util.List;

public class CheckUrlRequest extends BaseRequest {
	public CheckUrlRequest(List<String> urls, ResponseCallback callback) {
		super(ScanConfig.API_CHECK_URL, CheckUrlResponse.class, callback);
		put("urls", urls);
	}
}
