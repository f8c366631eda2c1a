/*
 * Request for the CustomerWebService GetQuickLocations method, started with an empty data stump;
 * GetQuickLocationsResponse reads its reply.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;

public class GetQuickLocationsRequest extends JSONDataStampedRequest {
//********************************************************************
// Constructor
//********************************************************************
	public GetQuickLocationsRequest() {
		super("CustomerWebService", "GetQuickLocations");

		// Start with a blank data stump
		setDataStump("");
	}
}
