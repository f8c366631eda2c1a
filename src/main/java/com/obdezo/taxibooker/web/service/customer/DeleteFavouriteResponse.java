/*
 * Response to DeleteFavourite; GetFavouritesResponse does the parsing, so list() holds the
 * favourites read from the stamped data list in the reply.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.utils.JSONObjectEx;

public class DeleteFavouriteResponse extends GetFavouritesResponse {
//********************************************************************
// Constructor
//********************************************************************
	public DeleteFavouriteResponse(JSONObjectEx rawData) {
		super(rawData);
	}
}
