/*
 * Records the last known latitude and longitude in static fields when PushManager reports location
 * enabled, preferring the network provider over GPS among enabled providers. With no usable
 * provider or no cached fix, the previous values stay, and any exception, such as a missing
 * location permission, is silently dropped.
 */
package cn.evledex.pns.storage;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import cn.evledex.pns.sdk.PushManager;

import java.util.List;

public class LocationUtils {

	/**
	 * Both stay 0.0 until a fix has been read.
	 */
	public static double latitude, longitude;

	public static void updateLocation(Context context) {
		try {
			if (PushManager.getInstance(context).getIsLocation()) {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				List<String> providers = locationManager.getProviders(true);

				String locationProvider;

				if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
					// 如果是网络定位
					locationProvider = LocationManager.NETWORK_PROVIDER;
				} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
					// 如果是GPS定位
					locationProvider = LocationManager.GPS_PROVIDER;
				} else {
					return;
				}
				Location location = locationManager.getLastKnownLocation(locationProvider);
				if (location != null) {
					// 不为空,记录地理位置经纬度
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					Log.i("DeviceUtils", "latitude: " + latitude);
				}

			}

		} catch (Exception e) {

		}

	}
}
