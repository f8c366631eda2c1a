/*
 * Turns a successful booking-list reply into a BookingArray, with one Booking for each element of
 * the reply's array, kept in array order. After a failed reply list() returns null.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingArray;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class GetBookingHistoryResponse extends JSONResponse
{
	private BookingArray _List;
	
	public GetBookingHistoryResponse(final JSONObjectEx data)
    {
		super(data);
		if (rawData() != null) init(); 
    }
	
	@Override
	public boolean init()
	{
		if (success())
		{
			// A successful reply without an array gives an empty list.
			final int bookingCount = dataArray() != null ? dataArray().length() : 0;
			
			// A new list is built on each init call, so calling init again replaces the earlier
			// list rather than adding to it.
			_List = new BookingArray();
			for (int i = 0; i < bookingCount; i++)
			{
				_List.add(new Booking(dataArray().optJSONObject(i)));
			}			
		}
		return true;
	}

	public BookingArray list()
	{
		return _List;
	}
}
