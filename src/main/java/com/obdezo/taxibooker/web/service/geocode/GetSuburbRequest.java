/*
 * Builds a GeocodeWebService GetSuburbs call, a data-stamped request whose stamp starts as an
 * empty string.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;

public class GetSuburbRequest extends JSONDataStampedRequest
{
	public GetSuburbRequest()
	{
		super("GeocodeWebService","GetSuburbs");
		setDataStump("");
	}
}
