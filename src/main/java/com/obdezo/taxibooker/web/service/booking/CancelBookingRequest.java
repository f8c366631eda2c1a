/*
 * Builds the BookingWebService CancelBooking request; setBookingId puts the id as a long under
 * bookingId and swallows any JSON error.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class CancelBookingRequest extends JSONRequest
{
	public CancelBookingRequest()
	{
		super("BookingWebService", "CancelBooking");
	}
	
	public void setBookingId(final long val)
	{
		try {
			parameters().put("bookingId", val);
		} catch (JSONExceptionEx ignore) {
		}		
	}
}
