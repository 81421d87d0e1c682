package com.evledex.scanlib.net.callback;

/**
 * Answer of a scan server request, on the dispatcher's thread. errorCode is the HTTP status, or 0 when the server was
 * not reached.
 */
public interface ResponseCallback {
	void onSuccess(BaseResponse response);

	void onFailure(int errorCode, String errorDetail);
}
