package com.evledex.scanlib.interfaces.listener;

/**
 * Lets the app take over a scanned text, and tells it of scan errors.
 */
public interface ScanProcessListener {
	/** @return true when the app has handled the text itself */
	boolean onInterceptScanResult(String result);

	void onScanError(String errorMsg);
}
