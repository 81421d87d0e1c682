package com.evledex.scanlib.net.request.api;

import com.evledex.scanlib.net.callback.BaseResponse;
import com.evledex.scanlib.net.callback.ResponseCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON request to the scan server. Once answered it is handed to its callback as the response, with the body parsed
 * into {@link #mType}.
 */
public abstract class BaseRequest extends BaseResponse {
	/** The parsed response body, of the request's body type. */
	public Object mType;

	private final String url;
	private final Class<?> bodyType;
	private final ResponseCallback callback;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private volatile boolean cancelled;

	protected BaseRequest(String url, Class<?> bodyType, ResponseCallback callback) {
		this.url = url;
		this.bodyType = bodyType;
		this.callback = callback;
	}

	protected void put(String name, Object value) {
		params.put(name, value);
	}

	public String getUrl() {
		return url;
	}

	public Class<?> getBodyType() {
		return bodyType;
	}

	public ResponseCallback getCallback() {
		return callback;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	/** The callback is not called after this. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
