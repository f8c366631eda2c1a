/*
 * Decodes the GetFavourites reply, and the add, edit and delete replies that subclass it, into a
 * list of BookingFavourite objects. The constructor runs init() only when raw data is present.
 * init rebuilds the list from stampedDataList() only when success() is true and inSync() is No. In
 * every other case _List keeps its earlier value, which is null for a new object, so callers of
 * list() must handle null.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedResponse;

import java.util.ArrayList;

public class GetFavouritesResponse extends JSONDataStampedResponse {
//********************************************************************
// Instance Variables
//********************************************************************
	private ArrayList<BookingFavourite>		_List;


//********************************************************************
// Constructor
//********************************************************************
	public GetFavouritesResponse(JSONObjectEx rawData) {
		super(rawData);
		if (rawData() != null) {
			init();
		}
	}


//********************************************************************
// Initialisation Method
//********************************************************************
	public boolean init() {
		boolean      Result = false;
		JSONArrayEx  FavouritesDict;
		int          FavouritesCount, i;

		if (success()) {
			if (inSync() == JSONResponse.InSyncCode.No) {
				_List = new ArrayList<BookingFavourite>(0);

				// Get the list of Favourites out of the data stamp.
				FavouritesDict = stampedDataList();
				// Returns false, but _List has already been set to the empty list created above,
				// so list() gives an empty list here, not null.
				if (FavouritesDict == null) return Result;

				FavouritesCount = FavouritesDict.length();
				if (FavouritesCount > 0) {
					for (i = 0; i < FavouritesCount; i++) {
						_List.add(new BookingFavourite(FavouritesDict.optJSONObject(i)));
					}
				}
			}
		}
		Result = true;

		return Result;
	}


//********************************************************************
// Generic Methods
//********************************************************************
	public ArrayList<BookingFavourite> list() { return _List; }
}
