/*
 * Holds one JSON object as a map from key to value and renders it as compact ASCII text through
 * the static write and quote methods, which JSONArrayEx also calls. Reads come in two kinds: opt
 * methods return a default or null for a missing or mistyped value, and get methods throw
 * JSONExceptionEx. Numbers go through toNumber, so numeric strings count as numbers. put drops the
 * key for a null value, while set stores the null.
 */
package com.obdezo.taxibooker.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object kept in insertion order. Nested objects and arrays are JSONObjectEx and
 * JSONArrayEx; a JSON null is held as a key with a null value. A Date is written in the ASP.NET
 * form "\/Date(milliseconds)\/" and read back by optDate.
 */
public class JSONObjectEx
{
	private final Map<String, Object> _Map;

	public JSONObjectEx()
	{
		// A LinkedHashMap keeps first-put order; putting an existing key again replaces its value
		// but keeps its place.
		_Map = new LinkedHashMap<String, Object>();
	}

	/**
	 * Copies the entries of map; keys are taken by toString and null values are left out.
	 */
	public JSONObjectEx(Map map)
	{
		this();
		for (Object _LEntry : map.entrySet())
		{
			Map.Entry _LE = (Map.Entry)_LEntry;
			// Values are kept as given, not converted, so a nested Map reaches write's fallback
			// and becomes its quoted toString text.
			if (_LE.getValue() != null)
				_Map.put(_LE.getKey().toString(), _LE.getValue());
		}
	}

	/**
	 * Parses the text of one object; anything but white space after it is an error.
	 */
	public JSONObjectEx(String source) throws JSONExceptionEx
	{
		this();
		JSONTokenerEx _LX = new JSONTokenerEx(source);
		if (_LX.nextClean() != '{')
			throw _LX.syntaxError("Expected '{'");
		_LX.nextObject(this);
		// A second value after the object, such as "{}{}", fails here.
		if (_LX.nextClean() != 0)
			throw _LX.syntaxError("Unexpected text after the object");
	}

	/**
	 * The backing map itself, not a copy.
	 */
	public Map<String, Object> getMap()
	{
		return _Map;
	}

	void set(String key, Object value)
	{
		// Unlike put, this keeps a null value, which is how a JSON null is held as a present key.
		_Map.put(key, value);
	}

	public Iterator<String> keys()
	{
		return _Map.keySet().iterator();
	}

	/**
	 * True when the key is missing or holds null.
	 */
	public boolean isNull(String key)
	{
		return _Map.get(key) == null;
	}

	public Object opt(String key)
	{
		return key == null ? null : _Map.get(key);
	}

	/**
	 * Like opt, but a missing or null value is an error.
	 */
	private Object get(String key) throws JSONExceptionEx
	{
		Object _LValue = opt(key);
		if (_LValue == null)
			throw new JSONExceptionEx("No value for \"" + key + "\"");
		return _LValue;
	}

	public String getString(String key) throws JSONExceptionEx
	{
		// Any non-null value is accepted and turned into text, so a number 5 reads as "5".
		return get(key).toString();
	}

	public boolean getBoolean(String key) throws JSONExceptionEx
	{
		Object _LValue = get(key);
		// Example: a Boolean, "TRUE" or "false" passes, while "yes" or 1 throws.
		if (!"true".equalsIgnoreCase(_LValue.toString()) && !"false".equalsIgnoreCase(_LValue.toString()))
			throw new JSONExceptionEx("\"" + key + "\" is not a boolean");
		return toBoolean(_LValue, false);
	}

	public JSONObjectEx getJSONObject(String key) throws JSONExceptionEx
	{
		Object _LValue = get(key);
		if (!(_LValue instanceof JSONObjectEx))
			throw new JSONExceptionEx("\"" + key + "\" is not an object");
		return (JSONObjectEx)_LValue;
	}

	/**
	 * Reads a boolean or the strings "true" and "false" in any case; anything else gives the default.
	 */
	public boolean optBoolean(String key, boolean defaultValue)
	{
		return toBoolean(opt(key), defaultValue);
	}

	public double optDouble(String key)
	{
		// Missing or non-numeric values give NaN, so test the result with Double.isNaN rather than
		// ==.
		return optDouble(key, Double.NaN);
	}

	public double optDouble(String key, double defaultValue)
	{
		Number _LN = toNumber(opt(key));
		return _LN == null ? defaultValue : _LN.doubleValue();
	}

	public int optInt(String key)
	{
		return optInt(key, 0);
	}

	/**
	 * Reads a number or a numeric string, cut to an int; anything else gives the default.
	 */
	public int optInt(String key, int defaultValue)
	{
		Number _LN = toNumber(opt(key));
		// Example: 12.7 and "12.7" give 12, and "x" gives the default.
		return _LN == null ? defaultValue : _LN.intValue();
	}

	public long optLong(String key, long defaultValue)
	{
		Number _LN = toNumber(opt(key));
		return _LN == null ? defaultValue : _LN.longValue();
	}

	public String optString(String key)
	{
		return optString(key, "");
	}

	/**
	 * Any non-null value as text; a missing or null value gives the default.
	 */
	public String optString(String key, String defaultValue)
	{
		Object _LValue = opt(key);
		return _LValue == null ? defaultValue : _LValue.toString();
	}

	public JSONObjectEx optJSONObject(String key)
	{
		Object _LValue = opt(key);
		return _LValue instanceof JSONObjectEx ? (JSONObjectEx)_LValue : null;
	}

	public JSONArrayEx optJSONArray(String key)
	{
		Object _LValue = opt(key);
		return _LValue instanceof JSONArrayEx ? (JSONArrayEx)_LValue : null;
	}

	/**
	 * Reads a Date or the ASP.NET string "/Date(milliseconds)/", where the milliseconds may be
	 * followed by a zone offset such as "+1000" that does not change the instant. Anything else
	 * gives null.
	 */
	public Date optDate(String key)
	{
		Object _LValue = opt(key);
		if (_LValue instanceof Date)
			return (Date)_LValue;
		if (!(_LValue instanceof String))
			return null;
		String _LStr = (String)_LValue;
		if (!_LStr.startsWith("/Date(") || !_LStr.endsWith(")/"))
			return null;
		// Trace for "/Date(1400000000000+1000)/": it has 26 characters with digits at indices 6 to
		// 18, so the scan from 7 stops at the '+' at 19 and parses substring 6 to 19. Index 6 is
		// never checked, which lets a leading '-' through for instants before 1970. "/Date()/"
		// parses ")" and gives null.
		int _LEnd = 7;
		while (_LEnd < _LStr.length() - 2 && Character.isDigit(_LStr.charAt(_LEnd)))
			_LEnd++;
		try
		{
			return new Date(Long.parseLong(_LStr.substring(6, _LEnd)));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Stores value under key; a null value removes the key. Fails for a null key and for a number
	 * that is NaN or infinite, which JSON cannot hold.
	 */
	public JSONObjectEx put(String key, Object value) throws JSONExceptionEx
	{
		if (key == null)
			throw new JSONExceptionEx("Null key");
		// Because null removes the key instead of storing it, put cannot create a JSON null, and
		// isNull still reports true afterwards.
		if (value == null)
			_Map.remove(key);
		else
		{
			if ((value instanceof Double && (((Double)value).isNaN() || ((Double)value).isInfinite()))
				|| (value instanceof Float && (((Float)value).isNaN() || ((Float)value).isInfinite())))
				throw new JSONExceptionEx("JSON does not allow the number " + value);
			_Map.put(key, value);
		}
		return this;
	}

	public JSONObjectEx put(String key, boolean value) throws JSONExceptionEx
	{
		return put(key, Boolean.valueOf(value));
	}

	public JSONObjectEx put(String key, double value) throws JSONExceptionEx
	{
		return put(key, Double.valueOf(value));
	}

	public JSONObjectEx put(String key, int value) throws JSONExceptionEx
	{
		return put(key, Integer.valueOf(value));
	}

	public JSONObjectEx put(String key, long value) throws JSONExceptionEx
	{
		return put(key, Long.valueOf(value));
	}

	/**
	 * The compact JSON text, with no white space between tokens.
	 */
	public String toString()
	{
		StringBuilder _LStr = new StringBuilder();
		write(_LStr, this);
		return _LStr.toString();
	}

	private static boolean toBoolean(Object value, boolean defaultValue)
	{
		if (value instanceof Boolean)
			return (Boolean)value;
		// String.valueOf turns null into "null", which matches neither word and so gives the
		// default.
		if ("true".equalsIgnoreCase(String.valueOf(value)))
			return true;
		if ("false".equalsIgnoreCase(String.valueOf(value)))
			return false;
		return defaultValue;
	}

	static Number toNumber(Object value)
	{
		if (value instanceof Number)
			return (Number)value;
		if (value instanceof String)
		{
			try
			{
				// The text is trimmed, so " 42 " reads as 42. BigDecimal also accepts "1e3" as
				// 1000 but rejects "NaN" and hex, which give null.
				return new BigDecimal(((String)value).trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Appends the JSON text of one value. Strings escape '"', '\', '/', control and non-ASCII
	 * characters, so the text is plain ASCII.
	 */
	static void write(StringBuilder out, Object value)
	{
		// Numbers print through toString, so a Double holding 1 writes as 1.0.
		if (value == null)
			out.append("null");
		else if (value instanceof Boolean || value instanceof Number)
			out.append(value.toString());
		else if (value instanceof JSONObjectEx)
		{
			out.append('{');
			for (Map.Entry<String, Object> _LE : ((JSONObjectEx)value)._Map.entrySet())
			{
				// The last character is '{' only before the first entry, because every written
				// value ends with some other character, so commas go only between entries.
				if (out.charAt(out.length() - 1) != '{')
					out.append(',');
				quote(out, _LE.getKey());
				out.append(':');
				write(out, _LE.getValue());
			}
			out.append('}');
		}
		else if (value instanceof JSONArrayEx)
		{
			JSONArrayEx _LArr = (JSONArrayEx)value;
			out.append('[');
			for (int i = 0; i < _LArr.length(); i++)
			{
				if (i > 0)
					out.append(',');
				write(out, _LArr.opt(i));
			}
			out.append(']');
		}
		else if (value instanceof JSONStringEx)
			out.append(((JSONStringEx)value).toJSONString());
		else if (value instanceof Date)
			quote(out, "/Date(" + ((Date)value).getTime() + ")/");
		else
			quote(out, value.toString());
	}

	/**
	 * Escapes '/' as well, so a Date passed through write comes out as "\/Date(ms)\/".
	 */
	static void quote(StringBuilder out, String s)
	{
		out.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char _LC = s.charAt(i);
			switch (_LC)
			{
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '/': out.append("\\/"); break;
			case '\b': out.append("\\b"); break;
			case '\f': out.append("\\f"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (_LC < ' ' || _LC > '~')
					out.append(String.format("\\u%04x", (int)_LC));
				else
					out.append(_LC);
			}
		}
		out.append('"');
	}
}
