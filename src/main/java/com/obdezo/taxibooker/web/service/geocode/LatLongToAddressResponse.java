/*
 * Wraps a LatLongToAddress reply. On success, data() is parsed into a BookingDirectoryAddress;
 * with no raw data or no success, address() returns null.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class LatLongToAddressResponse extends JSONResponse
{
	private BookingDirectoryAddress _Address;
	
	public LatLongToAddressResponse(JSONObjectEx data)
	{
		super(data);
		if(rawData()!=null)
			init();
	}
	
	public boolean init()
	{
		if(success())
		{
			_Address = new BookingDirectoryAddress(data());
		}
		// Always true, so a null address() is the only sign of failure.
		return true;
	}
	
	public BookingDirectoryAddress address()
	{
		return _Address;
	}
}
