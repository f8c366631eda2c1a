/*
 * Parses JSON text through one cursor, _Index, that moves forward over an immutable source string
 * and is shared by every reader method. nextObject and nextArray start after their opening
 * bracket, which the caller has already consumed. They call nextValue for each member, and
 * nextValue calls back into them for nested containers, so nesting depth follows the call stack.
 * Each reader leaves the cursor just past what it consumed, which is why nextValue steps back
 * before reading a literal. Every error is built by syntaxError and carries the cursor position.
 */
package com.obdezo.taxibooker.utils;

import java.util.regex.Pattern;

/**
 * Reads JSON text (and the cookie lists of CookieListEx) one character at a time. nextValue
 * parses by recursive descent; objects come back as JSONObjectEx, arrays as JSONArrayEx, numbers
 * as Integer, Long or Double, and a JSON null as null.
 */
public class JSONTokenerEx
{
	/**
	 * Follows JSON's number grammar exactly, so a leading plus, leading zeros as in 01, a bare dot
	 * as in .5 or 5., and hex digits are all rejected.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

	private final String _Source;
	/**
	 * Position of the next character to read; it only moves backward through back().
	 */
	private int _Index;

	public JSONTokenerEx(String s)
	{
		_Source = s;
		_Index = 0;
	}

	/**
	 * True while characters remain.
	 */
	public boolean more()
	{
		return _Index < _Source.length();
	}

	/**
	 * Returns the next character, or 0 at the end.
	 */
	public char next()
	{
		// Callers detect the end by testing for 0 rather than calling more().
		return more() ? _Source.charAt(_Index++) : 0;
	}

	/**
	 * Reads the next character and fails when it is not c.
	 */
	public char next(char c) throws JSONExceptionEx
	{
		char _LC = next();
		if (_LC != c)
			throw syntaxError("Expected '" + c + "' and not '" + _LC + "'");
		return _LC;
	}

	/**
	 * Steps back over the last character read; no effect at the start.
	 */
	private void back()
	{
		if (_Index > 0)
			_Index--;
	}

	/**
	 * Returns the trimmed text up to (not including) the delimiter, a line end or the end.
	 */
	public String nextTo(char delimiter)
	{
		int _LStart = _Index;
		while (more())
		{
			char _LC = _Source.charAt(_Index);
			if (_LC == delimiter || _LC == '\n' || _LC == '\r')
				break;
			_Index++;
		}
		// The delimiter is left unread for the caller to consume with next(); for example ' a=b ;
		// c' read up to ';' gives 'a=b'.
		return _Source.substring(_LStart, _Index).trim();
	}

	/**
	 * Skips white space and returns the next character, or 0 at the end.
	 */
	char nextClean()
	{
		char _LC;
		do
			_LC = next();
		while (_LC != 0 && _LC <= ' ');
		return _LC;
	}

	private Object nextValue() throws JSONExceptionEx
	{
		char _LC = nextClean();
		if (_LC == '{')
			return nextObject(new JSONObjectEx());
		if (_LC == '[')
			return nextArray(new JSONArrayEx());
		if (_LC == '"')
			return nextString();
		// next() returned 0, so the text ended where a value was expected.
		if (_LC == 0)
			throw syntaxError("Unexpected end of text");
		// Puts the first character back so nextLiteral reads the whole literal from its start.
		back();
		return nextLiteral();
	}

	/**
	 * Reads the members after an opening '{' into the given object.
	 */
	JSONObjectEx nextObject(JSONObjectEx into) throws JSONExceptionEx
	{
		char _LC = nextClean();
		if (_LC == '}')
			return into;
		while (true)
		{
			// A comma followed by '}' fails here, so a trailing comma in an object is rejected.
			if (_LC != '"')
				throw syntaxError("Expected a quoted key");
			String _LKey = nextString();
			if (nextClean() != ':')
				throw syntaxError("Expected ':' after key");
			// nextValue consumes the whole value, nested containers included, before the separator
			// after it is read.
			into.set(_LKey, nextValue());
			_LC = nextClean();
			if (_LC == '}')
				return into;
			if (_LC != ',')
				throw syntaxError("Expected ',' or '}'");
			_LC = nextClean();
		}
	}

	/**
	 * Reads the elements after an opening '[' into the given array.
	 */
	JSONArrayEx nextArray(JSONArrayEx into) throws JSONExceptionEx
	{
		char _LC = nextClean();
		if (_LC == ']')
			return into;
		// Any other character is put back so nextValue sees the first element from its start; at
		// the end of text nextValue then reports the end.
		if (_LC != 0)
			back();
		while (true)
		{
			into.put(nextValue());
			_LC = nextClean();
			if (_LC == ']')
				return into;
			// For [1,] the loop calls nextValue again, which hands ']' to nextLiteral; that stops
			// on it at once and reports a missing value, so trailing commas fail here too.
			if (_LC != ',')
				throw syntaxError("Expected ',' or ']'");
		}
	}

	/**
	 * Reads a string after its opening quote up to the closing one, resolving escapes.
	 */
	private String nextString() throws JSONExceptionEx
	{
		StringBuilder _LStr = new StringBuilder();
		while (true)
		{
			char _LC = next();
			if (_LC == '"')
				return _LStr.toString();
			// The 0 that next() returns at the end also lands here, so a missing closing quote is
			// reported as unterminated.
			if (_LC < ' ')
				throw syntaxError("Unterminated string");
			if (_LC == '\\')
			{
				_LC = next();
				switch (_LC)
				{
				case '"': case '\\': case '/': break;
				case 'b': _LC = '\b'; break;
				case 'f': _LC = '\f'; break;
				case 'n': _LC = '\n'; break;
				case 'r': _LC = '\r'; break;
				case 't': _LC = '\t'; break;
				case 'u':
					// The four hex digits are read straight from the source and skipped by the
					// later _Index += 4.
					if (_Index + 4 > _Source.length())
						throw syntaxError("Bad \\u escape");
					try
					{
						_LC = (char)Integer.parseInt(_Source.substring(_Index, _Index + 4), 16);
					}
					catch (NumberFormatException e)
					{
						throw syntaxError("Bad \\u escape");
					}
					_Index += 4;
					break;
				default:
					throw syntaxError("Bad escape");
				}
			}
			_LStr.append(_LC);
		}
	}

	/**
	 * Reads true, false, null or a number.
	 */
	private Object nextLiteral() throws JSONExceptionEx
	{
		int _LStart = _Index;
		while (more() && _Source.charAt(_Index) > ' ' && ",:[]{}\"".indexOf(_Source.charAt(_Index)) < 0)
			_Index++;
		String _LText = _Source.substring(_LStart, _Index);
		if (_LText.length() == 0)
			throw syntaxError("Missing value");
		if (_LText.equals("true"))
			return Boolean.TRUE;
		if (_LText.equals("false"))
			return Boolean.FALSE;
		if (_LText.equals("null"))
			return null;
		if (!NUMBER.matcher(_LText).matches())
			throw syntaxError("Unexpected '" + _LText + "'");
		// Only text without a fraction or exponent takes the long path: 42 gives Integer,
		// 3000000000 gives Long and 1e2 gives Double 100.0.
		if (_LText.indexOf('.') < 0 && _LText.indexOf('e') < 0 && _LText.indexOf('E') < 0)
		{
			try
			{
				long _LLong = Long.parseLong(_LText);
				// The cast round-trip gives back the same value only inside int range.
				if (_LLong == (int)_LLong)
					return Integer.valueOf((int)_LLong);
				return Long.valueOf(_LLong);
			}
			catch (NumberFormatException e)
			{
				// too long for a long: falls through to double
			}
		}
		return Double.valueOf(_LText);
	}

	JSONExceptionEx syntaxError(String message)
	{
		// Returned rather than thrown, so callers write throw syntaxError(...); the index is where
		// reading stopped, usually just past the offending character.
		return new JSONExceptionEx(message + " at character " + _Index);
	}
}
