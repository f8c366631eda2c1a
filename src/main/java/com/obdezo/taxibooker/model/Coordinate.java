/*
 * Stores a latitude and longitude pair, copied and parcelled as two doubles with latitude first.
 * isValidCoords tells real positions apart from the 1000 marker that makeInavid sets.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Latitude and longitude in degrees. 1000 lies outside both ranges and marks "no coordinate"; a
 * new coordinate starts that way.
 */
public class Coordinate implements Parcelable
{
	private double _Latitude;
	private double _Longitude;

	public Coordinate()
	{
		makeInavid();
	}

	public Coordinate(Coordinate copy)
	{
		// The values are copied, so the new coordinate can change without affecting the source.
		_Latitude = copy._Latitude;
		_Longitude = copy._Longitude;
	}

	public Coordinate(Parcel source)
	{
		_Latitude = source.readDouble();
		_Longitude = source.readDouble();
	}

	public double latitude()
	{
		return _Latitude;
	}

	public void setLatitude(double value)
	{
		_Latitude = value;
	}

	public double longitude()
	{
		return _Longitude;
	}

	public void setLongitude(double value)
	{
		_Longitude = value;
	}

	public void makeInavid()
	{
		_Latitude = 1000;
		_Longitude = 1000;
	}

	/**
	 * Valid when both values lie in their ranges, so the 1000 marker (or NaN) is never valid.
	 */
	public boolean isValidCoords()
	{
		// Example: (-33.9, 151.2) passes; (90, 180) passes because the bounds are inclusive;
		// (1000, 1000) fails because 1000 > 90.
		return Math.abs(_Latitude) <= 90 && Math.abs(_Longitude) <= 180;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(_Latitude);
		dest.writeDouble(_Longitude);
	}

	public static final Parcelable.Creator<Coordinate> CREATOR = new Parcelable.Creator<Coordinate>()
	{
		public Coordinate createFromParcel(Parcel in)
		{
			return new Coordinate(in);
		}

		public Coordinate[] newArray(int size)
		{
			return new Coordinate[size];
		}
	};
}
