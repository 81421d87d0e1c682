/*
 * The scan screen. Once the activity is resumed and the preview surface exists, the camera opens,
 * a DecodeHandler starts and one preview frame is requested. handleMessage asks for the next frame
 * after a failed decode, and passes a found code to the dealer, which answers through the show
 * methods or startLogin. Dialogs either resume scanning or finish the screen. onPause releases the
 * camera and the decoder.
 */
package com.evledex.scanlib.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.interfaces.GetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;
import com.evledex.scanlib.module.web.WebActivity;
import com.evledex.scanlib.result.ScanListenerHelper;
import com.evledex.scanlib.result.ScanResultDealer;
import com.evledex.scanlib.result.ScanUIHelper;
import com.evledex.scanlib.util.DebugConfig;
import com.evledex.scanlib.view.ScanCustomDialog;
import com.evledex.scanlib.view.ScanUrlDialog;
import com.evledex.scanlib.zxing.camera.CameraManager;
import com.evledex.scanlib.zxing.decode.DecodeHandler;
import com.google.zxing.Result;

/**
 * The scan screen: the camera preview is decoded frame by frame until a QR code is found, which goes to
 * {@link ScanResultDealer}; the dealer's outcomes come back here as dialogs, the login request or the end.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Handler.Callback {
	private static final String TAG = "CaptureActivity";

	private final CameraManager cameraManager = new CameraManager();
	private Handler handler;
	private DecodeHandler decodeHandler;
	private ScanResultDealer scanResultDealer;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView, so the layout is inflated with the
		// replacement theme.
		int theme = ScanUIHelper.getInstance().getTheme();
		if (theme != 0) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_activity_capture);
		handler = new Handler(this);
		scanResultDealer = new ScanResultDealer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = getPreviewHolder();
		// After a pause the surface can still exist, so scanning starts at once; otherwise it
		// starts in surfaceCreated.
		if (hasSurface) {
			startScan(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		stopScan();
		// The callback stays registered while the surface exists, so surfaceDestroyed can still
		// reset hasSurface.
		if (!hasSurface) {
			getPreviewHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The dealer's pending server requests are cancelled, so their callbacks no longer reach
		// this screen.
		scanResultDealer.cancelPendingRequests();
		super.onDestroy();
	}

	private SurfaceHolder getPreviewHolder() {
		return ((SurfaceView) findViewById(R.id.sc_preview_view)).getHolder();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second surfaceCreated opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			startScan(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startScan(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
		} catch (Exception e) {
			DebugConfig.error(TAG, "camera: " + e);
			cameraManager.closeDriver();
			showScanFailTip(getString(R.string.sc_camera_fail));
			return;
		}
		decodeHandler = DecodeHandler.start(handler);
		restartScan();
	}

	private void stopScan() {
		cameraManager.closeDriver();
		if (decodeHandler != null) {
			decodeHandler.quit();
			decodeHandler = null;
		}
		// Drops decode messages that are already queued, so none reaches the dealer after the
		// pause.
		handler.removeCallbacksAndMessages(null);
	}

	/** Decodes preview frames again, after a code was found. */
	private void restartScan() {
		if (decodeHandler != null) {
			cameraManager.requestPreviewFrame(decodeHandler, DecodeHandler.DECODE);
		}
	}

	private void resumeScan() {
		// With no decoder (after a camera failure or a pause) the camera is reopened if the
		// surface exists; otherwise only the next frame is requested.
		if (decodeHandler == null && hasSurface) {
			startScan(getPreviewHolder());
		} else {
			restartScan();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == DecodeHandler.DECODE_SUCCEEDED) {
			// No new frame is requested here: scanning stays paused until a dialog's rescan or
			// cancel.
			scanResultDealer.performScanResult((Result) msg.obj);
		} else if (msg.what == DecodeHandler.DECODE_FAILED) {
			// An undecodable frame just asks for the next one, so frames are decoded one at a
			// time.
			restartScan();
		}
		return true;
	}

	private final DialogInterface.OnClickListener rescan = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			resumeScan();
		}
	};

	private final DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	private void show(Dialog dialog) {
		// Cancelling a dialog only requests frames again; unlike rescan it never reopens a camera
		// that failed to open.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				restartScan();
			}
		});
		dialog.show();
	}

	public void showScanFailTip(String tip) {
		// The app hears of the error before the dialog shows, if it set a listener.
		ScanProcessListener listener = ScanListenerHelper.getInstance().getScanProcessListener();
		if (listener != null) {
			listener.onScanError(tip);
		}
		show(new ScanCustomDialog.Builder(this).setMessage(tip).setPositiveButton(R.string.sc_rescan, rescan)
				.setNegativeButton(R.string.sc_close, close).create());
	}

	/** Text that the server's analysis gave back and that is no URL. */
	public void showRawResult(String text) {
		show(new ScanCustomDialog.Builder(this).setTitle(R.string.sc_scan_result).setMessage(text)
				.setPositiveButton(R.string.sc_rescan, rescan).setNegativeButton(R.string.sc_close, close).create());
	}

	/** A URL that the server's check did not find safe (level danger or unknown); the user may still open it. */
	public void showDangerUrl(String level, final String url) {
		// Open shows the URL in WebActivity and ends the scan screen; cancel resumes scanning.
		show(new ScanUrlDialog.Builder(this).setPositiveButton(R.string.sc_url_open, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(CaptureActivity.this, WebActivity.class).putExtra("URL", url));
				finish();
			}
		}).setNegativeButton(R.string.sc_cancel, rescan).createUrlDialog(level));
	}

	/** A login scene was scanned while the app is not logged in: the app logs in first. */
	public void startLogin() {
		GetScanParamCallback callback = ScanListenerHelper.getInstance().getScanParamCallback();
		// The screen finishes even without a callback.
		if (callback != null) {
			callback.onJumpLoginActivity();
		}
		finish();
	}
}
