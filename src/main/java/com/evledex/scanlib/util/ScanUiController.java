/*
 * Shows at most one progress dialog, which cannot be cancelled, and removes it again.
 */
package com.evledex.scanlib.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.evledex.scanlib.R;

/**
 * The loading indicator shown while a scanned code is being dealt with.
 */
public class ScanUiController {
	private Dialog loading;

	public void showLoading(Activity activity) {
		// A second call while the dialog is showing adds nothing, and a finishing activity gets no
		// dialog.
		if (loading == null && !activity.isFinishing()) {
			loading = new Dialog(activity, R.style.ScanCustomDialog);
			loading.setContentView(new ProgressBar(activity));
			loading.setCancelable(false);
			loading.show();
		}
	}

	public void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			// Cleared so that the next showLoading creates a new dialog.
			loading = null;
		}
	}
}
