/*
 * One holder for the whole process, which openScan fills and the scan screen reads; each setter
 * replaces the earlier callback.
 */
package com.evledex.scanlib.result;

import com.evledex.scanlib.interfaces.GetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;

/**
 * Keeps the app's callbacks of the last openScan for the scan screen.
 */
public class ScanListenerHelper {
	private static final ScanListenerHelper instance = new ScanListenerHelper();

	/**
	 * Volatile, so a callback set on one thread is seen by reads on another.
	 */
	private volatile GetScanParamCallback scanParamCallback;
	private volatile ScanProcessListener scanProcessListener;

	public static ScanListenerHelper getInstance() {
		return instance;
	}

	public GetScanParamCallback getScanParamCallback() {
		return scanParamCallback;
	}

	public void setGetScanParamCallback(GetScanParamCallback callback) {
		scanParamCallback = callback;
	}

	public ScanProcessListener getScanProcessListener() {
		return scanProcessListener;
	}

	public void setScanProcessListener(ScanProcessListener listener) {
		scanProcessListener = listener;
	}
}
