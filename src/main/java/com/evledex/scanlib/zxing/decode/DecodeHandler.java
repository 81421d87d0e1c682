/*
 * Decodes QR codes from raw camera preview frames on a background looper thread of its own.
 * start() creates that thread and binds a new handler to it. Callers post DECODE messages with the
 * frame bytes in obj and the width and height in arg1 and arg2, and the outcome of each frame is
 * posted back to the result handler. The one MultiFormatReader is used only from that thread and
 * is reset after each frame. quit() stops the looper.
 */
package com.evledex.scanlib.zxing.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumSet;

/**
 * Looks for a QR code in preview frames, on a thread of its own, and tells the result handler DECODE_SUCCEEDED (with
 * the zxing Result) or DECODE_FAILED.
 */
public final class DecodeHandler extends Handler {
	/**
	 * DECODE is the only what-code handled here; SUCCEEDED and FAILED are the codes posted to the
	 * result handler.
	 */
	public static final int DECODE = 1;
	public static final int DECODE_SUCCEEDED = 2;
	public static final int DECODE_FAILED = 3;

	private final Handler resultHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	private DecodeHandler(Looper looper, Handler resultHandler) {
		super(looper);
		this.resultHandler = resultHandler;
		// Limiting the hints to QR_CODE means any other barcode kind in the frame is not reported.
		reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE)));
	}

	public static DecodeHandler start(Handler resultHandler) {
		HandlerThread thread = new HandlerThread("decode");
		thread.start();
		// getLooper waits until the new thread has prepared its looper, so the handler is bound to
		// a live looper when this returns.
		return new DecodeHandler(thread.getLooper(), resultHandler);
	}

	public void quit() {
		getLooper().quit();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != DECODE) {
			return;
		}
		int width = msg.arg1, height = msg.arg2;
		Result result = null;
		try {
			// The crop spans the whole frame (left and top 0, full width and height, no
			// mirroring), so the luminance comes from the first width*height bytes of the buffer.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource((byte[]) msg.obj, width, height, 0, 0, width, height, false))));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Reset runs in finally, so the reader's state is cleared after every frame, whether
			// the decode succeeded or threw.
			reader.reset();
		}
		if (result != null) {
			resultHandler.obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			resultHandler.sendEmptyMessage(DECODE_FAILED);
		}
	}
}
