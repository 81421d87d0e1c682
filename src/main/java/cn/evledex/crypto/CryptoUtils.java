package cn.evledex.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA, base64 and digests for the data the app keeps at rest (saved account, session) and sends
 * (password digest). Keys travel as their encoded bytes: X.509 for public, PKCS#8 for private.
 */
public final class CryptoUtils {
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    private CryptoUtils() {
    }

    /** A new RSA key pair of that many bits: {"public": X.509 bytes, "private": PKCS#8 bytes}. */
    public static Map<String, byte[]> generateKeyPair(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            KeyPair pair = generator.generateKeyPair();
            Map<String, byte[]> keys = new HashMap<>();
            keys.put("public", pair.getPublic().getEncoded());
            keys.put("private", pair.getPrivate().getEncoded());
            return keys;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] base64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /** The bytes in base64, as text. */
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** A key (or other data) kept in base64: its bytes. */
    public static byte[] parseKey(byte[] base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /** RSA-encrypts with a public key (isPublicKey) or a private one; data fits one block. */
    public static byte[] encrypt(byte[] data, byte[] key, boolean isPublicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, key(key, isPublicKey));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key, boolean isPublicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, key(key, isPublicKey));
        return cipher.doFinal(data);
    }

    /** One block of a longer text (at most 117 bytes for a 1024-bit key), with the public key. */
    public static byte[] encryptChunk(byte[] chunk, byte[] publicKey) throws Exception {
        return encrypt(chunk, publicKey, true);
    }

    /** One encrypted block (128 bytes for a 1024-bit key), with the private key. */
    public static byte[] decryptChunk(byte[] chunk, byte[] privateKey) throws Exception {
        return decrypt(chunk, privateKey, false);
    }

    private static Key key(byte[] encoded, boolean isPublicKey) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return isPublicKey ? factory.generatePublic(new X509EncodedKeySpec(encoded))
                : factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /** The md5 of the text's UTF-8 bytes, in lower-case hex; null counts as "". */
    public static String md5(String text) {
        return digest("MD5", text);
    }

    /** The digest that the login server checks for a password: SHA-1 in lower-case hex. */
    public static String encryptPassword(String text) {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm)
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
