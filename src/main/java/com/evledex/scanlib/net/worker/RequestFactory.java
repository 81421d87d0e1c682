/*
 * Builds the work for one scan server request. The request's parameters, plus appId and version,
 * are posted as JSON. The body of an HTTP 200 is parsed into the request's body type and stored in
 * mType before onSuccess receives the request itself. Every other outcome goes to onFailure, and a
 * cancelled request gets no callback at all.
 */
package com.evledex.scanlib.net.worker;

import android.content.Context;

import com.evledex.scanlib.net.request.api.BaseRequest;
import com.evledex.scanlib.result.ScanConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a request into the work the dispatcher runs: a JSON POST with the app id and SDK version added, the answer
 * parsed into the request's body type, then the callback unless the request was cancelled.
 */
public class RequestFactory {
	private static final int TIMEOUT_MS = 15000;

	private final Context context;
	private final Gson gson = new Gson();

	public RequestFactory(Context context) {
		this.context = context.getApplicationContext();
	}

	public Runnable createRunnable(final BaseRequest request) {
		// A null or already cancelled request yields no work at all.
		if (request == null || request.isCancelled()) {
			return null;
		}
		return new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		};
	}

	private void perform(BaseRequest request) {
		ScanConfig config = ScanConfig.getInstance(context);
		// A copy, so adding appId and version leaves the request's own map unchanged.
		Map<String, Object> params = new LinkedHashMap<String, Object>(request.getParams());
		params.put("appId", config.getAppId());
		params.put("version", config.getVersion());
		// Stays 0 when no response code was read, the value ResponseCallback defines for a server
		// that was not reached.
		int status = 0;
		String detail = null;
		Object body = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(gson.toJson(params).getBytes("UTF-8"));
			out.close();
			status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				body = gson.fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), request.getBodyType());
			} else {
				detail = connection.getResponseMessage();
			}
		} catch (IOException | JsonParseException e) {
			detail = String.valueOf(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Checked after the network work, so a request that is cancelled while in flight still
		// gets no callback.
		if (request.isCancelled()) {
			return;
		}
		// A 200 whose body parses to null, such as an empty body, is reported as a failure with
		// status 200 and a null detail.
		if (body != null) {
			request.mType = body;
			request.getCallback().onSuccess(request);
		} else {
			request.getCallback().onFailure(status, detail);
		}
	}
}
