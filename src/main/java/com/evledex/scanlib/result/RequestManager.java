/*
 * Entry point for scan server calls. Each method wraps its arguments in the matching request,
 * hands it to the RequestDispatcher and returns that same request, so the caller can cancel it
 * later.
 */
package com.evledex.scanlib.result;

import android.content.Context;

import com.evledex.scanlib.net.callback.ResponseCallback;
import com.evledex.scanlib.net.request.RequestDispatcher;
import com.evledex.scanlib.net.request.api.AnalyseQRCodeRequest;
import com.evledex.scanlib.net.request.api.BaseRequest;
import com.evledex.scanlib.net.request.api.CheckUrlRequest;
import com.evledex.scanlib.net.request.api.ReportTokenRequest;

import java.util.List;

/**
 * Builds the scan server's requests and hands them to the dispatcher; the returned request can be cancelled.
 */
public class RequestManager {
	private static RequestManager instance;

	private final Context context;

	private RequestManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Lazily created under a lock; only the first caller's context is used, and only as its
	 * application context.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	public CheckUrlRequest checkUrl(List<String> urls, ResponseCallback callback) {
		return execute(new CheckUrlRequest(urls, callback));
	}

	public ReportTokenRequest reportToken(String sceneId, String uuid, String passId, String uid, String token,
			String phoneMask, ResponseCallback callback) {
		return execute(new ReportTokenRequest(sceneId, uuid, passId, uid, token, phoneMask, callback));
	}

	public AnalyseQRCodeRequest analyseQRCode(String content, ResponseCallback callback) {
		return execute(new AnalyseQRCodeRequest(content, callback));
	}

	/**
	 * Returns the request it was given, typed as its own class, so the caller keeps a handle for
	 * cancel.
	 */
	private <T extends BaseRequest> T execute(T request) {
		RequestDispatcher.getInstance(context).execute(request);
		return request;
	}
}
