/*
 * Builds a fleet from a server JSON object, from another fleet or from a Parcel, and writes itself
 * back to a Parcel. Car type lookups go through the live list, which callers can change, since
 * carTypes() returns it directly.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.ArrayList;

/**
 * A taxi fleet: "Id", "Name", its "CarTypes" and the "IsDefault" and "IsPriceQuoteEnabled" flags.
 * The car type list is never null.
 */
public class Fleet implements Parcelable
{
	private int _Id;
	private String _Name;
	private boolean _IsDefault;
	private boolean _IsPriceQuoteEnabled;
	private ArrayList<CarType> _CarTypes = new ArrayList<CarType>(0);

	public Fleet(JSONObjectEx initDict)
	{
		// Missing or unreadable keys fall back to 0, empty text and false. A missing "CarTypes"
		// array leaves the list empty.
		_Id = initDict.optInt("Id", 0);
		_Name = initDict.optString("Name", "");
		_IsDefault = initDict.optBoolean("IsDefault", false);
		_IsPriceQuoteEnabled = initDict.optBoolean("IsPriceQuoteEnabled", false);
		JSONArrayEx CarTypesDict = initDict.optJSONArray("CarTypes");
		if (CarTypesDict != null)
			for (int I = 0; I < CarTypesDict.length(); I++)
				_CarTypes.add(new CarType(CarTypesDict.optJSONObject(I)));
	}

	/**
	 * Deep copy; the car types are copied too.
	 */
	public Fleet(Fleet copy)
	{
		_Id = copy._Id;
		_Name = copy._Name;
		_IsDefault = copy._IsDefault;
		_IsPriceQuoteEnabled = copy._IsPriceQuoteEnabled;
		for (CarType CurCarType : copy._CarTypes)
			_CarTypes.add(new CarType(CurCarType));
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them: id, name, the two flags as 1
	 * or 0, then the car types. Changing one side alone misreads every later field.
	 */
	public Fleet(Parcel source)
	{
		_Id = source.readInt();
		_Name = source.readString();
		_IsDefault = (source.readInt() == 1);
		_IsPriceQuoteEnabled = (source.readInt() == 1);
		source.readTypedList(_CarTypes, CarType.CREATOR);
	}

	public int id()
	{
		return _Id;
	}

	public String name()
	{
		// A name read from a Parcel can be null, so it is returned as empty text.
		return _Name == null ? "" : _Name;
	}

	public ArrayList<CarType> carTypes()
	{
		return _CarTypes;
	}

	public boolean isDefault()
	{
		return _IsDefault;
	}

	public void setAsDefault()
	{
		// Nothing in the class clears the flag again once it is set.
		_IsDefault = true;
	}

	public boolean isPriceQuoteEnabled()
	{
		return _IsPriceQuoteEnabled;
	}

	/**
	 * The first car type, or null for a fleet without any.
	 */
	public CarType defaultVehicleType()
	{
		return _CarTypes.isEmpty() ? null : _CarTypes.get(0);
	}

	/**
	 * The car type with the given id, falling back to the default vehicle type when none matches.
	 */
	public CarType findCarTypeById(int carTypeId)
	{
		// Example: with car types of ids 3 and 7, id 7 returns the second, id 9 falls back to the
		// first (id 3), and a fleet with no car types gives null.
		for (CarType CurCarType : _CarTypes)
			if (CurCarType.id() == carTypeId)
				return CurCarType;
		return defaultVehicleType();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(_Id);
		dest.writeString(_Name);
		dest.writeInt(_IsDefault ? 1 : 0);
		dest.writeInt(_IsPriceQuoteEnabled ? 1 : 0);
		dest.writeTypedList(_CarTypes);
	}

	public static final Parcelable.Creator<Fleet> CREATOR = new Parcelable.Creator<Fleet>()
	{
		public Fleet createFromParcel(Parcel in)
		{
			return new Fleet(in);
		}

		public Fleet[] newArray(int size)
		{
			return new Fleet[size];
		}
	};
}
