/*
 * Parses the create-booking reply; on success it keeps the nested Booking, if one is present, and
 * the Question text.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class CreateBookingResponse extends JSONResponse
{
	private Booking _Booking;
	private String _Question;

	public CreateBookingResponse(final JSONObjectEx data)
	{
		super(data);
		if (rawData() != null) init();
	}

	@Override
	public boolean init()
	{
		if (success())
		{
			JSONObjectEx bookingDict = data().optJSONObject("Booking");
			// A reply without a Booking object leaves booking() null even on success, so callers
			// must check it.
			if (bookingDict != null) _Booking = new Booking(bookingDict);

			// A missing Question becomes an empty string rather than null.
			_Question = data().optString("Question", "");
		}
		return true;
	}

	public Booking booking()
	{
		return _Booking;
	}

	public String question()
	{
		return _Question;
	}
}
