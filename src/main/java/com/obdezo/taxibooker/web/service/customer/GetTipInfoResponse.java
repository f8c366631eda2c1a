/*
 * Decodes the tips reply into a list of TipInfo objects. The constructor nulls Tips and runs
 * init() when raw data is present. init rebuilds Tips from stampedDataList() only when success()
 * is true and inSync() is No. When either check fails, Tips keeps its prior value, so list()
 * returns null for a fresh response.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.model.TipInfo;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedResponse;

import java.util.ArrayList;

public class GetTipInfoResponse extends JSONDataStampedResponse{

	//********************************************************************
	// Instance Variable
	//********************************************************************
	private ArrayList<TipInfo> Tips;

	//********************************************************************
	// Constructor
	//********************************************************************
	public GetTipInfoResponse(JSONObjectEx rawData){
		super(rawData);
		Tips = null;

		if(rawData() != null){
			init();
		}
	}

	//********************************************************************
	// Generic Methods
	//********************************************************************

	/**
	 * Initialisation method
	 * @return false if the stamped data list is missing, true otherwise
	 */
	public boolean init(){
		boolean Result = false;
		JSONArrayEx TipsDict;
		int TipsCount, i;

		if(success()) {
			if(inSync() == JSONResponse.InSyncCode.No){
				Tips = new ArrayList<TipInfo>(0);

				//Get the Tips List from the data stamp
				TipsDict = stampedDataList();
				// Tips is already an empty list here, so after this false return list() gives an
				// empty list, not null.
				if (TipsDict == null){
					return Result;
				}
				TipsCount = TipsDict.length();
				if(TipsCount > 0){
					for (i = 0; i < TipsCount; i++){
						// Elements are added in array order, one TipInfo for each index from 0 to
						// TipsCount - 1.
						Tips.add(new TipInfo(TipsDict.optJSONObject(i)));
					}
				}
			}
		}
		Result = true;
		return Result;
	}

	public ArrayList<TipInfo> list(){
		return Tips;
	}
}
