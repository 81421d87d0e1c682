/*
 * Reports the user's credentials for a scanned web login scene, each value under its own name, so
 * that either form of ScanLoginParam can be sent: a token, or a passId with a uid.
 */
package com.evledex.scanlib.net.request.api;

import com.evledex.scanlib.net.callback.ResponseCallback;
import com.evledex.scanlib.net.request.response.body.ReportTokenResponse;
import com.evledex.scanlib.result.ScanConfig;

public class ReportTokenRequest extends BaseRequest {
	public ReportTokenRequest(String sceneId, String uuid, String passId, String uid, String token, String phoneMask,
			ResponseCallback callback) {
		super(ScanConfig.API_REPORT_TOKEN, ReportTokenResponse.class, callback);
		put("sceneId", sceneId);
		put("uuid", uuid);
		put("passId", passId);
		put("uid", uid);
		put("token", token);
		put("phoneMask", phoneMask);
	}
}
