/*
 * Builds a GeocodeWebService LatLongToAddress call. setLatitude and setLongitude each store one
 * double parameter, and a JSONExceptionEx from put is silently dropped.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class LatLongToAddressRequest extends JSONRequest
{	
	public LatLongToAddressRequest()
	{
		super("GeocodeWebService","LatLongToAddress");
	}
	
	public void setLatitude(double latitude)
	{
		try {
			parameters().put("latitude", latitude);
		} catch (JSONExceptionEx e) {
		}
	}
	public void setLongitude(double longitude)
	{
		try {
			parameters().put("longitude", longitude);
		} catch (JSONExceptionEx e) {
		}
	}
}
