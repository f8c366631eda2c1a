package com.obdezo.taxibooker.utils;

/**
 * 
 * 	class can be converted to JSONString
 *
 */
public interface JSONStringEx
{
	/**
	 * Implementations return their own JSON text.
	 */
	String toJSONString();
}
