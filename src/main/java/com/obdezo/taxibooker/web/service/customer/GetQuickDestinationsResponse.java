/*
 * Decodes the GetQuickDestinations reply into BookingQuickLocation objects. The constructor nulls
 * _QuickDestinations and calls init() only when raw data exists. init replaces the list with one
 * built from stampedDataList(), and does so only when success() is true and inSync() is No. When
 * either check fails, the field is left untouched, so a new response returns null from list().
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedResponse;

import java.util.ArrayList;

public class GetQuickDestinationsResponse extends JSONDataStampedResponse {
//********************************************************************
// Instance Variables
//********************************************************************
	private ArrayList<BookingQuickLocation> _QuickDestinations;			// List of the quick destinations


//********************************************************************
// Constructor
//********************************************************************
	public GetQuickDestinationsResponse(JSONObjectEx rawData) {
		super(rawData);
		_QuickDestinations = null;
		if (rawData() != null) {
			init();
		}
	}


//********************************************************************
// Initialisation Method
//********************************************************************
	public boolean init() {
		boolean      Result = false;
		JSONArrayEx  QuickDestinationsDict;
		int          QuickLocationsCount, i;

		if (success()) {
			if (inSync() == JSONResponse.InSyncCode.No) {
				_QuickDestinations  = new ArrayList<BookingQuickLocation>(0);

				// Get the list of QuickDestinations out of the data stamp.
				QuickDestinationsDict = stampedDataList();
				// Returns false after _QuickDestinations was already reset to an empty list, so
				// list() is empty, not null.
				if (QuickDestinationsDict == null) return Result;

				QuickLocationsCount = QuickDestinationsDict.length();
				if (QuickLocationsCount > 0) {
					for (i = 0; i < QuickLocationsCount; i++) {
						// Each array element becomes one BookingQuickLocation, in array order, so
						// a stamped list of two objects gives list().size() of 2.
						_QuickDestinations.add(new BookingQuickLocation(QuickDestinationsDict.optJSONObject(i)));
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
	public ArrayList<BookingQuickLocation> list() { return _QuickDestinations; }
}
