/*
 * Holds only a target Writer and a mode character; it writes nothing itself.
 */
package com.obdezo.taxibooker.utils;

import java.io.Writer;

public class JSONWriterEx
{
	/**
	 * State of the text written so far: 'i' until something is written, 'd' once it is done.
	 */
	protected char mode;

	protected Writer writer;

	public JSONWriterEx(Writer w)
	{
		mode = 'i';
		writer = w;
	}
}
