/*
 * Static conversions between integers and byte arrays, between bytes and lowercase hex, and
 * between strings and UTF-8. Each integer helper puts the most significant byte at the lowest
 * index, except writeIntAt, which puts it at the highest.
 */
package cn.evledex.pns.storage;

import java.io.UnsupportedEncodingException;

public class Bytes {

	public static int readIntAt(byte[] src, int offset) {
		// Subtraction binds tighter than the shift, so the shifts are 0, 8, 16 and 24, and
		// src[offset] is the high byte: 00 00 01 02 reads as 258.
		int v = ((src[offset + 3] & 0xFF) << 32 - 32) | ((src[offset + 2] & 0xFF) << 32 - 24) | ((src[offset + 1] & 0xFF) << 32 - 16) | ((src[offset] & 0xFF) << 32 - 8);
		return v;
	}

	public static short readShort(byte src[]) {
		int i = (src[1] & 0xff) << (8 * (2 - 2));
		// src[0] is unmasked and sign-extends, but the short cast keeps only the low 16 bits: FF
		// FE gives -256 + 254 = -2.
		int j = src[0] << (8 * (2 - 1));
		return (short) (i + j);
	}

	public static void writeShortAt(int va, byte[] dst, int intOffset) {
		dst[intOffset + 0] = (byte) ((va >> (8 * 1)) & 0xFF);
		dst[intOffset + 1] = (byte) (va & 0xFF);
	}

	public static byte[] intToBytes(int i) {
		byte[] result = new byte[4];
		result[3] = (byte) (i >> 0);
		result[2] = (byte) (i >> 8);
		result[1] = (byte) (i >> 16);
		result[0] = (byte) (i >> 24);
		return result;
	}

	public static byte[] hexToBytes(String source) {
		if (source == null) {
			return null;
		}
		// An odd trailing character is ignored, and a pair that fails to parse stays 0 because the
		// exception is swallowed: "0a1" gives {0x0a}.
		byte[] ret = new byte[source.length() / 2];
		for (int k = 0; k < ret.length; k++) {
			try {
				ret[k] = (byte) (Integer.parseInt(source.substring(k * 2, k * 2 + 2), 16) & 255);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static byte[] shortToBytes(short s) {
		byte[] result = new byte[2];
		result[1] = (byte) s;
		result[0] = (byte) (s >>> 8);
		return result;
	}

	public static int readInt(byte src[]) {
		int i = (src[3] & 0xff) << (8 * (4 - 4));
		int j = (src[2] & 0xff) << (8 * (4 - 3));
		int k = (src[1] & 0xff) << (8 * (4 - 2));
		int l = src[0] << (8 * (4 - 1));
		return l + k + j + i;
	}

	public static int readShortAt(byte[] src, int offset) {
		// The unmasked high byte makes the int result signed, so FF FE yields -2, not 65534.
		return ((src[offset + 1] & 0xFF) | (src[offset] << 8));
	}

	public static void writeIntAt(int va, byte[] dst, int intOffset) {
		// 0x01020304 is written as 04 03 02 01 at intOffset..intOffset+3.
		dst[intOffset + 3] = (byte) ((va >> (8 * 3)) & 0xFF);
		dst[intOffset + 2] = (byte) ((va >> (8 * 2)) & 0xFF);
		dst[intOffset + 1] = (byte) ((va >> (8 * 1)) & 0xFF);
		dst[intOffset + 0] = (byte) (va & 0xFF);
	}

	public static byte[] utf8Bytes(String str) {
		byte buff[] = null;
		if (str != null) {
			try {
				buff = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
		}
		return buff;
	}

	public static String bytesToHex(byte[] bytes) {
		String hexString = null;
		if (bytes != null) {
			StringBuilder sb = new StringBuilder(bytes.length * 3);
			for (int i = 0; i < bytes.length; i++) {
				String ss = Integer.toHexString(bytes[i] & 0xFF);
				if (ss.length() == 1)
					sb.append("0");
				sb.append(ss);
			}
			hexString = sb.toString();
		}

		return hexString;
	}

	public static String bytesToUtf8String(byte buff[]) {
		String str = null;
		// Null or zero-length input yields null, not "".
		if (buff != null && buff.length != 0) {
			try {
				str = new String(buff, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return str;
	}

}
