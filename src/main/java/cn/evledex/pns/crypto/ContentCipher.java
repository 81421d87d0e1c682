package cn.evledex.pns.crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of pushed content: AES/CBC/PKCS5Padding, the key is the MD5 of the app key (meta-data "pnskey"), and the
 * 16-byte IV comes first in the encrypted bytes. Without a key the bytes pass unchanged; bytes that don't decrypt
 * give an empty array.
 */
public class ContentCipher {
	private final String key;

	public ContentCipher(String key) {
		this.key = key;
	}

	public byte[] encrypt(byte[] plain) {
		if (key == null || key.length() == 0) {
			return plain;
		}
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
			byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
			System.arraycopy(sealed, 0, out, 16, sealed.length);
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] decrypt(byte[] data) {
		if (key == null || key.length() == 0) {
			return data;
		}
		try {
			return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws Exception {
		byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
