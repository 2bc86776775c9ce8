package com.android.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * At-rest encoding of downloaded subject texts and course keys: AES with a fixed app key, Base64
 * output (never holds a quote, so it can be spliced into SQL literals). The same input always gives
 * the same output.
 */
public class EncryptUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final byte[] KEY = "tbdexam#2014$key".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "tbdexam@iv#0123x".getBytes(StandardCharsets.US_ASCII);

	public static String Encrypt(String value) throws Exception {
		if (value == null || value.length() == 0)
			return "";
		byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String Decrypt(String value) throws Exception {
		if (value == null || value.length() == 0)
			return "";
		byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(
				Base64.decode(value, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	private static Cipher getCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
