/*
 * Request for the CustomerWebService GetFleets method, started with an empty data stump;
 * GetFleetsResponse decodes the reply into Fleet objects.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;

public class GetFleetsRequest extends JSONDataStampedRequest {
//********************************************************************
// Constructor
//********************************************************************
	public GetFleetsRequest() {
		super("CustomerWebService", "GetFleets");

		// Start with a blank data stump
		setDataStump("");
	}
}
