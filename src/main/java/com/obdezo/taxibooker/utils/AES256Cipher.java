/*
 * One static call with no shared state: each encrypt builds a new Cipher. PKCS#5 always pads, so
 * 20 data bytes give 32 bytes out, and 16 also give 32.
 */
package com.obdezo.taxibooker.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher
{
	/**
	 * AES in CBC mode with PKCS#5 padding; a 32-byte key gives AES-256, and iv must be 16 bytes.
	 */
	public static byte[] encrypt(byte[] iv, byte[] key, byte[] data) throws GeneralSecurityException
	{
		Cipher _LCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		_LCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return _LCipher.doFinal(data);
	}
}
