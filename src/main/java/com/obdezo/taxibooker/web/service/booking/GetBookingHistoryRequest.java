/*
 * Builds the BookingWebService GetBookingHistoryEx request. The two setters put fromBookingId and
 * toBookingId as long values into the parameters, and each ignores JSON errors.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class GetBookingHistoryRequest extends JSONRequest
{
	public GetBookingHistoryRequest()
	{
		super("BookingWebService", "GetBookingHistoryEx");
	}
	
	/**
	 * A bound that is never set is simply absent from the parameters.
	 */
	public void setFromBookingId(final long value)
	{
		try {
			parameters().put("fromBookingId", value);
		} catch (JSONExceptionEx ignore) {
		}		
	}
	
	public void setToBookingId(final long value)
	{
		try {
			parameters().put("toBookingId", value);
		} catch (JSONExceptionEx ignore) {
		}
	}
}
