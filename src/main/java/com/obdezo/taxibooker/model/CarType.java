/*
 * Describes a car type built from JSON, by copy or from a Parcel, which is written in the order
 * id, name, notification message. isNominated compares with the model's nominated type by id, so
 * copies and instances restored from a Parcel still match.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.utils.JSONObjectEx;

/**
 * A vehicle type of a fleet: "Id", description "Desc" and notification text "NMsg".
 */
public class CarType implements Parcelable
{
	private int _Id;
	private String _Name;
	private String _NotificationMessage;

	public CarType(JSONObjectEx initDict)
	{
		// Missing keys give id 0 and empty strings.
		_Id = initDict.optInt("Id", 0);
		_Name = initDict.optString("Desc", "");
		_NotificationMessage = initDict.optString("NMsg", "");
	}

	public CarType(CarType copy)
	{
		_Id = copy._Id;
		// Strings are immutable, so sharing them keeps the copy independent of the source.
		_Name = copy._Name;
		_NotificationMessage = copy._NotificationMessage;
	}

	public CarType(Parcel source)
	{
		_Id = source.readInt();
		_Name = source.readString();
		_NotificationMessage = source.readString();
	}

	public int id()
	{
		return _Id;
	}

	public String name()
	{
		// The Parcel can restore null strings, and these getters turn them into "".
		return _Name == null ? "" : _Name;
	}

	public String notificationMessage()
	{
		return _NotificationMessage == null ? "" : _NotificationMessage;
	}

	/**
	 * True for the car type the model holds as the nominated one, matched by id.
	 */
	public boolean isNominated()
	{
		CarType Nominated = TaxiBookerModel.instance().nominatedCarType();
		// The model must exist; when it has no nominated type, every car type returns false.
		return Nominated != null && Nominated.id() == _Id;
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
		dest.writeString(_NotificationMessage);
	}

	public static final Parcelable.Creator<CarType> CREATOR = new Parcelable.Creator<CarType>()
	{
		public CarType createFromParcel(Parcel in)
		{
			return new CarType(in);
		}

		public CarType[] newArray(int size)
		{
			return new CarType[size];
		}
	};
}
