/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 uppercase hex
 * characters.
 */
package cn.evledex.volley;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 算法工具
 */
class DigestUtils {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String sha1Hex(String srcStr) {
		String encyptStr = null;
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			byte[] utf8Bytes = srcStr.getBytes("UTF-8");
			crypt.update(utf8Bytes, 0, utf8Bytes.length);
			encyptStr = toHex(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns null when SHA-1 or UTF-8 is unavailable, after printing the stack trace.
		return encyptStr;
	}

	private static String toHex(byte[] bytes) {

		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Writes the high nibble first, so byte 0x3C becomes "3C". Masking with 0xF0 before
			// the unsigned shift keeps negative bytes from reaching past index 15.
			chars[2 * i] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
			chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}
}
