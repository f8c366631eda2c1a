/*
 * A named rank paired with a BookingDirectoryAddress. It is built from JSON or rebuilt from a
 * Parcel, where the address travels as a nested parcelable. The title, subtitle and coordinate
 * methods expose the name, and the address's street and coordinate, as one display item.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.utils.JSONObjectEx;

public class Rank implements Parcelable {

	private String _Name;
	private BookingDirectoryAddress _Address;

	public Rank(JSONObjectEx initDict)
	{
		_Name = initDict.optString("Name", "");
		// The "Addr" sub-object is handed unchanged to the BookingDirectoryAddress constructor,
		// which decides how a missing object is handled.
		_Address = new BookingDirectoryAddress(initDict.optJSONObject("Addr"));
	}

	public Rank(Parcel source)
	{
		_Name = source.readString();
		// BookingDirectoryAddress's class loader is passed so Parcel can find the nested type when
		// it unmarshals.
		_Address = source.readParcelable(BookingDirectoryAddress.class.getClassLoader());
	}

	public String name()
	{
		return _Name;
	}

	public BookingDirectoryAddress directoryAddress()
	{
		return _Address;
	}

	public static final Parcelable.Creator<Rank> CREATOR = new Parcelable.Creator<Rank>()
		  {
			    public Rank createFromParcel(Parcel source)
			    {
			    	return new Rank(source);
			    }

			    public Rank[] newArray(int size)
			    {
			      return new Rank[size];
			    }
		  };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_Name);
		// The address is written after the name; both readers expect the same order.
		dest.writeParcelable(_Address, flags);
	}

	public void readFromParcel(Parcel source)
	{
		_Name = source.readString();
		_Address = source.readParcelable(BookingDirectoryAddress.class.getClassLoader());
	}

	public String title() { return _Name; }

	/**
	 * Both this method and coordinate read through _Address, so they need it to be non-null.
	 */
	public String subtitle() {
		return _Address.streetAddress();
	}

	public Coordinate coordinate() {
		return _Address.coordinate();
	}

}
