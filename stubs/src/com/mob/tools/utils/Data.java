package com.mob.tools.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the SDK's data helper: AES-128 with the key's first 16 UTF-8 bytes (zero-padded), and MD5. */
public class Data {

	public static byte[] AES128Encode(String key, String text) throws Exception {
		return aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
	}

	public static String AES128Decode(String key, byte[] data) throws Exception {
		return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
	}

	/** The MD5 hex digest, or null when it cannot be made. */
	public static String MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Throwable t) {
			return null;
		}
	}

	private static Cipher aes(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return cipher;
	}
}
