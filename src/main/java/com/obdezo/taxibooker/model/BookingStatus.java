/*
 * Pairs a BookingStatusEnum with RemoteTask handling: when a BookingStatus arrives as the task
 * result, this object takes over its value in place. isActive and canCancel read the current enum
 * value, and the Parcel carries only that value's ordinal.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A booking's status, kept as a RemoteTask so views can follow each status check. Pending,
 * Accepted and PickedUp bookings are active; only Pending and Accepted ones can be cancelled.
 */
public class BookingStatus extends RemoteTask implements Parcelable
{
	private BookingStatusEnum _Status;

	public BookingStatus(BookingStatusEnum status)
	{
		_Status = status;
	}

	public BookingStatus(Parcel source)
	{
		// The ordinal indexes values(), so writer and reader must use the same enum order; an
		// unknown ordinal throws ArrayIndexOutOfBoundsException.
		_Status = BookingStatusEnum.values()[source.readInt()];
	}

	public BookingStatusEnum status()
	{
		return _Status;
	}

	public void setStatus(BookingStatusEnum value)
	{
		_Status = value;
	}

	public String description()
	{
		return _Status.description();
	}

	/**
	 * Submitted and not yet finished: the model keeps polling these for updates.
	 */
	public boolean isActive()
	{
		return _Status == BookingStatusEnum.Pending || _Status == BookingStatusEnum.Accepted || _Status == BookingStatusEnum.PickedUp;
	}

	/**
	 * A taxi can be cancelled until the passenger is picked up.
	 */
	public boolean canCancel()
	{
		return _Status == BookingStatusEnum.Pending || _Status == BookingStatusEnum.Accepted;
	}

	/**
	 * A newer status given as the result is taken over before the listeners hear of it.
	 */
	@Override
	public void setRemoteTaskResult(Object value)
	{
		if (value instanceof BookingStatus)
			_Status = ((BookingStatus) value).status();
		// The status changes before the superclass call, so listeners already see the new value;
		// results of other types pass through without touching it.
		super.setRemoteTaskResult(value);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(_Status.ordinal());
	}

	public static final Parcelable.Creator<BookingStatus> CREATOR = new Parcelable.Creator<BookingStatus>()
	{
		public BookingStatus createFromParcel(Parcel in)
		{
			return new BookingStatus(in);
		}

		public BookingStatus[] newArray(int size)
		{
			return new BookingStatus[size];
		}
	};
}
