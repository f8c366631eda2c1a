/*
 * Converts between a cookie-style header string and a JSON object of name/value pairs, using
 * CookieEx to unescape on parse and escape on output.
 */
package com.obdezo.taxibooker.utils;

import java.util.Iterator;

public class CookieListEx
{
	public static JSONObjectEx toJSONObject(String string) throws JSONExceptionEx
	{
		JSONObjectEx jo = new JSONObjectEx();
		JSONTokenerEx x = new JSONTokenerEx(string);
		while (x.more())
		{
			// For "a=1;b=2", each pass reads up to '=' for the name, reads up to ';' for the
			// value, then skips the ';', giving {a:1, b:2}.
			String name = CookieEx.unescape(x.nextTo('='));
			x.next('=');
			jo.put(name, CookieEx.unescape(x.nextTo(';')));
			x.next();
		}
		return jo;
	}

	public static String toString(JSONObjectEx jo) throws JSONExceptionEx
	{
		boolean _LBool = false;
		final Iterator<?> _Keys = jo.keys();
		StringBuffer _LStr = new StringBuffer();
		
		while (_Keys.hasNext())
		{
			final String _LK = _Keys.next().toString();
			// Null-valued keys are skipped, and ';' is only written between entries, so there is
			// no trailing separator.
			if (!jo.isNull(_LK))
			{
				if (_LBool)
					_LStr.append(';');
				_LStr.append(CookieEx.escape(_LK));
				_LStr.append("=");
				_LStr.append(CookieEx.escape(jo.getString(_LK)));
				_LBool = true;
			}
		}
		return _LStr.toString();
	}	
}
