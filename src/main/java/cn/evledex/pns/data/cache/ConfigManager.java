package cn.evledex.pns.data.cache;

import android.content.Context;

import cn.evledex.pns.data.ServerAddress;
import cn.evledex.pns.helper.PrefsUtil;
import cn.evledex.pns.storage.DeviceUtils;
import cn.evledex.pns.storage.MetaDataReader;

/**
 * The push servers and the app's identity, from the manifest's meta-data: the socket server is "pnssocket"
 * ("host,port"), the HTTP API is https on the same host under /pns/, the app id is "pnsid" and requests are signed
 * with "pnskey".
 */
public class ConfigManager {
	private static ConfigManager instance;
	private final Context context;

	private ConfigManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	public ServerAddress getServerConfig() {
		return MetaDataReader.getSocketAddress(context);
	}

	public String getServerUrl() {
		return "https://" + getServerConfig().getHost() + "/pns/";
	}

	public String getAppId() {
		return MetaDataReader.getPnsId(context);
	}

	public int getVersion() {
		return PrefsUtil.getApiLevel();
	}

	/** sha1 of app id, timestamp and app key. */
	public String buildSign(String t) {
		return DeviceUtils.hashCombined(getAppId(), t, MetaDataReader.getPnsKey(context));
	}
}
