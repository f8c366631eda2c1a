/*
 * Joins up to partCount address parts, each with its own leading separator, skipping empty parts.
 */
package com.obdezo.taxibooker.utils;

import android.text.TextUtils;

public class StringEx
{
	public static String stringsByAddressFormat(int partCount, String... params)
	{
		// params holds separator/address pairs; empty addresses are skipped
		StringBuilder Result = new StringBuilder();
		
		// params must have at least partCount * 2 entries; for (2, "", "", ", ", "Paris") the
		// result is "Paris", because a separator is used only after text.
		for (int I = 0; I < partCount; I++)
		{
			String Separator = params[I * 2];
			String Address = params[I * 2 + 1];
			
			if (Address != null && !TextUtils.isEmpty(Address))
			{
				if (Result.length() > 0)
					Result.append(Separator);
				Result.append(Address);
			}
		}	

	    return Result.toString();
	}
}
