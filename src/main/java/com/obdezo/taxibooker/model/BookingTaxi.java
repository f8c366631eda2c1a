/*
 * Tracks the taxi assigned to a booking: it is built from JSON or a Parcel, shown as the car
 * number over the last-contact time, and measured against the pickup with Android's Location
 * distance. updateFrom merges a later report into this same object, copying the coordinate so the
 * two taxis never share one, and finishes the task only on a real change. The Parcel order is car
 * number, coordinate, contact time.
 */
package com.obdezo.taxibooker.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Date;

/**
 * The taxi on a booking, from the status update's "Taxi": "CarNumber", "Coordinate" (Lat, Lng)
 * and "LastContactTime". A booking with no taxi yet gets an empty, invalid one. As a RemoteTask it
 * tells its listeners when updateFrom changes it.
 */
public class BookingTaxi extends RemoteTask implements Parcelable
{
	private String _CarNumber;
	private Coordinate _Coordinate;
	private Date _LastContactTime;

	public BookingTaxi(JSONObjectEx initDict)
	{
		_CarNumber = "";
		// The coordinate starts invalid, so a taxi without a "Coordinate" object keeps the 1000
		// marker.
		_Coordinate = new Coordinate();
		if (initDict != null)
		{
			_CarNumber = initDict.optString("CarNumber", "");
			JSONObjectEx CoordDict = initDict.optJSONObject("Coordinate");
			if (CoordDict != null)
			{
				// A missing Lat or Lng also falls back to 1000, which isValidCoords rejects.
				_Coordinate.setLatitude(CoordDict.optDouble("Lat", 1000));
				_Coordinate.setLongitude(CoordDict.optDouble("Lng", 1000));
			}
			_LastContactTime = initDict.optDate("LastContactTime");
		}
	}

	public BookingTaxi(Parcel source)
	{
		_CarNumber = source.readString();
		_Coordinate = source.readParcelable(Coordinate.class.getClassLoader());
		long LastContact = source.readLong();
		// A value of -1 stands for no contact time, matching what writeToParcel writes.
		_LastContactTime = LastContact == -1 ? null : new Date(LastContact);
	}

	/**
	 * A taxi is known once it has a car number.
	 */
	public boolean isValid()
	{
		return !TextUtils.isEmpty(_CarNumber);
	}

	public String carNumber()
	{
		return _CarNumber == null ? "" : _CarNumber;
	}

	public void updateCarNumber(String value)
	{
		_CarNumber = value;
	}

	public Coordinate coordinate()
	{
		return _Coordinate;
	}

	public void updateCoordinate(Coordinate value)
	{
		// The value is copied, so later edits to the caller's coordinate do not move the taxi.
		_Coordinate = new Coordinate(value);
	}

	public Date lastContactTime()
	{
		return _LastContactTime;
	}

	public String title()
	{
		return carNumber();
	}

	/**
	 * When the taxi last reported, or "" when it never has.
	 */
	public String subtitle()
	{
		return _LastContactTime == null ? "" : TaxiBookerModel.instance().dateFormat().format(_LastContactTime);
	}

	/**
	 * Metres from the taxi to the pickup, or Float.MAX_VALUE when either position is unknown.
	 */
	public float distanceToBooking(Coordinate pickup)
	{
		// pickup must not be null. Example: a taxi still at 1000/1000 returns Float.MAX_VALUE,
		// which is larger than any real distance.
		if (!_Coordinate.isValidCoords() || !pickup.isValidCoords())
			return Float.MAX_VALUE;
		Location TaxiLocation = new Location("Taxi");
		TaxiLocation.setLatitude(_Coordinate.latitude());
		TaxiLocation.setLongitude(_Coordinate.longitude());
		Location PickupLocation = new Location("Pickup");
		PickupLocation.setLatitude(pickup.latitude());
		PickupLocation.setLongitude(pickup.longitude());
		// distanceTo gives the distance in metres over the earth's surface, as a float.
		return TaxiLocation.distanceTo(PickupLocation);
	}

	/**
	 * Takes over the car number, position and contact time of the newer taxi. Returns true, and
	 * finishes the task so listeners refresh, only when one of them changed.
	 */
	public boolean updateFrom(BookingTaxi newTaxi)
	{
		// Example: the same car number and position with a contact time that goes from null to a
		// date still counts as a change.
		boolean Changed = !carNumber().equals(newTaxi.carNumber())
				|| _Coordinate.latitude() != newTaxi._Coordinate.latitude()
				|| _Coordinate.longitude() != newTaxi._Coordinate.longitude()
				|| (_LastContactTime == null ? newTaxi._LastContactTime != null : !_LastContactTime.equals(newTaxi._LastContactTime));
		if (Changed)
		{
			_CarNumber = newTaxi._CarNumber;
			_Coordinate = new Coordinate(newTaxi._Coordinate);
			_LastContactTime = newTaxi._LastContactTime;
			// Passing this as the result hands listeners the updated taxi object itself.
			setRemoteTaskResult(this);
		}
		return Changed;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(_CarNumber);
		dest.writeParcelable(_Coordinate, flags);
		dest.writeLong(_LastContactTime == null ? -1 : _LastContactTime.getTime());
	}

	public static final Parcelable.Creator<BookingTaxi> CREATOR = new Parcelable.Creator<BookingTaxi>()
	{
		public BookingTaxi createFromParcel(Parcel in)
		{
			return new BookingTaxi(in);
		}

		public BookingTaxi[] newArray(int size)
		{
			return new BookingTaxi[size];
		}
	};
}
