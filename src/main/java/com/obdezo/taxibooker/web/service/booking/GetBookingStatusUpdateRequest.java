/*
 * Builds the BookingWebService GetBookingStatusUpdateNew request for a list of booking ids.
 * configureFrom hands the ids to a status-update parameter object backed by a fresh JSONObjectEx
 * map, then stores it under the key parameters, ignoring any JSON error.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.service.MAR_BookingStatusUpdateExParameters;

import java.util.ArrayList;

public class GetBookingStatusUpdateRequest extends JSONRequest
{
	public GetBookingStatusUpdateRequest()
	{
		super("BookingWebService", "GetBookingStatusUpdateNew");
	}

	public void configureFrom(final ArrayList<Long> bookingId)
	{
		MAR_BookingStatusUpdateExParameters pmar = new MAR_BookingStatusUpdateExParameters(new JSONObjectEx().getMap());
		pmar.setBookingIds(bookingId);
		
		try 
		{
			parameters().put("parameters", pmar);
		} catch (JSONExceptionEx ignore) { }
	}
}
