/*
 * Turns a BookingDirectoryAddress into JSON address fields: unit and street numbers, house name,
 * post code, street with designation, suburb, place and business name. Text fields are written
 * only when non-empty. Id-and-name sections are written only when their source object exists and
 * has a non-zero id. Keys for missing values are therefore omitted rather than sent empty.
 */
package com.obdezo.taxibooker.web.service;

import android.text.TextUtils;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_DirAddr extends JSONObjectEx {
	public MAR_DirAddr() {
		super();
	}

	public MAR_DirAddr(Map<?, ?> map) {
		super(map);
	}

	/**
	 * bookingDirectoryAddress is dereferenced without a null check, so callers must pass a real
	 * address. Calling this on an object that already holds keys only adds or overwrites keys; it
	 * never removes them.
	 */
	public void configureFrom(BookingDirectoryAddress bookingDirectoryAddress) {
		if (bookingDirectoryAddress.unitNumber() != null && !TextUtils.isEmpty(bookingDirectoryAddress.unitNumber()))
			setUnitNumber(bookingDirectoryAddress.unitNumber());
		
		if (bookingDirectoryAddress.streetNumber() != null && !TextUtils.isEmpty(bookingDirectoryAddress.streetNumber()))
			setStreetNumber(bookingDirectoryAddress.streetNumber());
		
		// The emptiness test trims the house name but the untrimmed value is stored. "   " is
		// skipped, while " Rose Villa " is sent with its spaces.
		if (bookingDirectoryAddress.houseName() != null && !TextUtils.isEmpty(bookingDirectoryAddress.houseName().trim()))
			setHouseName(bookingDirectoryAddress.houseName());
		
		if (bookingDirectoryAddress.postCode() != null && !TextUtils.isEmpty(bookingDirectoryAddress.postCode()))
			setPostCode(bookingDirectoryAddress.postCode());
		
		// The gate tests street().id(), but the two sub-objects take streetId() and
		// designationId(). Street and Designation are always written together. A Name goes into
		// each only when its text is non-empty, so an unnamed street has an Id but no Name key.
		if (bookingDirectoryAddress.street() != null && 
			bookingDirectoryAddress.street().id() != 0)	{
			MAR_IdAndName street = street();
			street.setId(bookingDirectoryAddress.street().streetId());
			if (bookingDirectoryAddress.street().streetName() != null &&
				!TextUtils.isEmpty(bookingDirectoryAddress.street().streetName()))
				street.setName(bookingDirectoryAddress.street().streetName());
			setStreet(street);

			MAR_IdAndName designation = designation();
			designation.setId(bookingDirectoryAddress.street().designationId());
			if (bookingDirectoryAddress.street().designation() != null &&
				!TextUtils.isEmpty(bookingDirectoryAddress.street().designation()))
				designation.setName(bookingDirectoryAddress.street().designation());
			setDesignation(designation);
		}
		
		// Suburb follows the same rule: no key when the suburb is null or its id is 0, and no Name
		// when the name is empty.
		if (bookingDirectoryAddress.suburb() != null &&
			bookingDirectoryAddress.suburb().id() != 0) {
			MAR_IdAndName suburb = suburb();
			suburb.setId(bookingDirectoryAddress.suburb().id());
			if (bookingDirectoryAddress.suburb().name() != null &&
				!TextUtils.isEmpty(bookingDirectoryAddress.suburb().name()))
				suburb.setName(bookingDirectoryAddress.suburb().name());
			setSuburb(suburb);
		}
		
		// Place uses the same id-and-name gate as suburb.
		if (bookingDirectoryAddress.place() != null &&
			bookingDirectoryAddress.place().id() != 0) {
			MAR_IdAndName place = place();
			place.setId(bookingDirectoryAddress.place().id());
			if (bookingDirectoryAddress.place().name() != null &&
				!TextUtils.isEmpty(bookingDirectoryAddress.place().name()))
				place.setName(bookingDirectoryAddress.place().name());
			setPlace(place);
		}

		if (bookingDirectoryAddress.businessName() != null &&
			!TextUtils.isEmpty(bookingDirectoryAddress.businessName())) {
			setBusninessName(bookingDirectoryAddress.businessName());
		}
	}
	
	public void setUnitNumber(String unitNumber) {
		try {
			put("UnitNo", unitNumber);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setStreetNumber(String streetNumber) {
		try {
			put("StreetNo", streetNumber);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setHouseName(String houseName) {
		try {
			put("HouseName", houseName);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setPostCode(String postCode) {
		try {
			put("PostCode", postCode);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setBusninessName(String businessName) {
		try {
			put("BusinessName", businessName);
		} catch (JSONExceptionEx e) {
		}
	}
	
	/**
	 * street(), designation(), suburb() and place() each return a new, empty MAR_IdAndName on its
	 * own map, to be filled before being passed to the matching setter.
	 */
	public MAR_IdAndName street() {
		return new MAR_IdAndName(new JSONObjectEx().getMap());
	}

	public void setStreet(MAR_IdAndName street) {
		try {
			put("Street", street);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_IdAndName designation() {
		return new MAR_IdAndName(new JSONObjectEx().getMap());
	}

	public void setDesignation(MAR_IdAndName designation) {
		try {
			put("Designation", designation);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_IdAndName suburb() {
		return new MAR_IdAndName(new JSONObjectEx().getMap());
	}
	
	public void setSuburb(MAR_IdAndName suburb) {
		try {
			put("Suburb", suburb);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_IdAndName place() {
		return new MAR_IdAndName(new JSONObjectEx().getMap());
	}

	public void setPlace(MAR_IdAndName place) {
		try {
			put("Place", place);
		} catch (JSONExceptionEx e) {
		}
	}
}
