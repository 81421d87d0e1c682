/*
 * Entry point of the scan library, kept as one process-wide instance that holds the application
 * context and lazily fetched shared helpers for UI settings, configuration data and scan
 * listeners. Callers first call getInstance with any context, then call init so the request
 * dispatcher gets the application context. setTheme, getVersion and setDebugMode pass straight
 * through to those helpers or to the global debug flag. openScan stores the result callback and an
 * optional process listener in the listener helper, and only then starts CaptureActivity, so both
 * are in place before the scan screen is launched.
 */
package com.evledex.scanlib.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evledex.scanlib.util.DebugConfig;
import com.evledex.scanlib.enums.ScanMode;
import com.evledex.scanlib.interfaces.GetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;
import com.evledex.scanlib.net.request.RequestDispatcher;
import com.evledex.scanlib.progurad.NoProgurad;
import com.evledex.scanlib.result.ScanConfig;
import com.evledex.scanlib.result.ScanListenerHelper;
import com.evledex.scanlib.result.ScanUIHelper;
import com.evledex.scanlib.zxing.activity.CaptureActivity;

public class ScanManager implements NoProgurad {


	/**
	 * Always the application context taken in the constructor, never the caller's, so this
	 * long-lived singleton does not keep an Activity alive.
	 */
	private Context mApplicationContext;

	/**
	 * 日志TAG
	 */
	private final String TAG = "ScanManager";

	/**
	 * UI配置帮助类
	 */
    private ScanUIHelper mScanUIHelper = null;
	
	/**
	 * Data配置帮助类
	 */
    private ScanConfig mScanDataHelper = null;

	private ScanListenerHelper mScanListenerHelper = null;

	/**
	 * Lazily fetches the shared listener helper if the field is still null, and caches it for
	 * later calls.
	 */
	private ScanListenerHelper getScanListenerHelper() {
		if (mScanListenerHelper == null) {
			mScanListenerHelper = ScanListenerHelper.getInstance();
		}

		return mScanListenerHelper;
	}

	/**
	 * 打开扫描二维码界面
	 * 
	 * @param context
	 * @param scanMode
	 * @param VIN
	 * @param callback
	 * @param scanProcessListener
	 */
	@SuppressWarnings("unused")
	private void openCaptureActivity(Context context, ScanMode scanMode,String VIN, GetScanParamCallback callback,
								     ScanProcessListener scanProcessListener) {

		// The @NonNull annotation is only a lint hint, so a null callback is also rejected here at
		// runtime before any state is changed.
		if (callback == null) {
			throw new IllegalArgumentException("GetScanParamCallback is not null");
		}

		getScanListenerHelper().setGetScanParamCallback(callback);

		// A null listener skips the setter, so any process listener stored by an earlier call
		// stays in the helper.
		if (scanProcessListener != null) {
			getScanListenerHelper().setScanProcessListener(scanProcessListener);
		}


		// The activity is started from the caller's context with no new-task flag added, so
		// callers should pass an Activity context.
		Intent intent = new Intent(context, CaptureActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 初始化(设置全局变量)
	 * 
	 * @param context
	 */
	private ScanManager(Context context) {
        // Reduced to the application context. Later calls to getInstance ignore their context
        // argument, so this is the only context the manager keeps.
        mApplicationContext = context.getApplicationContext();
		mScanUIHelper = ScanUIHelper.getInstance();
        mScanDataHelper = ScanConfig.getInstance(mApplicationContext);
        mScanListenerHelper = ScanListenerHelper.getInstance();
	}

	/**
	 * 获取UI配置类,为空时重新获取
	 * 
	 * @return
	 */
    private ScanUIHelper getScanUIHelper() {
		if (mScanUIHelper == null) {
			mScanUIHelper = ScanUIHelper.getInstance();
		}

		return mScanUIHelper;
	}

	/**
	 * 获取Data配置类,为空时重新获取
	 * 
	 * @return
	 */
    private ScanConfig getScanDataHelper() {
		if (mScanDataHelper == null) {
            mScanDataHelper = ScanConfig.getInstance(mApplicationContext);
		}

		return mScanDataHelper;
	}


	/**
	 * Single shared instance, created once by getInstance.
	 */
	private static ScanManager mScanManager = null;

	/**
	 * Get the instance.
	 * 
	 * @param context
	 * @return
	 */
	public static ScanManager getInstance(Context context) {
		// Double-checked creation. The first caller's context builds the instance, and every later
		// caller gets that same instance whatever context it passes.
		if (mScanManager == null) {
			synchronized (ScanManager.class) {
				if (mScanManager == null)
					mScanManager = new ScanManager(context);
			}
		}

		return mScanManager;
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @return
	 */
	public String getVersion() {
		// The version string is read from the configuration helper, not held by this class.
		return getScanDataHelper().getVersion();
	}

	public void init() {
         // Returns quietly if no application context was stored.
         if (mApplicationContext == null) {
             return;
     }
         // The request dispatcher keeps the first context it is given: make it the application's.
         RequestDispatcher.getInstance(mApplicationContext);
	}

	/**
	 * 设置调试模式
	 * 
	 * @param debugModel
	 */
	public void setDebugMode(boolean debugModel) {
		// Sets a static flag, so it affects all library code that reads DebugConfig and not just
		// this manager.
		DebugConfig.setDebugMode(debugModel);
	}

	/**
	 * 扫描二维码界面设置主题
	 * 
	 * @param theme
	 */
	public void setTheme(int theme) {
		getScanUIHelper().setTheme(theme);
	}


	/**
	 * 打开扫描二维码
	 * 
	 * @param context
	 * @param getScanParamCallback
	 */
	public void openScan(Context context,@NonNull GetScanParamCallback getScanParamCallback) {
		// Passes no process listener, so whatever listener an earlier openScan stored is left in
		// place.
		openCaptureActivity(context,ScanMode.NONE,null,getScanParamCallback, null);
	}

    public void openScan(Context context,@NonNull GetScanParamCallback getScanParamCallback, ScanProcessListener scanProcessListener) {
        openCaptureActivity(context, ScanMode.NONE,null, getScanParamCallback, scanProcessListener);
    }
}
