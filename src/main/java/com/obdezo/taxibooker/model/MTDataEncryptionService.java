/*
 * Encrypts a string with AES through AES256Cipher and returns the result as Base64 text. Both the
 * IV and the key are chosen by the current calendar month, so two calls in different months use
 * different key material for the same input. The output holds only the encoded ciphertext and no
 * month marker, so whoever decrypts it must know which month's IV and key were used. The two
 * tables are read-only after construction and are shared by every call on the instance.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.utils.AES256Cipher;
import com.obdezo.taxibooker.utils.Base64;

import java.util.Calendar;

public class MTDataEncryptionService {

	/**
	 * Twelve 16-byte IVs, one for each month, indexed by the zero-based Calendar.MONTH value used
	 * in encrypt.
	 */
	byte[][] initVectors = new byte[][]{
	   new byte[] { 46, -100, -93, -40, 85, -11, -127, 28, -108, 82, 19, 11, -117, 71, 61, 101}, /* initVector - January */
	   new byte[] { 96, 116, -81, 79, -69, 93, -43, -85, -10, 89, 59, 94, -16, -79, -41, -81}, /* initVector - Febuary */
	   new byte[] { -102, -77, 46, 63, -113, 17, 2, -42, 57, -127, 94, -55, -19, -65, 64, -94}, /* initVector - March */
	   new byte[] { -107, 102, -10, -57, -28, -14, 92, -113, -53, 49, 110, 43, -34, 110, -99, -65}, /* initVector - April */
	   new byte[] { -40, 30, -89, -116, -60, -34, -61, -63, 107, -120, -29, -46, 92, -1, 103, -14}, /* initVector - May */
	   new byte[] { 19, -58, -39, 107, -64, -27, 110, -125, -66, -50, 99, -8, -40, 98, -96, -11}, /* initVector - June */
	   new byte[] { -98, -109, 122, -126, -90, 18, -18, 1, -108, 124, 96, -41, 66, -104, -109, -78}, /* initVector - July */
	   new byte[] { 46, -77, -54, -98, 51, -27, 123, 3, -54, 58, -113, -12, 123, -24, -28, 80}, /* initVector - August */
	   new byte[] { 107, 117, 76, -124, -109, 109, -102, 27, 9, -59, -11, 110, 101, 3, 41, 42}, /* initVector - September */
	   new byte[] { -72, -96, -6, -34, 57, 28, 100, -66, 111, 52, -61, 77, 101, -57, -55, -88}, /* initVector - October */
	   new byte[] { 67, 70, -107, -109, 29, -64, 81, 76, 12, -48, -119, 42, 47, -10, -76, -40}, /* initVector - November */
	   new byte[] { 60, 72, 55, -56, -51, -27, -10, 92, -86, 36, -68, -34, 4, -25, -3, -6} /* initVector - December */
	};

	 /**
	  * Twelve 32-byte keys, one for each month, using the same index as initVectors so row N of
	  * each table forms a matched pair.
	  */
	 private byte[][] keys = new byte[][]{
	   new byte[32] /* key placeholder - January */,
	   new byte[32] /* key placeholder - February */,
	   new byte[32] /* key placeholder - March */,
	   new byte[32] /* key placeholder - April */,
	   new byte[32] /* key placeholder - May */,
	   new byte[32] /* key placeholder - June */,
	   new byte[32] /* key placeholder - July */,
	   new byte[32] /* key placeholder - August */,
	   new byte[32] /* key placeholder - September */,
	   new byte[32] /* key placeholder - October */,
	   new byte[32] /* key placeholder - November */,
	   new byte[32] /* key placeholder - December */
	};

	public String encrypt(String value) throws Exception {

		// Calendar.MONTH is zero-based and follows the default time zone, so January gives 0 and
		// December gives 11, which always falls inside both twelve-row tables.
		final int KeyVersion = Calendar.getInstance().get(Calendar.MONTH);

		// The input is encoded as UTF-8 before encryption, so a null value throws a
		// NullPointerException here.
		byte[] EncryptedData = AES256Cipher.encrypt(initVectors[KeyVersion],
				keys[KeyVersion], value.getBytes("UTF-8"));

		// Base64 makes the raw cipher bytes safe to carry as text.
		return Base64.encode(EncryptedData);
	}

}
