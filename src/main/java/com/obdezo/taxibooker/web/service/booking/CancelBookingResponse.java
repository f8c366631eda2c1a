/*
 * Parses the cancel reply. On success the whole data object, not a nested field, becomes the
 * Booking that booking() returns; otherwise booking() returns null.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class CancelBookingResponse extends JSONResponse
{
	private Booking _Booking;
	
	public CancelBookingResponse(final JSONObjectEx data)
    {
		super(data);
		if (rawData() != null) init();
    }
	
	@Override
	public boolean init()
	{
		final boolean wasSuccessful = success();
		if (wasSuccessful)
		{
			_Booking = new Booking(data());
		}
		return true;
	}
	
	public Booking booking()
	{
		return _Booking;
	}
}
