/*
 * Builds a CustomerWebService request that carries one booking favourite as a JSON parameter. The
 * no-argument constructor targets EditFavourite. The two-argument constructor lets subclasses
 * point the same setFavourite logic at other methods, such as AddFavourite and DeleteFavourite.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;
import com.obdezo.taxibooker.web.service.MAR_Favourite;

public class EditFavouriteRequest extends JSONDataStampedRequest {
//********************************************************************
// Constructor
//********************************************************************
	public EditFavouriteRequest() {
		super("CustomerWebService", "EditFavourite");
	}

	public EditFavouriteRequest(String serviceName, String serviceMethod) {
		super(serviceName, serviceMethod);
	}

//********************************************************************
// Generic Methods
//********************************************************************
	public void setFavourite(BookingFavourite bookingFavourite) {
		// Wraps a fresh, empty map, which configureFrom then fills from the given booking
		// favourite.
		MAR_Favourite Favourite = new MAR_Favourite(new JSONObjectEx().getMap());
		Favourite.configureFrom(bookingFavourite);
		try {
			// The favourite goes under the key "favourite". Any JSONExceptionEx from put is caught
			// here, so setFavourite never passes it on to its caller.
			parameters().put("favourite", Favourite);
		} catch (JSONExceptionEx e1) {}
	}
}
