/*
 * Wraps the AddressToLatLongEx reply. When the constructor gets raw data and the reply reports
 * success, data() is parsed into a BookingDirectoryAddress; otherwise address() returns null.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class AddressToLatLongResponseEx extends JSONResponse
{
	BookingDirectoryAddress _Address;
	
	public AddressToLatLongResponseEx(JSONObjectEx data)
	{
		super(data);
		if(rawData()!=null)
			init();
	}
	
	@Override
	public boolean init()
	{
		if(success())
		{
			_Address = new BookingDirectoryAddress(data());
		}
		// Returns true whatever the outcome, so callers must check address() for null.
		return true;
	}
	
	public BookingDirectoryAddress address()
	{
		return _Address;
	}
}
