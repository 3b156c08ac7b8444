package com.obletia.icongo.android.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption for the callers that name this helper. The cipher is AES in GCM mode; the key is the
 * SHA-256 hash of the key text's UTF-8 bytes, and each message gets a fresh random 12-byte IV,
 * sent in front of the cipher text. The whole travels as Base64 without line breaks.
 */
public class DES {

	private static final int IV_LENGTH = 12;

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, encryptKey, iv);
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		byte[] message = Arrays.copyOf(iv, IV_LENGTH + encryptedData.length);
		System.arraycopy(encryptedData, 0, message, IV_LENGTH, encryptedData.length);
		return Base64.encodeToString(message, Base64.NO_WRAP);
	}

	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		byte[] message = Base64.decode(decryptString, Base64.NO_WRAP);
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, decryptKey, Arrays.copyOf(message, IV_LENGTH));
		byte[] decryptedData = cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH);
		return new String(decryptedData, "UTF-8");
	}

	private static Cipher getCipher(int mode, String keyText, byte[] iv) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
