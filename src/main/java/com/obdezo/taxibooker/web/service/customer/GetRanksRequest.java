/*
 * Request for the CustomerWebService GetRanks method, started with an empty data stump;
 * GetRanksResponse decodes the reply into Rank objects.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;

public class GetRanksRequest extends JSONDataStampedRequest {
//********************************************************************
// Constructor
//********************************************************************
	public GetRanksRequest() {
		super("CustomerWebService", "GetRanks");

		// Start with a blank data stump
		setDataStump("");
	}
}
