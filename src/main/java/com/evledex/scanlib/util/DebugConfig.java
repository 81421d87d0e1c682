package com.evledex.scanlib.util;

import android.util.Log;

/**
 * The library's log: debug and info lines only in debug mode, errors always.
 */
public final class DebugConfig {
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debugMode) {
		DebugConfig.debugMode = debugMode;
	}

	public static void debug(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (debugMode) {
			Log.i(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
