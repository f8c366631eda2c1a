/*
 * Serialises a saved favourite location as an id and name plus a geocoded address under the "Addr"
 * key.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_Favourite extends MAR_IdAndName {
	public MAR_Favourite() {
		super();
	}

	public MAR_Favourite(Map<?, ?> map) {
		super(map);
	}
	
	public void configureFrom(BookingFavourite favourite) {
		setId(favourite.id());
		setName(favourite.name());
		
		// The favourite's directory address must be non-null, because MAR_DirAddr.configureFrom
		// dereferences it without checking.
		MAR_GeocodedAddress addr = directoryAddress();
		addr.configureFrom(favourite.directoryAddress());
		setDirectoryAddress(addr);
	}
	
	public MAR_GeocodedAddress directoryAddress() {
		return new MAR_GeocodedAddress(new JSONObjectEx().getMap());
	}
	
	public void setDirectoryAddress(MAR_GeocodedAddress address) {		
		try {
			put("Addr", address);
		} catch (JSONExceptionEx e) {
		}
	}
}
