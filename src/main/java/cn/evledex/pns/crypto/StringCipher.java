package cn.evledex.pns.crypto;

import android.util.Base64;

import cn.evledex.pns.helper.PushConfig;
import cn.evledex.pns.storage.MetaDataReader;

/**
 * Encrypts values that the SDK keeps in preferences (the uid list, the bound apps) with the app's ContentCipher,
 * as Base64 text. A value that doesn't decrypt reads as "".
 */
public class StringCipher {

	public static String encrypt(String value) {
		try {
			return Base64.encodeToString(cipher().encrypt(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decrypt(String value) {
		try {
			return new String(cipher().decrypt(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static ContentCipher cipher() {
		return new ContentCipher(PushConfig.getAppContext() == null ? null
				: MetaDataReader.getPnsKey(PushConfig.getAppContext()));
	}
}
