/*
 * Builds the XML body of a device bind request. buildXml writes a deviceBind root holding the
 * token, uid, appId, a fixed client version and the platform. writeDeviceInfo then appends values
 * from a fresh DeviceInfo snapshot. Everything goes through one serializer into a StringWriter,
 * which holds the full body only after endDocument.
 */
package cn.evledex.pns.http.body;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import cn.evledex.pns.data.DeviceInfo;
import cn.evledex.pns.device.request.XmlRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 设备绑定请求
 */
public class BindRequestBody implements XmlRequest {

	public static String requestName = "BindContentRequest";

	private String rootTag = "deviceBind";

	private Context context;
	
	private String uid;
	private String appId;
	private String deviceToken;

	public BindRequestBody(String deviceToken, String uid, String appId,
			Context context) {
		super();
		this.deviceToken = deviceToken;
		this.uid = uid;
		this.appId = appId;
		this.context = context;
	}

	/**
	 * Each call to collectDeviceInfo also refreshes the location, and this method runs once per
	 * buildXml call. screenSize joins width and height, so 1080 and 1920 become "1080,1920".
	 */
	private void writeDeviceInfo(XmlSerializer serializer) throws IOException {
		DeviceInfo deviceInfo = DeviceInfo.collectDeviceInfo(context);

		serializer.startTag(null, "osVersion");
		serializer.text(deviceInfo.getOsVersion());
		serializer.endTag(null, "osVersion");

		serializer.startTag(null, "deviceProducer");
		serializer.text(deviceInfo.getProducer());
		serializer.endTag(null, "deviceProducer");

		serializer.startTag(null, "deviceType");
		serializer.text(deviceInfo.getDeviceType());
		serializer.endTag(null, "deviceType");

		serializer.startTag(null, "screenSize");
		serializer.text(deviceInfo.getScreenWidth() + ","
				+ deviceInfo.getScreenHeight());
		serializer.endTag(null, "screenSize");

		if (!TextUtils.isEmpty(deviceInfo.getDeviceLocation())) {
			serializer.startTag(null, "deviceLocation");
			serializer.text(deviceInfo.getDeviceLocation());
			serializer.endTag(null, "deviceLocation");

		}
		// The IMEI element is written only when the value is non-null and non-empty, so a body may
		// lack deviceIMEI.
		if (!TextUtils.isEmpty(deviceInfo.getImei())) {
			serializer.startTag(null, "deviceIMEI");
			serializer.text(deviceInfo.getImei());
			serializer.endTag(null, "deviceIMEI");
		}
	}

	@Override
	public String buildXml() throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// Writes an XML header that declares UTF-8 and marks the document standalone.
		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, rootTag);

		serializer.startTag(null, "deviceToken");
		serializer.text(this.deviceToken);
		serializer.endTag(null, "deviceToken");

		serializer.startTag(null, "uid");
		serializer.text(this.uid);
		serializer.endTag(null, "uid");

		serializer.startTag(null, "appId");
		serializer.text(this.appId);
		serializer.endTag(null, "appId");

		serializer.startTag(null, "clientVersion");
		// Fixed strings equal to what DeviceInfo stores for clientVersion and platform, written
		// here directly rather than read from the snapshot.
		serializer.text("1.2.2");
		serializer.endTag(null, "clientVersion");

		serializer.startTag(null, "platform");
		serializer.text("Android");
		serializer.endTag(null, "platform");

		writeDeviceInfo(serializer);

		serializer.endTag(null, rootTag);
		// endDocument closes any open tags and flushes the serializer; reading the writer before
		// this step could yield a truncated body.
		serializer.endDocument();
		return writer.toString();
	}

}
