/*
 * Reads the fare estimate from the reply data on each call, without checking success; the fare
 * with tolls is under IncTolls and without under ExcTolls, and a missing value reads as 0.0.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class GetFareEstimateResponse extends JSONResponse
{
	public GetFareEstimateResponse(final JSONObjectEx data)
	{
		super(data);
	}
	
	public double fareIncludingTolls()
	{
		return data().optDouble("IncTolls", 0.0);
	}
	
	public double fareExcludingTolls()
	{
		return data().optDouble("ExcTolls", 0.0);
	}
}
