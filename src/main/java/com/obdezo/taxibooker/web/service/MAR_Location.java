/*
 * Serialises a BookingLocation as an optional remark plus one address section, chosen by the
 * runtime type of loc.details(). An "AddrType" number records which section is present: FavPt,
 * QLoc, DirAddr or Place. Favourites and quick locations send only id and name. Directory
 * addresses and places send full geocoded address data.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.model.LocationAddressType;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_Location extends JSONObjectEx {
	public MAR_Location() {
		super();
	}

	public MAR_Location(Map<?, ?> map) {
		super(map);
	}
	
	public void configureFrom(BookingLocation loc) {
		if (loc != null) {
			// set up remark
			if (loc.remark() != null) {
				MAR_Remark remark = remark();
				remark.setId(loc.remark().id());
				remark.setNote(loc.remark().text());
				setRemark(remark);
			}
			
			// what type is it?
			if (loc.details() instanceof BookingFavourite) {
				// AddrType is the enum ordinal, so the order of LocationAddressType constants is
				// part of the format. The try wraps the whole branch, so if the AddrType put
				// fails, the section that follows is skipped too.
				try {
					put("AddrType", LocationAddressType.FavouriteLocation.ordinal());
					BookingFavourite favouriteDetails = (BookingFavourite)loc.details();
					MAR_IdAndName favourite = favourite();
					favourite.setId(favouriteDetails.id());
					favourite.setName(favouriteDetails.name());
					setFavourite(favourite);
				} catch (JSONExceptionEx e) {
				}
			} else if (loc.details() instanceof BookingQuickLocation) {
				try {
					put("AddrType", LocationAddressType.QuickLocation.ordinal());
					BookingQuickLocation quickLocationDetails = (BookingQuickLocation)loc.details();
					MAR_IdAndName quickLocation = quickLocation();
					quickLocation.setId(quickLocationDetails.id());
					quickLocation.setName(quickLocationDetails.name());
					setQuickLocation(quickLocation);
				} catch (JSONExceptionEx e) {
				}
			} else if (loc.details() instanceof BookingDirectoryAddress) {
				try {
					// This path goes through MAR_GeocodedAddress, so the address must carry a
					// coordinate.
					put("AddrType", LocationAddressType.Address.ordinal());
					BookingDirectoryAddress addressDetails = (BookingDirectoryAddress)loc.details();
					MAR_GeocodedAddress directoryAddress = directoryAddress();
					directoryAddress.configureFrom(addressDetails);
					setDirectoryAddress(directoryAddress);
				} catch (JSONExceptionEx e) {
				}
			} else if (loc.details() instanceof BookingPlace) {
				try {
					put("AddrType", LocationAddressType.Place.ordinal());
					BookingPlace placeDetails = (BookingPlace)loc.details();
					MAR_Place place = place();
					place.configureFrom(placeDetails);
					setPlace(place);
				} catch (JSONExceptionEx e) {
				}
			}
		}
	}
	
	/**
	 * Each factory here returns a new, empty object; the caller fills it before passing it to the
	 * matching setter.
	 */
	public MAR_Remark remark() {
		return new MAR_Remark(new JSONObjectEx().getMap());
	}

	public void setRemark(MAR_Remark remark) {
		try {
			put("Remark", remark);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_IdAndName favourite() {
		return new MAR_IdAndName(new JSONObjectEx().getMap());
	}

	public void setFavourite(MAR_IdAndName favourite) {
		try {
			put("FavPt", favourite);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_Place place() {
		return new MAR_Place(new JSONObjectEx().getMap());
	}

	public void setPlace(MAR_Place place) {
		try {
			put("Place", place);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_IdAndName quickLocation() {
		return new MAR_IdAndName(new JSONObjectEx().getMap());
	}

	public void setQuickLocation(MAR_IdAndName qLoc) {
		try {
			put("QLoc", qLoc);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_GeocodedAddress directoryAddress() {
		return new MAR_GeocodedAddress(new JSONObjectEx().getMap());
	}

	public void setDirectoryAddress(MAR_GeocodedAddress dirAddr) {
		try {
			put("DirAddr", dirAddr);
		} catch (JSONExceptionEx e) {
		}
	}
}
