/*
 * Wraps a BookingDirectoryAddress with a saved favourite's id, name and a new flag, and forwards
 * most address queries to the wrapped address. New favourites start with id 0 and a blank or
 * copied address, while JSON ones take id, name and the "Addr" dictionary. Identity is the id:
 * equality and locationId both use it. Parcels carry id, name and address, but not the new flag.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.utils.JSONObjectEx;

public class BookingFavourite implements IAddressDetails {
    /**
     * Only the no-argument, address and JSON constructors set this; the copy and Parcel
     * constructors leave Java's default false.
     */
    boolean _IsNew;
    private int _Id;
    private String _Name;
    private BookingDirectoryAddress _Address;

    public BookingFavourite() {
        _IsNew = true;
        _Id = 0;
        _Name = "";
        _Address = new BookingDirectoryAddress();
    }

    public BookingFavourite(BookingDirectoryAddress addr) {
        _IsNew = true;
        _Id = 0;
        _Name = "";
        // Copies addr, so later edits to the favourite do not change the caller's address.
        _Address = new BookingDirectoryAddress(addr);
    }

    public BookingFavourite(JSONObjectEx initDict) {
        _IsNew = false;
        _Id = initDict.optInt("Id", 0);
        _Name = initDict.optString("Name", "");
        _Address = new BookingDirectoryAddress(initDict.optJSONObject("Addr"));
    }

    public BookingFavourite(BookingFavourite val) {
        _Id = val.id();
        _Name = new String(val.name());
        // A null source address gives a blank one; otherwise a deep copy is made.
        _Address = val.directoryAddress() == null ? new BookingDirectoryAddress() : new BookingDirectoryAddress(val.directoryAddress());
    }

    public static final Parcelable.Creator<BookingFavourite> CREATOR
            = new Parcelable.Creator<BookingFavourite>() {
        @Override
        public BookingFavourite createFromParcel(Parcel source) {
            return new BookingFavourite(source);
        }

        @Override
        public BookingFavourite[] newArray(int size) {
            return new BookingFavourite[size];
        }
    };

    public BookingFavourite(Parcel source) {
        _Id = source.readInt();
        _Name = source.readString();
        _Address = source.readParcelable(BookingDirectoryAddress.class.getClassLoader());
    }

    public int id() {
        return _Id;
    }

    @Override
    public String name() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public void setAddress(BookingDirectoryAddress value) {
        _Address = value;
    }

    public boolean isNew() {
        return _IsNew;
    }

    public void setIsNew(boolean value) {
        _IsNew = value;
    }

    @Override
    public String fullAddress() {
        // A place with a positive id shows addressLine2 instead of the full address; with place id
        // 7 and post code "2000" and no street address, that is "2000".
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
        // Always true, whatever the wrapped address holds.
        return true;
    }

    @Override
    public String locationId() {
        // Prefixes the id, so id 12 gives "12_" followed by the full address.
        return String.format("%d_%s", _Id, fullAddress());
    }

    @Override
    public boolean isEqualToLocation(IAddressDetails value) {
        boolean isSame = false;

        if (value instanceof BookingFavourite) {
            BookingFavourite Favourite = (BookingFavourite) value;
            // Only ids are compared, so two unsaved favourites, both with id 0, count as the same
            // location.
            isSame = Favourite._Id == _Id;
        }
        return isSame;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor and readFromParcel; since _IsNew is not
        // written, a restored favourite reports isNew as false.
        dest.writeInt(_Id);
        dest.writeString(_Name);
        dest.writeParcelable(_Address, flags);
    }
}
