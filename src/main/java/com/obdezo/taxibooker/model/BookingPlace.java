/*
 * A named place with a numeric id and a full directory address, usable as a booking location and
 * as a description line. Address text and coordinates come from the wrapped
 * BookingDirectoryAddress. descriptionEx and suburbDetails format parts of that address and add
 * the post code only when the remote settings enable post codes. Instances can be decoded from
 * JSON, built from an address's place, copied, or parcelled.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IDescriptionLine;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.utils.StringEx;

public class BookingPlace implements IAddressDetails, IDescriptionLine, Parcelable {
	
	private int _Id;	// Id
	private String _Name; // Place Name
	private BookingDirectoryAddress _Address;	// Main Address Data

    public BookingPlace() {
		_Name = "";
		_Address = new BookingDirectoryAddress();
	}
	
	public BookingPlace(JSONObjectEx initDict)  {
		_Id=initDict.optInt("Id", 0);
		_Name=initDict.optString("Name","");
		_Address=new BookingDirectoryAddress(initDict.optJSONObject("Addr"));
		// Coordinates that fail isValidCoords are replaced with a new Coordinate instead of
		// keeping the decoded value.
		if (!_Address.coordinate().isValidCoords()) {
			_Address.setCoord(new Coordinate());
		}
	}
	
	public BookingPlace(BookingDirectoryAddress initAddr) {
		// Takes the id and name from the address's place and builds a copy of the address with
		// BookingDirectoryAddress's copy constructor.
		_Id = initAddr.place().id();
		_Name = new String(initAddr.place().name());
		_Address= new BookingDirectoryAddress(initAddr);
	}
	
	public BookingPlace(BookingPlace copy) {
		_Id = copy._Id;
		_Name = new String(copy._Name);
		_Address = new BookingDirectoryAddress(copy._Address);
	}

    public BookingPlace(Parcel source){
        // Field order must match writeToParcel: id, name, address.
        _Id = source.readInt();
        _Name = source.readString();
        _Address = source.readParcelable(BookingDirectoryAddress.class.getClassLoader());   
    }	
	
	public static final Parcelable.Creator<BookingPlace> CREATOR = new Parcelable.Creator<BookingPlace>() {
		@Override
		public BookingPlace createFromParcel(Parcel source) {
			return new BookingPlace(source);
		}

		@Override
		public BookingPlace[] newArray(int size) {
			return new BookingPlace[size];
		}
	};

	public int id() {
		return _Id;
	}
	
	public String name() {
		return _Name;
	}
	
    public void setName(String value) {
        _Name = value;
    }
	
	public BookingDirectoryAddress address() {
		return _Address;
	}
	
	public void setAddress(BookingDirectoryAddress address) {
		_Address = address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel source) {
		_Id = source.readInt();
        _Name = source.readString();
        _Address = source.readParcelable(BookingDirectoryAddress.class.getClassLoader());
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_Id);
        dest.writeString(_Name);
        dest.writeParcelable(_Address, flags);
	}
	
	public String description() {
		if (_Name != null && !TextUtils.isEmpty(_Name)) {
			return _Name;
		} else
			return "";
	}
	
	@Override
    public String descriptionEx() {
		// An id of 0 yields an empty line.
		if (_Id==0) return "";
		// With post codes enabled, five parts are joined: unit, street number, street, suburb and
		// post code. Otherwise the post code is dropped and the count becomes 4; in each call here
		// the leading number equals the number of parts that follow.
		return TaxiBookerModel
				.instance()
				.remoteSettings()
				.postCodesEnabled() ? StringEx
				.stringsByAddressFormat(5, "", _Address.unitNumber(), " ",
						_Address.streetNumber(), " ",
						_Address.street() != null ? _Address.street().description() : "", " ",
						_Address.suburb() != null ? _Address.suburb().description() : null, " ",
						_Address.postCode()) : StringEx.stringsByAddressFormat(
				4, "", _Address.unitNumber(), " ", _Address.streetNumber(),
				" ", _Address.street() != null ? _Address.street().description() : "", " ",
				_Address.suburb() != null ? _Address.suburb().description() : null);
	}

	@Override
	public String suburbDetails() {
		return TaxiBookerModel
				.instance()
				.remoteSettings()
				.postCodesEnabled() ? StringEx.stringsByAddressFormat(2, "",
				_Address.suburb() != null ? _Address.suburb().description() : null, " ", _Address.postCode())
				: StringEx.stringsByAddressFormat(1, "", _Address.suburb() != null ? _Address.suburb()
						.description() : null);
	}

	@Override
	public String title() {
		// The title shows the address and the subtitle shows the place name.
		return fullAddress();
	}

	@Override
	public String subtitle() {
		return _Name;
	}

	@Override
	public String fullAddress() {
		return _Address.fullAddress();
	}

	@Override
	public String addressLine1() {
		return _Address.addressLine1();
	}

	@Override
	public String addressLine2() {
		return _Address.addressLine2();
	}

	@Override
	public String locationId() {
		// Joins the id and the full address, so id 42 with "1 Main St" gives "42_1 Main St".
		return String.format("%d_%s", _Id, fullAddress());
	}

	@Override
	public Coordinate coordinate() {
		return _Address.coordinate();
	}

	@Override
	public BookingDirectoryAddress directoryAddress() {
		return _Address;
	}

	@Override
	public boolean isValidAddress() {
		return true;
	}

	@Override
	public boolean isEqualToLocation(IAddressDetails value) {
		// Matches on the id alone and only against another BookingPlace, so two places with the
		// same id but different addresses count as equal.
		if (value instanceof BookingPlace) {
		     BookingPlace Place = (BookingPlace) value;
		     return Place.id() == _Id;
		 }
		 return false;
	}
	
	public boolean isValidSuburb() {
        return true;
    }
}
