/*
 * Wraps one concrete address (favourite, quick location, directory address or place) together with
 * a remark and a location type, and forwards most address queries to that wrapped object. It can
 * be decoded from a JSON dictionary, deep-copied, or rebuilt from a Parcel.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.utils.JSONObjectEx;

public class BookingLocation implements IAddressDetails, Parcelable {
	
	/**
	 * Getters that forward to this field throw NullPointerException when it is null; only
	 * canEditAddress and isValidAddress check for null.
	 */
	private IAddressDetails _Details;	// Main Location Data
	private BookingRemark _Remark; // Location Remark
	private BookingLocationType _LocationType; // Location Type (Pickup/Destination)
	
    public static final Parcelable.Creator<BookingLocation> CREATOR = new Parcelable.Creator<BookingLocation>() {
        public BookingLocation createFromParcel(Parcel source) {
        	return new BookingLocation(source); 
        }
        
        public BookingLocation[] newArray(int size) {
            return new BookingLocation[size];
        }
    };	
    
	public BookingLocation(IAddressDetails details) {
		_Details = details;
	}
	
	public BookingLocation(JSONObjectEx initDict)  {
		// Both type fields are stored as enum ordinals and default to 0; a number outside the
		// enum's range throws ArrayIndexOutOfBoundsException.
		_LocationType=BookingLocationType.values()[initDict.optInt("LocType",0)];
		final LocationAddressType AddressType=LocationAddressType.values()[initDict.optInt("AddrType",0)];
		// The address type chooses which concrete class decodes its own sub-dictionary; a type
		// with no case here leaves _Details null.
		switch (AddressType) {
		case FavouriteLocation:
			_Details=new BookingFavourite(initDict.optJSONObject("FavPt"));
			break;
		case QuickLocation:
			_Details=new BookingQuickLocation(initDict.optJSONObject("QLoc"));
			break;
		case Address:
			_Details=new BookingDirectoryAddress(initDict.optJSONObject("DirAddr"));
			break;
		case Place:
			_Details=new BookingPlace(initDict.optJSONObject("Place"));
			break;
		}
		_Remark=new BookingRemark(initDict.optJSONObject("Remark"));
	}
	
	public BookingLocation(BookingLocation copy) {
		_LocationType=copy.locationType();
		// Copies by runtime type, so the new location owns its own details; details of any other
		// class leave _Details null.
		if (copy.details() instanceof BookingFavourite) 
		{
			_Details=new BookingFavourite((BookingFavourite)copy.details());
		}
		else if (copy.details() instanceof BookingQuickLocation) 
		{
			_Details=new BookingQuickLocation((BookingQuickLocation)copy.details());
		}
		else if (copy.details() instanceof BookingDirectoryAddress) 
		{
			_Details=new BookingDirectoryAddress((BookingDirectoryAddress)copy.details());
		}
		else if (copy.details() instanceof BookingPlace) 
		{
			_Details=new BookingPlace((BookingPlace)copy.details());
		}
		// A missing remark becomes a fresh empty one, so a copy always carries a remark.
		_Remark=copy.remark()==null ? new BookingRemark() : new BookingRemark(copy.remark());
	}

    public BookingLocation(Parcel source){
        // Reads in the order writeToParcel writes: type ordinal, details, remark. A change to one
        // side needs the same change on the other.
        _LocationType =  BookingLocationType.values()[source.readInt()];
        _Details = source.readParcelable(IAddressDetails.class.getClassLoader());
        _Remark = source.readParcelable(BookingRemark.class.getClassLoader());
    }	
	
	public String addressLine1() {
		return _Details.addressLine1();
	}

	public String addressLine2() {
		return _Details.addressLine2();
	}

	public boolean canEditAddress() {
		// Only locations whose details supply a directory address count as editable.
		return _Details!=null && _Details.directoryAddress()!=null;
	}
	
	public Coordinate coordinate() {
		return _Details.coordinate();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public IAddressDetails details() {
		return _Details;
	}
	
	public BookingDirectoryAddress directoryAddress() {
		return _Details.directoryAddress();
	}
	
	public String fullAddress() {
		return _Details.fullAddress();
	}
	
	public boolean isValidAddress() {
		return _Details !=null && _Details.isValidAddress();
	}

	public BookingLocationType locationType() {
		return _LocationType;
	}

	public String name() {
		return _Details.name();
	}
	
	public void readFromParcel(Parcel source) {
		// Same reading order as the Parcel constructor, used to refill an existing instance.
		_LocationType =  BookingLocationType.values()[source.readInt()];
		_Details = source.readParcelable(IAddressDetails.class.getClassLoader());
		_Remark = source.readParcelable(BookingRemark.class.getClassLoader());		
	}

	public BookingRemark remark() {
		return _Remark;
	}

	public void setDetails(IAddressDetails val) {
		_Details = val;
	}

	public void setLocationType(BookingLocationType type) {
		_LocationType=type;
	}

	public void setRemark(BookingRemark val) {
		_Remark = val;
	}

	public BookingRemark getRemark() {
		return _Remark;
	}
	
	public String subtitle() {
		return _Details.subtitle();
	}

	public String title() {
		return _Details.title();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_LocationType.ordinal());
		dest.writeParcelable(_Details, flags);
		dest.writeParcelable(_Remark, flags);
	}

	@Override
	public String locationId() {
		return _Details.locationId();
	}

	@Override
	public boolean isEqualToLocation(IAddressDetails value) {
		return _Details.isEqualToLocation(value);
	}

	@Override
	public boolean isValidSuburb() {
		return _Details.isValidSuburb();
	}
}
