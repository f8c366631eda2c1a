/*
 * Request for the CustomerWebService GetFavourites method. It is given an empty data stump when
 * constructed, and its reply is read by GetFavouritesResponse.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;

public class GetFavouritesRequest extends JSONDataStampedRequest {
//********************************************************************
// Constructor
//********************************************************************
	public GetFavouritesRequest() {
		super("CustomerWebService", "GetFavourites");

		// Start with a blank data stump
		setDataStump("");
	}
}
