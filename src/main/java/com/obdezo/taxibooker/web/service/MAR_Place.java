/*
 * Serialises a named place as an id and name plus its geocoded directory address under "Addr".
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_Place extends MAR_IdAndName {
	public MAR_Place() {
		super();
	}

	public MAR_Place(Map<?, ?> map) {
		super(map);
	}
	
	public void configureFrom(BookingPlace place) {
		setId(place.id());
		setName(place.name());
		
		// The place's directory address and its coordinate must be non-null, since both are
		// dereferenced during configuration.
		MAR_GeocodedAddress addr = addr();
		addr.configureFrom(place.directoryAddress());
		setAddr(addr);
	}
	
	public MAR_GeocodedAddress addr() {
		return new MAR_GeocodedAddress(new JSONObjectEx().getMap());
	}

	public void setAddr(MAR_GeocodedAddress Addr) {
		try {
			put("Addr", Addr);
		} catch (JSONExceptionEx e) {
		}
	}
}
