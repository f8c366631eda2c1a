/*
 * Response to AddFavourite, parsed exactly as GetFavouritesResponse parses its data, so list()
 * gives the favourites decoded from the stamped data list.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.utils.JSONObjectEx;

public class AddFavouriteResponse extends GetFavouritesResponse {
//********************************************************************
// Constructor
//********************************************************************
	public AddFavouriteResponse(JSONObjectEx rawData) {
		super(rawData);
	}
}
