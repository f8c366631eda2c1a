/*
 * Holds elements in order in a list, with typed reads that never throw and a put that returns the
 * array for chaining.
 */
package com.obdezo.taxibooker.utils;

import java.util.ArrayList;

/**
 * A JSON array; elements are read and written as in JSONObjectEx.
 */
public class JSONArrayEx
{
	private final ArrayList<Object> _List = new ArrayList<Object>();

	public JSONArrayEx()
	{
	}

	public int length()
	{
		return _List.size();
	}

	/**
	 * The element at index, or null when there is none.
	 */
	public Object opt(int index)
	{
		return (index < 0 || index >= _List.size()) ? null : _List.get(index);
	}

	public JSONObjectEx optJSONObject(int index)
	{
		Object _LValue = opt(index);
		// An element that is not an object gives null, just as a missing one does.
		return _LValue instanceof JSONObjectEx ? (JSONObjectEx)_LValue : null;
	}

	/**
	 * A number or numeric string at index as a long, otherwise 0.
	 */
	public long optLong(int index)
	{
		Number _LN = JSONObjectEx.toNumber(opt(index));
		// Example: 42, "42" and "42.9" give 42, while "abc" and null give 0.
		return _LN == null ? 0 : _LN.longValue();
	}

	public JSONArrayEx put(Object value)
	{
		// Unlike JSONObjectEx.put, a null is stored here and written as null.
		_List.add(value);
		return this;
	}

	public String toString()
	{
		StringBuilder _LStr = new StringBuilder();
		JSONObjectEx.write(_LStr, this);
		return _LStr.toString();
	}
}
