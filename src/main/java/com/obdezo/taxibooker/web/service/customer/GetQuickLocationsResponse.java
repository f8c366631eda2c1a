/*
 * Converts the GetQuickLocations reply into a list of BookingQuickLocation objects. The
 * constructor sets _QuickLocation to null and runs init() when raw data is present. init rebuilds
 * the list from stampedDataList() only if success() is true and inSync() is No. If either test
 * fails, the field keeps its prior value, so list() is null for a fresh response.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedResponse;

import java.util.ArrayList;

public class GetQuickLocationsResponse extends JSONDataStampedResponse {

//********************************************************************
// Instance Variables
//********************************************************************
	private ArrayList<BookingQuickLocation> _QuickLocation;			// List of the quick locations


//********************************************************************
// Constructor
//********************************************************************
	public GetQuickLocationsResponse(JSONObjectEx rawData) {
		super(rawData);
		_QuickLocation = null;
		if (rawData() != null) {
			init();
		}
	}


//********************************************************************
// Initialisation Method
//********************************************************************
	public boolean init() {
		boolean      Result = false;
		JSONArrayEx  QuickLocationsDict;
		int          QuickLocationsCount, i;

		if (success()) {
			if (inSync() == JSONResponse.InSyncCode.No) {
				_QuickLocation     = new ArrayList<BookingQuickLocation>(0);

				// Get the list of QuickLocations out of the data stamp.
				QuickLocationsDict = stampedDataList();
				// Gives false while _QuickLocation is already the empty list made above, so
				// callers see an empty list, not null.
				if (QuickLocationsDict == null) return Result;

				QuickLocationsCount = QuickLocationsDict.length();
				if (QuickLocationsCount > 0) {
					for (i = 0; i < QuickLocationsCount; i++) {
						// One BookingQuickLocation per index from 0 to QuickLocationsCount - 1; a
						// three-element array yields three entries in the same order.
						_QuickLocation.add(new BookingQuickLocation(QuickLocationsDict.optJSONObject(i)));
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
	public ArrayList<BookingQuickLocation> list() { return _QuickLocation; }
}
