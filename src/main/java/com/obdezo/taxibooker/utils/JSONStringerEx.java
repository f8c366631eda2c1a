/*
 * Collects JSON writer output in memory; toString returns text only when the inherited mode is
 * 'd'.
 */
package com.obdezo.taxibooker.utils;

import java.io.StringWriter;

public class JSONStringerEx extends JSONWriterEx
{
	public JSONStringerEx()
	{
		super(new StringWriter());
	}

	public String toString()
	{
		return mode == 'd' ? writer.toString() : null;
	}
}
