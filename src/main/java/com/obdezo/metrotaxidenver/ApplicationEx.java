/*
 * Application class whose onCreate only runs the inherited TaxiBookerApplication start-up.
 */
package com.obdezo.metrotaxidenver;

import com.obdezo.taxibooker.TaxiBookerApplication;

public class ApplicationEx extends TaxiBookerApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();


	}
}
