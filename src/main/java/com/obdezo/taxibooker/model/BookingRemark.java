/*
 * Holds one remark as an id and a text, created empty, from JSON, by copy or from a Parcel; the
 * Parcel carries the id first, then the text. text() never returns null, although setText and the
 * Parcel can store null.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.utils.JSONObjectEx;

/**
 * A location remark: a server remark id with its text, or a custom text under the id the remarks
 * screen picks. A new remark has id 0 and no text.
 */
public class BookingRemark implements Parcelable
{
	private int _Id;
	private String _Text;

	public BookingRemark()
	{
		_Id = 0;
		_Text = "";
	}

	/**
	 * Reads "Id" and "Note". A location stored without a remark passes null, giving an empty one.
	 */
	public BookingRemark(JSONObjectEx initDict)
	{
		this();
		if (initDict != null)
		{
			_Id = initDict.optInt("Id", 0);
			_Text = initDict.optString("Note", "");
		}
	}

	public BookingRemark(BookingRemark copy)
	{
		// Strings are immutable, so sharing the text keeps the copy independent of later setText
		// calls on the source.
		_Id = copy._Id;
		_Text = copy._Text;
	}

	public BookingRemark(Parcel source)
	{
		_Id = source.readInt();
		_Text = source.readString();
	}

	public int id()
	{
		return _Id;
	}

	public void setId(int value)
	{
		_Id = value;
	}

	public String text()
	{
		// Example: after setText(null), text() returns "" while the field itself stays null.
		return _Text == null ? "" : _Text;
	}

	public void setText(String value)
	{
		_Text = value;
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
		dest.writeString(_Text);
	}

	public static final Parcelable.Creator<BookingRemark> CREATOR = new Parcelable.Creator<BookingRemark>()
	{
		public BookingRemark createFromParcel(Parcel in)
		{
			return new BookingRemark(in);
		}

		public BookingRemark[] newArray(int size)
		{
			return new BookingRemark[size];
		}
	};
}
