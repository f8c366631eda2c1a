/*
 * Response to EditFavourite; it is parsed by GetFavouritesResponse, so list() returns the
 * favourites from the stamped data list.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.utils.JSONObjectEx;

public class EditFavouriteResponse extends GetFavouritesResponse {
//********************************************************************
// Constructor
//********************************************************************
	public EditFavouriteResponse(JSONObjectEx rawData) {
		super(rawData);
	}
}
