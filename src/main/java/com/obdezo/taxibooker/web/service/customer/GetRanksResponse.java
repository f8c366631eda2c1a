/*
 * Decodes the GetRanks reply into a list of Rank objects. The constructor nulls _Ranks and runs
 * init() when raw data exists. init builds a new list from stampedDataList() only when success()
 * is true and inSync() is No. Otherwise _Ranks is left unchanged, so list() returns null for a new
 * response.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.model.Rank;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedResponse;

import java.util.ArrayList;

public class GetRanksResponse extends JSONDataStampedResponse {
//********************************************************************
// Instance Variables
//********************************************************************
	private ArrayList<Rank>		_Ranks;			// Rank[]			- Array containing the location of the taxi ranks


//********************************************************************
// Constructor
//********************************************************************
	public GetRanksResponse(JSONObjectEx rawData) {
		super(rawData);
		_Ranks = null;
		if (rawData() != null) {
			init();
		}
	}


//********************************************************************
// Initialisation Method
//********************************************************************
	public boolean init() {
		boolean      Result = false;
		JSONArrayEx  RanksDict;
		int          RanksCount, i;

		if (success()) {
			if (inSync() == JSONResponse.InSyncCode.No) {
				_Ranks  = new ArrayList<Rank>(0);

				// Get the list of Ranks out of the data stamp.
				RanksDict = stampedDataList();
				// Returns false with _Ranks already set to an empty list, so list() returns empty
				// here.
				if (RanksDict == null) return Result;

				RanksCount = RanksDict.length();
				if (RanksCount > 0) {
					for (i = 0; i < RanksCount; i++) {
						// Ranks are appended in array order, one per element, so two elements give
						// a list of size 2.
						_Ranks.add(new Rank(RanksDict.optJSONObject(i)));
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
	public ArrayList<Rank> list() { return _Ranks; }
}
