package com.evledex.scanlib.result;

import android.content.Context;
import android.net.Uri;

/**
 * The library's data settings: the scan server's endpoints, the hosts that need no safety check, the SDK version and
 * the app id that the server and the login page are told.
 */
public class ScanConfig {
	public static final String SERVER = "https://scan.mailhost.example";
	/** URL safety check: {"urls":[...]} -> results[].level */
	public static final String API_CHECK_URL = SERVER + "/scan/url/check";
	/** Token report for a web login scene: sceneId, uuid, passId, uid, token, phoneMask */
	public static final String API_REPORT_TOKEN = SERVER + "/scan/login/token";
	/** Analysis of scanned text: {"content":...} -> data.content */
	public static final String API_ANALYSE_QRCODE = SERVER + "/scan/code/analyse";

	private static final String VERSION = "1.0.0";
	/** Hosts in these domains are the product's own and skip the safety check. */
	private static final String[] TRUSTED_DOMAINS = { "mailhost.example" };

	private static ScanConfig instance;

	private final Context context;

	private ScanConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ScanConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ScanConfig(context);
		}
		return instance;
	}

	public String getVersion() {
		return VERSION;
	}

	public String getAppId() {
		return context.getPackageName();
	}

	public boolean isTrustedUrl(String url) {
		String host = Uri.parse(url).getHost();
		if (host != null) {
			for (String domain : TRUSTED_DOMAINS) {
				if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain)) {
					return true;
				}
			}
		}
		return false;
	}
}
