/*
 * Builds the BookingWebService GetFareEstimate request from a Booking. setParameters copies the
 * booking into a fare-estimate parameter object backed by a fresh JSONObjectEx map and stores it
 * under the key parameters.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.service.MAR_FareEstimateParameters;

public class GetFareEstimateRequest extends JSONRequest
{
	public GetFareEstimateRequest()
	{
		super("BookingWebService", "GetFareEstimate");
	}
	
	public void setParameters(final Booking booking)
	{
		MAR_FareEstimateParameters pmar = new MAR_FareEstimateParameters(new JSONObjectEx().getMap());
		pmar.configureFrom(booking);
		
		try 
		{
			// A JSON error is swallowed, leaving the request without its parameters entry.
			parameters().put("parameters", pmar);
		} catch (JSONExceptionEx e) { }
	}
}
