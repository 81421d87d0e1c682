/*
 * Formats dates with a per-thread SimpleDateFormat cached per pattern, and offers a random scaling
 * factor, an active-network check, UTF-8 encoding and decoding, and a test for text shaped like a
 * URL.
 */
package cn.evledex.pns.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

	private static final Object lock = new Object();

	/**
	 * Maps each pattern string to the ThreadLocalDateFormat for that pattern; entries are added
	 * and never removed.
	 */
	private static final Map formatCache = new HashMap();

	private static SimpleDateFormat getDateFormat(String pattern) {
		// The first lookup is unlocked; the second, inside lock, ensures only one ThreadLocal is
		// stored per pattern when threads race. The get then builds a separate SimpleDateFormat
		// for each thread on its first use.
		ThreadLocal format = (ThreadLocal) formatCache.get(pattern);
		if (format == null)
			synchronized (lock) {
				format = (ThreadLocal) formatCache.get(pattern);
				if (format == null) {
					format = new ThreadLocalDateFormat(pattern);
					formatCache.put(pattern, format);
				}
			}
		return (SimpleDateFormat) format.get();
	}

	public static float getRandomFactor() {
		// Math.random() is in [0, 1), so the result lies in (0.8, 1.0]; a draw of 0.5 gives 0.9.
		return (float) (1.0D - Math.random() / 5D);
	}

	public static String formatDate(Date date, String datepattern) {
		return getDateFormat(datepattern).format(date);
	}

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // Also true while a connection is still being set up; false when the service or an
                // active network is absent.
                return info.isConnectedOrConnecting();
            }
        }
        return false;
    }
    

	public static byte[] encodeUtf8(String str) {
		byte buff[] = null;
		try {
			// Unlike Bytes.utf8Bytes, a null str throws NullPointerException here.
			buff = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return buff;
	}

	public static String decodeUtf8(byte buff[]) {
		String str = null;
		try {
			str = new String(buff, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}
	
	public static boolean isUrl(String url){
		boolean isUrl = false;
		if (TextUtils.isEmpty(url)){
			return isUrl;
		}
		String regEx = "[a-zA-Z]+://[^\\s]*";
		isUrl = url.matches(regEx);
		return isUrl;
	}
}
