/*
 * Builds the BookingWebService CreateBookingEx request from a Booking. setCreateBookingParamaters
 * copies the booking into a parameter object backed by a fresh JSONObjectEx map and stores it
 * under the key parameters.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.service.MAR_CreateBookingParameters;

public class CreateBookingRequest extends JSONRequest
{
	public CreateBookingRequest()
	{
		super("BookingWebService", "CreateBookingEx");
	}
	
	public void setCreateBookingParamaters(final Booking booking)
	{
		MAR_CreateBookingParameters pmar = new MAR_CreateBookingParameters(new JSONObjectEx().getMap());
		pmar.configureFrom(booking);
		// A JSON error on put is ignored, leaving the request without its parameters entry.
		try 
		{
			parameters().put("parameters", pmar);
		} catch (JSONExceptionEx ignore) { }
	}
}
