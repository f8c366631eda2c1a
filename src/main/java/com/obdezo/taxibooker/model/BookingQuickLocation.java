/*
 * Wraps a quick location from the server and exposes it through IAddressDetails, passing address
 * queries on to its BookingDirectoryAddress. The title is the address and the subtitle is the
 * name; identity and equality depend only on the numeric id. It can be built from JSON, copied, or
 * sent through a Parcel, which is written and read in the order id, name, address.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.utils.JSONObjectEx;

/**
 * A quick location offered by the server: "Id", "Name" and its directory address under "Addr".
 */
public class BookingQuickLocation implements IAddressDetails {
    private int _Id;
    private String _Name;
    private BookingDirectoryAddress _Address;

    public BookingQuickLocation(JSONObjectEx initDict) {
        _Id = initDict.optInt("Id", 0);
        _Name = initDict.optString("Name", "");
        _Address = new BookingDirectoryAddress(initDict.optJSONObject("Addr"));
    }

    /**
     * Deep copy, so editing the copy leaves the source address unchanged.
     */
    public BookingQuickLocation(BookingQuickLocation val) {
        _Id = val.id();
        _Name = new String(val.name());
        // val.name() must be non-null here, because new String(null) throws NullPointerException.
        _Address = new BookingDirectoryAddress(val.directoryAddress());
    }

    public BookingQuickLocation(Parcel source) {
        _Id = source.readInt();
        _Name = source.readString();
        // The address's class loader is passed so the Parcel can find the BookingDirectoryAddress
        // creator.
        _Address = source.readParcelable(BookingDirectoryAddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<BookingQuickLocation> CREATOR
            = new Parcelable.Creator<BookingQuickLocation>() {
        @Override
        public BookingQuickLocation createFromParcel(Parcel source) {
            return new BookingQuickLocation(source);
        }

        @Override
        public BookingQuickLocation[] newArray(int size) {
            return new BookingQuickLocation[size];
        }
    };

    public int id() {
        return _Id;
    }

    @Override
    public String name() {
        return _Name;
    }

    /**
     * Example: a place with id 5 yields addressLine2(), while a missing place, or one with id 0,
     * yields the whole fullAddress().
     */
    @Override
    public String fullAddress() {
        // As for favourites, a named place already gives line one, so line two is the address.
        return _Address.place() != null && _Address.place().id() > 0 ? _Address.addressLine2() : _Address.fullAddress();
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
    public Coordinate coordinate() {
        return _Address.coordinate();
    }

    @Override
    public String title() {
        return fullAddress();
    }

    @Override
    public String subtitle() {
        return _Name;
    }

    @Override
    public BookingDirectoryAddress directoryAddress() {
        return _Address;
    }

    @Override
    public boolean isValidAddress() {
        return _Address.isValidAddress();
    }

    @Override
    public boolean isValidSuburb() {
        // Quick locations come from the server and always count as having a valid suburb.
        return true;
    }

    @Override
    public String locationId() {
        // Example: id 12 with full address "1 Main St" gives "12_1 Main St"; the address part
        // follows the same place rule as fullAddress().
        return String.format("%d_%s", _Id, fullAddress());
    }

    @Override
    public boolean isEqualToLocation(IAddressDetails value) {
        // Only the id is compared, so two quick locations with the same id match even when their
        // addresses differ, and any other IAddressDetails type never matches.
        return value instanceof BookingQuickLocation && ((BookingQuickLocation) value)._Id == _Id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_Id);
        dest.writeString(_Name);
        dest.writeParcelable(_Address, flags);
    }
}
