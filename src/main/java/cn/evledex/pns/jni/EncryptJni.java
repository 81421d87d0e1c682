/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, using a key and IV
 * that the pns native library supplies when the class loads. The public encrypt and decrypt wrap
 * encryptDes and decryptDes, and return an empty string for empty input or when any exception
 * escapes. Ciphertext travels as a hex string, so decrypt expects exactly what encrypt produced.
 */
package cn.evledex.pns.jni;

import android.text.TextUtils;

import cn.evledex.pns.progurad.NoProgurad;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Hex;

public class EncryptJni implements NoProgurad {
	static byte[] iv;
	static byte[] key;
	// 同步锁（当前未使用）
	private static final Object LOCK = new Object();

	static {
		try {
			System.loadLibrary("pns");
			// init runs only after loadLibrary succeeds; if the load fails, key and iv stay null
			// and later DESedeKeySpec or IvParameterSpec construction throws, which encrypt and
			// decrypt turn into an empty string.
			init();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	private native static byte[] getKey();

	private native static byte[] getIv();

	private native static String doEncrypt(byte[] src);

	private native static String doDesrypt(String name);

	public static String encrypt(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		} else {
			try {
				return encryptDes(name);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}

		}
	}

	private static void init() {
		iv = getIv();
		key = getKey();
	}

	public static String decrypt(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		} else {
			try {
				return decryptDes(name);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}

		}
	}

	public static String encryptDes(String name) {
		try {
			// random number
			SecureRandom sr = new SecureRandom();

			// DESedeKeySpec uses the first 24 bytes of key and throws InvalidKeyException when
			// fewer are present.
			DESedeKeySpec desKey = new DESedeKeySpec(key);
			// 得到秘钥
			SecretKey securekey = SecretKeyFactory.getInstance("DESede")
					.generateSecret(desKey);
			// init vector
			IvParameterSpec param = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			// For DESede in CBC mode the IV must be 8 bytes, the block size, or init rejects the
			// parameters.
			cipher.init(Cipher.ENCRYPT_MODE, securekey, param, sr);
			// use cipher to encrypt
			byte[] str = cipher.doFinal(name.getBytes());

			// convert to hex string
			char[] hexArray = Hex.encodeHex(str);
			// Each ciphertext byte becomes two lowercase hex characters, so a 5-byte input, padded
			// to 8 bytes, yields a 16-character string.
			return new String(hexArray);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static String decryptDes(String name) {
		try {
			// decodeHex throws on an odd length or a non-hex character; that exception is rethrown
			// and makes decrypt return an empty string.
			byte[] hexString = Hex.decodeHex(name.toCharArray());
			// random number
			SecureRandom sr = new SecureRandom();

			DESedeKeySpec desKey = new DESedeKeySpec(key);
			// 得到秘钥
			SecretKey securekey = SecretKeyFactory.getInstance("DESede")
					.generateSecret(desKey);
			// init vector
			IvParameterSpec param = new IvParameterSpec(iv);

			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, securekey, param, sr);

			byte[] cData = cipher.doFinal(hexString);

			String value = new String(cData);

			return value;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// 原样抛出异常，无需声明受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable is thrown unchanged and
		// unwrapped; the RuntimeException return type only lets callers write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}

}
