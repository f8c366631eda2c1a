/*
 * Request for the CustomerWebService GetQuickDestinations method. It starts with an empty data
 * stump, and GetQuickDestinationsResponse decodes the reply.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;

public class GetQuickDestinationsRequest extends JSONDataStampedRequest {
//********************************************************************
// Constructor
//********************************************************************
	public GetQuickDestinationsRequest() {
		super("CustomerWebService", "GetQuickDestinations");

		// Start with a blank data stump
		setDataStump("");
	}
}
