/*
 * Holds a suburb's id, name, the postcodes it may have and a coordinate, filled from JSON, from
 * another Suburb or from a Parcel. coordinate() creates the coordinate lazily, and the JSON
 * constructor sets it through that accessor, so callers using the accessor never get null. Two
 * suburbs are equal when their ids match, whatever their names or postcodes.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdezo.taxibooker.interfaces.IDescriptionLine;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wrapper for suburb information
 */

public class Suburb implements IDescriptionLine, Parcelable
{
	private int _Id;
	private String _Name;
	private ArrayList<String> _PostCodes;
	private Coordinate _Coordinate;

	/**
	 * Parse info from generic JSON dictionary
	 * @param initDict
	 */
	public Suburb(JSONObjectEx initDict)
	{
		_Id = initDict.optInt("Id", 0);
		_Name = initDict.optString("Name", "");

		// Each entry is cast to String and trimmed, and blank entries are dropped. For example, ["
		// 2000 ", "", "2001"] gives [2000, 2001].
		JSONArrayEx PostCodesDict = initDict.optJSONArray("PostCodes");
		_PostCodes = new ArrayList<String>(0);
		
		if (PostCodesDict != null)
        {
			for (int I = 0; I < PostCodesDict.length(); I++)
            {
				String PostCode = ((String) (PostCodesDict.opt(I))).trim();

				if (!TextUtils.isEmpty(PostCode))
				{
					_PostCodes.add(PostCode);
				}
			}
		}

		JSONObjectEx CoordDict = initDict.optJSONObject("Coord");

		// A missing Lat or Lng key falls back to 1000. With no Coord dictionary, makeInavid is
		// called on the new coordinate.
		if (CoordDict != null)
		{
			coordinate().setLatitude(CoordDict.optDouble("Lat", 1000));
			coordinate().setLongitude(CoordDict.optDouble("Lng" ,1000));
		}
		else
		{
			coordinate().makeInavid();
		}
	}

	/**
	 * Copy constructor; a null copy yields an empty suburb
	 * @param copy
	 */
	public Suburb(Suburb copy)
    {
		// Postcodes are copied one by one into a new list. Reading copy.coordinate() creates a
		// coordinate on the source if it had none. A null source leaves id 0 and no coordinate
		// until coordinate() is called.
		if (copy != null)
		{
			_Id = copy._Id;
			_Name = new String(copy.name());
			
			_PostCodes = new ArrayList<String>(0);
			
			if (copy._PostCodes != null)
            {
				for (Iterator<String> PostCodesIterator = copy._PostCodes.iterator(); PostCodesIterator.hasNext();)
                {
					_PostCodes.add(new String(PostCodesIterator.next()));
				}
			}

			_Coordinate = new Coordinate(copy.coordinate());
		}
		else
		{
			_Name = "";
			
			_PostCodes = new ArrayList<String>(0);
		}
	}
	
	/**
	 * 
	 * @return Suburb id
	 */
	@Override
    public int id()
	{
		return _Id;
	}

	/**
	 * 
	 * @return Suburb name
	 */
	public String name()
	{
		return TextUtils.isEmpty(_Name) ? "" : _Name;
	}

	/**
	 * 
	 * @return Array of possible postcodes
	 */
	public ArrayList<String> postCodes()
	{
		// Returns the list held by this suburb, so any change the caller makes to it changes this
		// suburb.
		return _PostCodes;
	}

	/**
	 * 
	 * @return Coordinates of the location
	 */
	public Coordinate coordinate()
	{
		if (_Coordinate == null)
		{
			_Coordinate = new Coordinate();
		}

		return _Coordinate;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (!(obj instanceof Suburb))
		{
			return false;
		}
		else
        {
			Suburb Obj = (Suburb) obj;
			return (_Id == Obj._Id);
		}
	}
	
	@Override
	public String description()
	{
		return name();
	}
	
	@Override
	public String descriptionEx()
	{
		return "";
	}

	/**
	 * Does nothing, so a suburb's name cannot be changed through this method.
	 */
	@Override
	public void setName(String value)
	{
	}

	@Override
	public String suburbDetails()
	{
		return null;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    public Suburb(Parcel source)
    {
        readFromParcel(source);
    }

    public final static Creator<Suburb> CREATOR = new Creator<Suburb>()
    {

        @Override
        public Suburb createFromParcel(Parcel source)
        {
            return new Suburb(source);
        }

        @Override
        public Suburb[] newArray(int size)
        {
            return new Suburb[size];
        }
    };

    public void readFromParcel(Parcel source)
    {
        // The order matters, its the same order we had written.
        // Do not change the order of creating from parcel.
        _Id         = source.readInt();
        _Name       = source.readString();
        _PostCodes  = new ArrayList<String>();
        // Because of this flag, _PostCodes is a non-null list after reading, even when null was
        // written.
        if(source.readInt() == 1)   // Was a (non-null) list written?
        {
            source.readStringList(_PostCodes);
        }
        _Coordinate = source.readParcelable(Coordinate.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(_Id);
        dest.writeString(_Name);

        if (_PostCodes != null)
        {
            dest.writeInt(1);
            dest.writeStringList(_PostCodes);
        }
        else
        {
            dest.writeInt(0);
        }

        // Writes the field rather than coordinate(), so a coordinate that was never created is
        // written as null and read back as null.
        dest.writeParcelable(_Coordinate, flags);
    }
}
