/*
 * A place identified by an integer id with a display name. It can be built from JSON, from
 * explicit values, by copying, or from a Parcel. Two places count as equal when their ids match,
 * whatever their names.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.utils.JSONObjectEx;

public class Place implements Parcelable {

	private int _Id;
	private String _Name;

	public Place(JSONObjectEx initDict) {

		// Missing keys fall back to id 0 and an empty name.
		_Id = initDict.optInt("Id", 0);
		_Name = initDict.optString("Name", "");
	}
	
	public Place(int id, String name)
	{
		_Id = id;
		// A null name throws a NullPointerException here.
		_Name = new String(name);
	}

	public Place(Place copy)
	{
		if (copy != null)
		{
			_Id = copy._Id;
			_Name = new String(copy._Name);
		}
		else
		{
			// The id keeps its default of 0, so a copy made from null equals any other place whose
			// id is 0.
			_Name = "";
		}
	}

	public Place(Parcel source) {
		_Id = source.readInt();
		_Name = source.readString();
	}

	/**
	 * Only the id is compared, so Place(5, "A") equals Place(5, "B").
	 */
	@Override
	public boolean equals(Object obj) {
		boolean Result = true;

		if (this == obj)
		{
			Result = true;
		}
		else if (!(obj instanceof Place))
		{
			Result = false;
		}
		else
		{
			Place Obj =(Place)obj;
			if (this.id()!=Obj.id())
				Result = false;
		}

		return Result;

	}

	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>()
			{
		public Place createFromParcel(Parcel source)
		{
			return new Place(source);
		}

		public Place[] newArray(int size)
		{
			return new Place[size];
		}
			};

			public int id() {
				return _Id;
			}

			public String name() {
				return _Name;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// Writes the int first, then the string; both parcel readers follow the same
				// order.
				dest.writeInt(_Id);
				dest.writeString(_Name);
			}

			public void readFromParcel(Parcel source)
			{
				_Id = source.readInt();
				_Name = source.readString();
			}
}
