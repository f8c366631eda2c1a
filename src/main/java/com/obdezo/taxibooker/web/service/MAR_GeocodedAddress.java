/*
 * Extends the directory-address JSON with a "Coord" section holding latitude and longitude.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_GeocodedAddress extends MAR_DirAddr {
	public MAR_GeocodedAddress() {
		super();
	}

	public MAR_GeocodedAddress(Map<?, ?> map) {
		super(map);
	}

	@Override
	public void configureFrom(BookingDirectoryAddress bookingDirectoryAddress) {
		super.configureFrom(bookingDirectoryAddress);
		
		// The base fields are written first, then the coordinate. The address's coordinate is read
		// without a null check, so it must be present.
		MAR_Coordinate coord = coordinate();
		coord.setLatitude(bookingDirectoryAddress.coordinate().latitude());
		coord.setLongitude(bookingDirectoryAddress.coordinate().longitude());
		SetCoordinate(coord);
	}
	
	public MAR_Coordinate coordinate() {
		return new MAR_Coordinate(new JSONObjectEx().getMap());
	}
	
	public void SetCoordinate(MAR_Coordinate coord) {
		try {
			put("Coord", coord);
		} catch (JSONExceptionEx e) {
		}
	}
}
