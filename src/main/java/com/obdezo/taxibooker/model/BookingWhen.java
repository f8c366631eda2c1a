/*
 * Holds a booking's timing as a next-available flag plus a Date, and formats it through the
 * model's date formats. The value can be created new, from a server time, by copy or from a
 * Parcel. After construction, setTime is the only way to clear the flag.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.R;

import java.util.Date;
import java.util.TimeZone;

/**
 * When a taxi is wanted: the next available one, or one at a set time. A new value means next
 * available, with the current time.
 */
public class BookingWhen implements Parcelable
{
	private boolean _NextAvailable;
	private Date _Time;

	public BookingWhen()
	{
		_NextAvailable = true;
		_Time = new Date();
	}

	/**
	 * A scheduled time from the server. It is moved from the device's UTC offset to the booking
	 * city's (given in seconds), the same shift Booking applies to the current time, so the two
	 * compare and display in city time. No scheduled time means next available.
	 */
	public BookingWhen(Date scheduled, int cityUTCOffset)
	{
		this();
		if (scheduled != null)
		{
			long Scheduled = scheduled.getTime();
			_NextAvailable = false;
			// Example: a city offset of 36000 s on a device at UTC+1 gives Scheduled + 36,000,000
			// ms − 3,600,000 ms, a 9 h shift; the 1000L keeps the multiplication in long
			// arithmetic.
			_Time = new Date(Scheduled + cityUTCOffset * 1000L - TimeZone.getDefault().getOffset(Scheduled));
		}
	}

	public BookingWhen(BookingWhen copy)
	{
		_NextAvailable = copy._NextAvailable;
		// A fresh Date is made, so changing the copy's time object leaves the source untouched.
		_Time = new Date(copy._Time.getTime());
	}

	public BookingWhen(Parcel source)
	{
		_NextAvailable = (source.readInt() == 1);
		_Time = new Date(source.readLong());
	}

	public boolean nextAvailable()
	{
		return _NextAvailable;
	}

	public Date time()
	{
		return _Time;
	}

	/**
	 * Choosing a time means the booking is no longer for the next available taxi.
	 */
	public void setTime(Date value)
	{
		// The Date is stored as given, not copied.
		_Time = value;
		_NextAvailable = false;
	}

	@Override
	public String toString()
	{
		// This formats the time even when the flag says next available; toStringEx is the variant
		// that checks the flag.
		return TaxiBookerModel.instance().dateFormat().format(_Time);
	}

	/**
	 * "Next available", or the time over the date on two lines.
	 */
	public String toStringEx()
	{
		TaxiBookerModel Model = TaxiBookerModel.instance();
		return _NextAvailable ? Model.resources().getString(R.string.next_available) : Model.dateFormatEx().format(_Time);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(_NextAvailable ? 1 : 0);
		dest.writeLong(_Time.getTime());
	}

	public static final Parcelable.Creator<BookingWhen> CREATOR = new Parcelable.Creator<BookingWhen>()
	{
		public BookingWhen createFromParcel(Parcel in)
		{
			return new BookingWhen(in);
		}

		public BookingWhen[] newArray(int size)
		{
			return new BookingWhen[size];
		}
	};
}
