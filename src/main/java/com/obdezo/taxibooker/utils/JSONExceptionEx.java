/*
 * A checked exception carrying only a message, so callers of any throwing method must catch or
 * declare it.
 */
package com.obdezo.taxibooker.utils;

/**
 * Raised for malformed JSON text, a missing or mistyped value asked for with get, and a value
 * put cannot store.
 */
public class JSONExceptionEx extends Exception
{
	private static final long serialVersionUID = 1L;

	public JSONExceptionEx(String message)
	{
		super(message);
	}
}
