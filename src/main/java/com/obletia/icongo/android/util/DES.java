/*
 * encryptDES and decryptDES mirror each other around the shared getCipher: one encodes UTF-8 text,
 * encrypts it and Base64-encodes the result, and the other reverses those steps in the opposite
 * order.
 */
package com.obletia.icongo.android.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES in CBC mode with PKCS5 padding. The key text must give at least 8 bytes in UTF-8; its first
 * 8 bytes are both the key and the IV. The cipher text travels as Base64 without line breaks.
 */
public class DES {

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, encryptKey);
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
	}

	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, decryptKey);
		// A wrong key or damaged text surfaces as an exception, from Base64.decode or from
		// doFinal's padding check, and goes to the caller.
		byte[] decryptedData = cipher.doFinal(Base64.decode(decryptString, Base64.NO_WRAP));
		return new String(decryptedData, "UTF-8");
	}

	private static Cipher getCipher(int mode, String keyText) throws Exception {
		byte[] keyBytes = keyText.getBytes("UTF-8");
		// DESKeySpec throws for fewer than 8 bytes; bytes after the eighth have no effect on the
		// key.
		DESKeySpec keySpec = new DESKeySpec(keyBytes);
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		IvParameterSpec iv = new IvParameterSpec(keyBytes, 0, 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher;
	}
}
