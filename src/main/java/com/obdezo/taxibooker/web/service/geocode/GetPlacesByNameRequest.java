/*
 * Builds a GeocodeWebService GetPlacesByName call that carries a partial place name as
 * "namePortion"; a JSONExceptionEx from put is silently ignored.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class GetPlacesByNameRequest extends JSONRequest
{
	public GetPlacesByNameRequest()
	{
		super("GeocodeWebService","GetPlacesByName");
	}
	
	public void setNamePortion(String namePortion)
	{
		try {
			parameters().put("namePortion", namePortion);
		} catch (JSONExceptionEx e) {
		}
	}
}
