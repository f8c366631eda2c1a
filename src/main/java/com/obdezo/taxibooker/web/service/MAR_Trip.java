/*
 * Copies a booking's pickup and destination into this JSON object, each as a nested location under
 * "Pickup" or "Destination". configureFrom drives the flow: it takes a fresh location, fills it
 * from the booking, then stores it through the matching setter.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_Trip extends JSONObjectEx {

	public MAR_Trip() {
	}

	public MAR_Trip(Map map) {
		super(map);
	}
	
	public void configureFrom(Booking booking) {
		// A null booking leaves the object unchanged, with neither key written.
		if(booking!=null) {
			MAR_Location pickupAddresss = pickup();
			pickupAddresss.configureFrom(booking.pickup());
			setPickup(pickupAddresss);
			
			MAR_Location destinationAddress = destination();
			destinationAddress.configureFrom(booking.destination());
			setDestination(destinationAddress);
		}
	}
	
	//-----------------------------------------------------------------------------
	// Pickup
	//-----------------------------------------------------------------------------
	public MAR_Location pickup() {
		// Builds a new, empty location on each call instead of reading the stored "Pickup" value,
		// so configureFrom always starts from a blank object.
		return new MAR_Location(new JSONObjectEx().getMap());
	}
	
	public void setPickup(MAR_Location value) {
		try{put("Pickup", value);}catch(JSONExceptionEx ex){}
	}		
	
	//-----------------------------------------------------------------------------
	// Destination
	//-----------------------------------------------------------------------------
	public MAR_Location destination() {
		return new MAR_Location(new JSONObjectEx().getMap());
	}
	
	public void setDestination(MAR_Location value) {
		try{put("Destination", value);}catch(JSONExceptionEx ex){}
	}		
	
}
