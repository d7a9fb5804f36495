/*
 * Encrypts a string with AES in CBC mode with no cipher padding. The string is first hex-encoded
 * and NUL-padded to a multiple of 16, and the key's UTF-8 bytes serve as both key and IV.
 */
package com.cylalor.thirtydaylib.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	public static byte[] encryptAes(String key, String clear) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

			byte[] raw = key.getBytes("UTF-8");

			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			clear = padToBlockSize(toHexString(clear.getBytes("UTF-8")));
			byte[] clearBuffer = clear.getBytes("UTF-8");

			IvParameterSpec ivParameterSpec = new IvParameterSpec(
					key.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

			byte[] encrypted = cipher.doFinal(clearBuffer);

			return encrypted;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String padToBlockSize(String clear) {
		// A length already divisible by 16 still gets 16 NULs. For example, 10 hex characters get
		// 6.
		int charsPaddingLength = 16 - (clear.length() % 16);

		for (int i = 0; i < charsPaddingLength; i++) {
			clear += "\0";
		}
		return clear;
	}

	public static String toHexString(byte[] bytes) {
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		char[] hexChars = new char[bytes.length * 2];
		int value;
		for (int j = 0; j < bytes.length; j++) {
			value = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[value >>> 4];
			hexChars[j * 2 + 1] = hexArray[value & 0x0F];
		}
		return new String(hexChars);
	}
}
