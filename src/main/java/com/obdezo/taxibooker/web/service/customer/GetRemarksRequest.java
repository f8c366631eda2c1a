/*
 * Request for the CustomerWebService GetRemarks method, started with an empty data stump;
 * GetRemarksResponse splits the reply into three remark lists.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;

public class GetRemarksRequest extends JSONDataStampedRequest {
//********************************************************************
// Constructor
//********************************************************************
	public GetRemarksRequest() {
		super("CustomerWebService", "GetRemarks");

		// Start with a blank data stump
		setDataStump("");
	}
}
