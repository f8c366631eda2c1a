/*
 * Builds the JSON body for a fare-estimate request. It carries only the trip, time, fleet and car
 * type of a Booking, using the same keys and the same create, configure, store steps as the
 * booking-creation parameters.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_FareEstimateParameters extends JSONObjectEx {
	public MAR_FareEstimateParameters() {
		super();
	}

	public MAR_FareEstimateParameters(Map<?, ?> map) {
		super(map);
	}
	
	/**
	 * A null booking leaves the object empty. Otherwise fleet and vehicleType must be non-null,
	 * since their ids are read directly.
	 */
	public void configureFrom(Booking booking) {
		if (booking != null) {		
			MAR_Trip trip = trip();
			trip.configureFrom(booking);
			setTrip(trip);
			
			MAR_When when = when();
			when.configureFrom(booking.when());
			setWhen(when);
			
			MAR_Id32 fleet = fleet();
			fleet.setId(booking.fleet().id());
			setFleet(fleet);
			
			MAR_Id32 carType = carType();
			carType.setId(booking.vehicleType().id());
			setCarType(carType);
		}
	}
	
	/**
	 * These factories are private, so callers outside the class can only supply ready-made
	 * sections through the public setters.
	 */
	private MAR_Trip trip() {
		return new MAR_Trip(new JSONObjectEx().getMap());
	}
	
	public void setTrip(MAR_Trip trip) {
		try {
			put("Trip", trip);
		} catch (JSONExceptionEx e) {
		}
	}
	
	private MAR_When when() {
		return new MAR_When(new JSONObjectEx().getMap());
	}
	
	public void setWhen(MAR_When when) {
		try {
			put("When", when);
		} catch (JSONExceptionEx e) {
		}
	}
	
	private MAR_Id32 fleet() {
		return new MAR_Id32(new JSONObjectEx().getMap());
	}
	
	public void setFleet(MAR_Id32 fleet) {
		try {
			put("Fleet", fleet);
		} catch (JSONExceptionEx e) {
		}
	}
	
	private MAR_Id32 carType() {
		return new MAR_Id32(new JSONObjectEx().getMap());
	}
	
	public void setCarType(MAR_Id32 carType) {
		try {
			put("CarType", carType);
		} catch (JSONExceptionEx e) {
		}
	}

}
