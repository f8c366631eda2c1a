/*
 * Encodes bytes to text only; every three input bytes become four output characters.
 */
package com.obdezo.taxibooker.utils;

public class Base64
{
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Standard Base64 with '=' padding and no line breaks.
	 */
	public static String encode(byte[] data)
	{
		// The capacity is the exact output size: 4 bytes give (4+2)/3*4 = 8 characters.
		StringBuilder _LStr = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3)
		{
			int _LBits = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length)
				_LBits |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length)
				_LBits |= data[i + 2] & 0xFF;
			_LStr.append(ALPHABET[(_LBits >> 18) & 63]);
			_LStr.append(ALPHABET[(_LBits >> 12) & 63]);
			// Example: with 4 bytes, the last group holds one byte, so its final two characters
			// are '='.
			_LStr.append(i + 1 < data.length ? ALPHABET[(_LBits >> 6) & 63] : '=');
			_LStr.append(i + 2 < data.length ? ALPHABET[_LBits & 63] : '=');
		}
		return _LStr.toString();
	}
}
