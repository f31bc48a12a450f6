package com.calbezo.mamibaoxiang.ACSP;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals the DRM text of an unlocked section. The key is the SHA-256 of the seed (the engine's
 * unique id), the cipher AES/GCM with a random IV put before the sealed bytes, and the result is
 * hex text. decrypt with another seed fails the GCM tag check and throws.
 */
public class ACSPSecurity {

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public static String encrypt(String szSeed, String szText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(szSeed), new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = cipher.doFinal(szText.getBytes("UTF-8"));
		byte[] data = new byte[IV_LENGTH + sealed.length];
		System.arraycopy(iv, 0, data, 0, IV_LENGTH);
		System.arraycopy(sealed, 0, data, IV_LENGTH, sealed.length);
		return toHex(data);
	}

	public static String decrypt(String szSeed, String szData) throws Exception {
		byte[] data = fromHex(szData);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, makeKey(szSeed), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec makeKey(String szSeed) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(szSeed.getBytes("UTF-8"));
		return new SecretKeySpec(key, "AES");
	}

	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String szHex) {
		byte[] data = new byte[szHex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(szHex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
