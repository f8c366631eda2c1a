/*
 * Builds a GeocodeWebService GetStreets call. setStreetsParameters packs the suburb, street
 * number, name fragment, postcode and interstate flag into a MAR_GetStreetsParameters sent under
 * "parameters".
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.service.MAR_GetStreetsParameters;

public class GetStreetsRequest extends JSONRequest
{
	public GetStreetsRequest()
	{
		super("GeocodeWebService","GetStreets");
	}
	
	public void setStreetsParameters(Suburb suburb,int streetNumber
			,String namePortion,String postCode,boolean isInterState)
	{
		
		// Starts from a fresh empty map, so only configureFrom decides the sent fields. A
		// JSONExceptionEx from put is swallowed and the parameter is not stored.
		MAR_GetStreetsParameters streetParams = new MAR_GetStreetsParameters(new JSONObjectEx().getMap());
		streetParams.configureFrom(suburb, streetNumber
				, namePortion, postCode, isInterState);
		
		try {
			parameters().put("parameters", streetParams);
		} catch (JSONExceptionEx e) {
		}
	}
}
