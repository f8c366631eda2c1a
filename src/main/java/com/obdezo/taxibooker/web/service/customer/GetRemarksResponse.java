/*
 * Parses the GetRemarks reply into three lists of BookingRemark, one for each of the keys Pickup,
 * Destination and Payment. Unlike the list responses beside it, it reads stampedData() as an
 * object, not stampedDataList(). The constructor nulls all three lists and runs init() when raw
 * data exists. init fills them only when success() is true and inSync() is No.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.model.BookingRemark;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedResponse;

import java.util.ArrayList;

public class GetRemarksResponse extends JSONDataStampedResponse {
//********************************************************************
// Instance Variables
//********************************************************************
	private ArrayList<BookingRemark>		_Pickup;
	private ArrayList<BookingRemark>		_Destination;
	private ArrayList<BookingRemark>		_Payment;

//********************************************************************
// Constructor
//********************************************************************
	public GetRemarksResponse(JSONObjectEx rawData) {
		super(rawData);
		_Pickup      = null;
		_Destination = null;
		_Payment     = null;

		if (rawData() != null) {
			init();
		}
	}


//********************************************************************
// Initialisation Method
//********************************************************************
	public boolean init() {
		JSONObjectEx  RemarksDict;

		if (success()) {
			if (inSync() == JSONResponse.InSyncCode.No) {
				// Get the list of Remarks out of the data stamp.
				RemarksDict = stampedData();
				// Returns false with all three lists left as they were, which is null for a new
				// object.
				if (RemarksDict == null) return false;

				// Each key is read on its own, so a missing key gives an empty list while the
				// others still fill. For {"Pickup":[a,b]}, pickup() has two entries, and
				// destination() and payment() are empty.
				_Pickup      = remarksFromDict(RemarksDict.optJSONArray("Pickup"));
				_Destination = remarksFromDict(RemarksDict.optJSONArray("Destination"));
				_Payment     = remarksFromDict(RemarksDict.optJSONArray("Payment"));
			}
		}
		return true;
	}


//********************************************************************
// Generic Methods
//********************************************************************
	public ArrayList<BookingRemark> pickup() { return _Pickup; }

	public ArrayList<BookingRemark> destination() { return _Destination; }

	public ArrayList<BookingRemark> payment() { return _Payment; }

	/**
	 * A missing key gives null from optJSONArray, which yields an empty list.
	 */
	private ArrayList<BookingRemark> remarksFromDict(JSONArrayEx remarksDict) {
		ArrayList<BookingRemark>	Result;

		Result = new ArrayList<BookingRemark>(0);
		for (int i = 0; remarksDict != null && i < remarksDict.length(); i++) {
			Result.add(new BookingRemark(remarksDict.optJSONObject(i)));
		}

		return Result;
	}
}
