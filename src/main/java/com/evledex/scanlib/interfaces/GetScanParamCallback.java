package com.evledex.scanlib.interfaces;

import com.evledex.scanlib.data.bean.ScanLoginParam;

/**
 * Supplied by the app: its login state and the parameters that a web login scene reports.
 */
public interface GetScanParamCallback {
	boolean getAppLoginState();

	ScanLoginParam getScanLoginParam();

	/** A login scene was scanned while the app is not logged in. */
	void onJumpLoginActivity();
}
