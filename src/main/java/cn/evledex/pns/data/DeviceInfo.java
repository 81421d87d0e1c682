/*
 * Gathers a snapshot of device properties for request bodies. collectDeviceInfo first refreshes
 * the shared location held in LocationUtils. It then fills a new instance from PhoneInfo,
 * android.os.Build and that location. The other methods are plain accessors, which the XML request
 * bodies read through the getters. Each call builds a fresh object, so the values reflect the
 * device at that moment.
 */
package cn.evledex.pns.data;

import android.content.Context;
import android.os.Build;

import cn.evledex.pns.storage.LocationUtils;
import cn.evledex.pns.storage.PhoneInfo;

public class DeviceInfo {

	private String platform;
	private String clientVersion;
	private String deviceId;
	private String imei;
	private int apiLevel;
	private String osVersion;
	private String producer;
	private String deviceType;
	private String screenWidth;
	private String screenHeight;
	private String deviceLocation;

	public static DeviceInfo collectDeviceInfo(Context context) {
		// 更新地址
		LocationUtils.updateLocation(context);

		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setPlatform("Android");
		deviceInfo.setApiLevel(PhoneInfo.getVersion());
		deviceInfo.setClientVersion("1.2.2");
		deviceInfo.setDeviceId(PhoneInfo.getDeviceIdRaw(context));
		deviceInfo.setImei(PhoneInfo.getImei(context));
		// Concatenating with "" stores the value in its string form, so a width of 1080 is kept as
		// "1080"; both screen sizes are held as strings.
		deviceInfo.setScreenWidth("" + PhoneInfo.getScreenWidth(context));
		deviceInfo.setScreenHeight("" + PhoneInfo.getScreenHeight(context));
		// Manufacturer, OS release and model come from android.os.Build, so these three need no
		// Context.
		deviceInfo.setProducer(Build.MANUFACTURER);
		deviceInfo.setOsVersion(Build.VERSION.RELEASE);
		deviceInfo.setDeviceType(Build.MODEL);
		// Reads the LocationUtils statics that updateLocation refreshed at the top of this method;
		// moving that call below here would report an older position. Latitude and longitude are
		// joined by a single comma.
		deviceInfo.setDeviceLocation(LocationUtils.latitude + ","
				+ LocationUtils.longitude);
		return deviceInfo;
	}

	public String getImei() {
		return imei;
	}

	public void setApiLevel(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getScreenWidth() {
		return screenWidth;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getScreenHeight() {
		return screenHeight;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getProducer() {
		return producer;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}

	public String getDeviceLocation() {
		return deviceLocation;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceLocation(String deviceLocation) {
		this.deviceLocation = deviceLocation;
	}

}
