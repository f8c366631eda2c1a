/*
 * Turns the GetFleets reply into a list of Fleet objects and offers a lookup by id. The
 * constructor clears _Fleets and runs init() when raw data is present. init rebuilds the list from
 * stampedDataList() only when success() is true and inSync() is No. Otherwise list() returns null,
 * or the earlier list if init is called again.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.model.Fleet;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedResponse;

import java.util.ArrayList;

public class GetFleetsResponse extends JSONDataStampedResponse {
//********************************************************************
// Instance Variables
//********************************************************************
	private ArrayList<Fleet>	_Fleets;

//********************************************************************
// Constructor
//********************************************************************
	public GetFleetsResponse(JSONObjectEx rawData) {
		super(rawData);
		_Fleets = null;
		if (rawData() != null) {
			init();
		}
	}


//********************************************************************
// Initialisation Method
//********************************************************************
	public boolean init() {
		boolean      Result = false;
		JSONArrayEx  FleetResponse;
		int          FleetsCount, i;
		Fleet        CurrentFleet;

		if (success()) {
			if (inSync() == JSONResponse.InSyncCode.No) {
				_Fleets          = new ArrayList<Fleet>(0);

				// Get the list of Fleets out of the data stamp.
				FleetResponse = stampedDataList();
				// Returns false with _Fleets already set to an empty list, so findFleetById then
				// finds nothing.
				if (FleetResponse == null) return Result;

				FleetsCount = FleetResponse.length();
				if (FleetsCount > 0) {
					for (i = 0; i < FleetsCount; i++) {
						CurrentFleet = new Fleet(FleetResponse.optJSONObject(i));
						_Fleets.add(CurrentFleet);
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
	public ArrayList<Fleet> list() { return _Fleets; }

	/**
	 * Scans the list in order and returns the first fleet whose id() equals fleetId. It returns
	 * null when nothing matches or no list was built. With ids 4 and 7, findFleetById(7) returns
	 * the second entry.
	 */
	public Fleet findFleetById(int fleetId) {
		int  i;

		if (_Fleets != null) {
			for (i = 0; i < _Fleets.size(); i++) {
				if (_Fleets.get(i).id() == fleetId) {
					return _Fleets.get(i);
				}
			}
		}
		return null;
	}
}
