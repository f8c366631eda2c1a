/*
 * Two static helpers that percent-encode and decode cookie text. They are not exact inverses,
 * since unescape also turns '+' into a space.
 */
package com.obdezo.taxibooker.utils;

public class CookieEx
{
	/**
	 * Replaces '+', '%', '=', ';' and control characters with %hh so the text can stand as a cookie
	 * name or value.
	 */
	public static String escape(String string)
	{
		StringBuilder _LStr = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++)
		{
			char _LC = string.charAt(i);
			if (_LC < ' ' || "+%=;".indexOf(_LC) >= 0)
			{
				_LStr.append('%');
				// Example: ';' is code 59 = 3*16+11, giving "%3b"; forDigit writes lower-case hex.
				_LStr.append(Character.forDigit((_LC >> 4) & 0xF, 16));
				_LStr.append(Character.forDigit(_LC & 0xF, 16));
			}
			else
				_LStr.append(_LC);
		}
		return _LStr.toString();
	}

	/**
	 * Reverse of escape: %hh becomes its character and '+' a space. A '%' not followed by two hex
	 * digits is kept as it is.
	 */
	public static String unescape(String string)
	{
		StringBuilder _LStr = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++)
		{
			char _LC = string.charAt(i);
			// A literal '+' survives a round trip only because escape has already written it as
			// %2b.
			if (_LC == '+')
				_LC = ' ';
			else if (_LC == '%' && i + 2 < string.length() && Character.digit(string.charAt(i + 1), 16) >= 0 && Character.digit(string.charAt(i + 2), 16) >= 0)
			{
				// Example: "%3b" becomes 3*16+11 = 59, which is ';', and i skips past the two
				// digits.
				_LC = (char)(Character.digit(string.charAt(i + 1), 16) * 16 + Character.digit(string.charAt(i + 2), 16));
				i += 2;
			}
			_LStr.append(_LC);
		}
		return _LStr.toString();
	}
}
