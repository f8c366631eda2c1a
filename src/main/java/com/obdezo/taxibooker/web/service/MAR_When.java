/*
 * Fills a JSON object with a booking's timing, either the "NextAvailable" flag or a specific
 * "Time", chosen by configureFrom from the BookingWhen.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.model.BookingWhen;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Date;
import java.util.Map;

public class MAR_When extends JSONObjectEx {

	public MAR_When() {
	}

	public MAR_When(Map object) {
		super(object);
	}
	
	public void configureFrom(BookingWhen when) {
		// Each call writes exactly one of the two keys, and neither setter removes the other key.
		if(when.nextAvailable()) {
			// if next available is specified (ASAP)
			setNextAvailable(true);
		}else {
			// otherwise set specific time
			setTime(when.time());
		}
	}
	
	//-----------------------------------------------------------------------------
	// NextAvailable
	//-----------------------------------------------------------------------------
	public void setNextAvailable(boolean value) {
		try{put("NextAvailable", value);}catch(JSONExceptionEx ex){}
	}		
	
	//-----------------------------------------------------------------------------
	// Time
	//-----------------------------------------------------------------------------
	public void setTime(Date value) {
		// The Date object itself is stored, and how it is written out is up to JSONObjectEx.
		try{put("Time", value);}catch(JSONExceptionEx ex){}
	}		
	
	
}
