/*
 * Saves a JSON object as text in an app-private file and reads it back, reporting failure as false
 * or null instead of throwing.
 */
package com.obdezo.taxibooker.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Archiver
{
	public static boolean freezeTo(Context _context, String strFileName, JSONObjectEx _data)
	{
		boolean _result = false;
		
		try
		{		
			// MODE_PRIVATE replaces any existing file of that name, so each save fully overwrites
			// the previous one.
			FileOutputStream fos = _context.openFileOutput(strFileName, Context.MODE_PRIVATE);
			// getBytes() uses the platform default charset, and the new String(buffer) on read
			// uses it as well.
			fos.write(_data.toString().getBytes());
			fos.close();
			_result = true;
		} 
		catch (FileNotFoundException e)
		{
			_result = false;
		}
		catch (IOException e)
		{
			_result = false;
		}
		
		return _result;
	}
	
	public static JSONObjectEx unfreezeFrom(Context _context, String strFileName)
	{
		JSONObjectEx _result = null;
		
		try
		{
			FileInputStream fis = _context.openFileInput(strFileName);
			
			// The buffer is sized from available() and filled by a single read.
			int size = fis.available();
			byte[] buffer = new byte[size];
			fis.read(buffer);
			
			// An empty file gives null rather than an empty object, and so does text that fails to
			// parse.
			_result = (buffer != null && buffer.length > 0) ? new JSONObjectEx(new String(buffer)) : null;
		}
		catch (FileNotFoundException e)
		{
			_result = null;
		}
		catch (IOException e)
		{
			_result = null;
		} 
		catch (JSONExceptionEx e)
		{
			_result = null;
		}
		
		return _result;
	}
}
