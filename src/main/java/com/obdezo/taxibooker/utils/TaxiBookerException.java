/*
 * Checked application exception whose string form puts a fixed label before the message.
 */
package com.obdezo.taxibooker.utils;

/**
 * 
 * 	Just an exception class
 *
 */
public class TaxiBookerException extends Exception
{
	private static final long serialVersionUID = 3622432240244174771L;
	
	@Override
	public String toString()
	{
		return "TaxiBooker Exception : " + getMessage();
	}
}
