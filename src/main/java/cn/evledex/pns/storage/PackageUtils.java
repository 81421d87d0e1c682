/*
 * Queries PackageManager about this app or a named package: icon resource, permission grants,
 * component enabled state, last update time, system flag, signature-bearing package info and
 * version code. Lookups that fail return a default (-1, false, 0 or null) instead of throwing,
 * except in getComponentState, which has no try block.
 */
package cn.evledex.pns.storage;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.evledex.pns.helper.PNSLoger;

public class PackageUtils {
	public static final String[] requiredPermissions = { Manifest.permission.INTERNET,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WRITE_SETTINGS, 
			Manifest.permission.VIBRATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.DISABLE_KEYGUARD,Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE};

	public static int getAppIcon(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		int iconResId = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Resolves the icon of the calling app's own package; -1 means the lookup failed.
			iconResId = pm.getApplicationInfo(context.getPackageName(), 0).icon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconResId;
	}

	public static boolean hasPermission(Context context, String permission) {
		boolean granted = false;
		// Android 6.0新增了运行时权限检测
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				int granted2 = ContextCompat.checkSelfPermission(context, permission);
				return granted2 == PackageManager.PERMISSION_GRANTED;
			} catch (Exception e) {
				// 出现异常时改用之前的权限检测方法
			}
		}
		try {
			int granted2 = context.getPackageManager().checkPermission(permission, context.getPackageName());
			if (granted2 == PackageManager.PERMISSION_GRANTED)
				granted = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return granted;
	}
	
	public static int getComponentState(Context context,String className) {
		String packageName = context.getPackageName();
		ComponentName componentName = new ComponentName(packageName, className);
		// Returns one of the COMPONENT_ENABLED_STATE_* values, where DEFAULT means the manifest
		// setting applies; className must name a component in this app's package.
		int enableState = context.getPackageManager().getComponentEnabledSetting(componentName);
		return enableState;
	}

	public static long getLastUpdateTime(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        long lastUpdatetime = 0;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);

            // Milliseconds since the epoch of the last install or update; 0 if the lookup fails.
            lastUpdatetime = info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdatetime;
    }
	
	public static boolean isSystemApp(Context context,String packageName){
        boolean isSystemApp = false;
        try {
            PackageManager manager = context.getPackageManager();
            if (manager == null){
                return isSystemApp;
            }
            ApplicationInfo info = manager.getApplicationInfo(packageName,0);
            if (info == null){
                return isSystemApp;
            }
            // Only the FLAG_SYSTEM bit is tested; failures are logged and report false.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystemApp = true;
            } else {
                isSystemApp = false;
            }
        } catch (Exception e){
            PNSLoger.e(PackageUtils.class.getSimpleName(),"error:" + e.getMessage());
        }
        return isSystemApp;
    }

    @SuppressWarnings("deprecation")
	public static PackageInfo getPackageInfo(Context context,String pkg) {
		PackageInfo packageInfo = null;
		try {
			PackageManager manager = context.getPackageManager();
			if (manager != null){
				// GET_SIGNATURES fills in the signatures of the returned info; null means the
				// package was not found or the manager was unavailable.
				packageInfo =  manager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			}
		} catch (Exception e) {
			Log.e(PackageUtils.class.getSimpleName(),"error:" + e.getMessage());
		}
		return packageInfo;
	}

	public static int getVersionCode(Context context,String pkg) {
		PackageInfo info = getPackageInfo(context,pkg);
		if(info == null){
			// A missing package reads as version 0.
			return 0;
		}
		return info.versionCode;
	}
}
