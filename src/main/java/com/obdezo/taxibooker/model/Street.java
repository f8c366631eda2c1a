/*
 * Holds one street's id, name, designation id, designation text and postcode, filled from a single
 * JSON dictionary, from separate street and designation dictionaries, from another Street, or from
 * a Parcel. The string accessors turn null fields into "", and description() and descriptionEx()
 * use them to give the street line and the postcode line of the IDescriptionLine contract. The
 * Parcel constructor, readFromParcel and writeToParcel must keep the same field order, because
 * Parcel values are read back by position.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdezo.taxibooker.interfaces.IDescriptionLine;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.utils.StringEx;

/**
 * Wrapper of street/address information
 */

public class Street implements Parcelable, IDescriptionLine
{
	private int _StreetId;
	private String _StreetName;
	private int _DesignationId;
	private String _Designation;
	private String _PostCode;

	public Street()
	{
		_StreetId = 0;
		_StreetName = "";
		_DesignationId = 0;
		_Designation = "";
		_PostCode = "";
	}

    /**
     * Parse info from generic JSON dictionary
     * @param initDict
     */
    public Street(JSONObjectEx initDict)
	{
		// The combined dictionary uses the keys StId and DesigId, while the two-dictionary
		// constructor reads Id from each dictionary; missing keys give 0 or "".
		_StreetId = initDict.optInt("StId", 0);
		_StreetName = initDict.optString("Name", "");
		_DesignationId = initDict.optInt("DesigId", 0);
		_Designation = initDict.optString("Desig", "");
		_PostCode = initDict.optString("PostCode", "");
	}

	/**
	 * Parse info from separate street and designation JSON dictionaries
	 * @param streetDict
	 * @param designationDict
	 */
	public Street(JSONObjectEx streetDict, JSONObjectEx designationDict)
	{
        // With no street dictionary, the designation id becomes -1 and the name and postcode stay
        // null. With a street but no designation dictionary, the designation id stays 0 and its
        // strings stay null. The accessors return "" for those nulls.
        if (streetDict != null)
        {
				_StreetId = streetDict.optInt("Id", 0);
				_StreetName = streetDict.optString("Name", "");

				if (designationDict != null)
                {
					_DesignationId = designationDict.optInt("Id", 0);
					_Designation = designationDict.optString("Name", "");
					_PostCode = designationDict.optString("PostCode", "");
				}
        }
        else
        {
			_DesignationId = -1;
			_Designation = "";
		}
	}

    public Street(Parcel source)
    {
        _StreetId       = source.readInt();
        _StreetName     = source.readString();
        _DesignationId  = source.readInt();
        _Designation    = source.readString();
        _PostCode       = source.readString();
    }

    /**
	 * Copy constructor; a null copy yields empty strings
	 * @param copy
	 */
	public Street(Street copy)
    {
		// Strings are read through the accessors, so null fields in the source arrive here as "".
		// A null source leaves both ids at 0.
		if (copy != null)
		{
			_StreetId = copy._StreetId;
			_StreetName = new String(copy.streetName());
			_DesignationId = copy._DesignationId;
			_Designation = new String(copy.designation());
			_PostCode = new String(copy.postCode());
		}
		else
		{
			_StreetName = "";
			_Designation = "";
			_PostCode = "";
		}
	}

    @Override
	public int id()
	{
		return _StreetId;
	}

	public int streetId() { return _StreetId; }

    /**
	 * 
	 * @return Street name
	 */
	public String streetName()
	{
		return ((_StreetName == null) ? "" : _StreetName);
	}

	/**
	 * 
	 * @return Designation Id
	 */
	public int designationId()
	{
		return _DesignationId;
	}

	/**
	 * 
	 * @return Designation string
	 */
	public String designation()
	{
		return ((_Designation == null) ? "" : _Designation);
	}

	/**
	 * 
	 * @return Postcode
	 */
	public String postCode()
	{
		return ((_PostCode == null) ? "" : _PostCode);
	}

	/**
	 * 
	 * @return Street name and designation
	 */
	@Override
    public String toString()
	{
        // Reads the raw fields, so a null name or designation appears as the text null. For
        // example, "Main" and "St" give "Main St".
        StringBuilder Builder = new StringBuilder();

        Builder.append(_StreetName).append(" ").append(_Designation);

        return Builder.toString();
	}

    @Override
    public String description()
    {
        return StringEx.stringsByAddressFormat(2, "", streetName(), " ", designation());
    }

    @Override
    public String descriptionEx()
    {
        // Returns null rather than "" when the postcode is null or empty.
        return TextUtils.isEmpty(_PostCode) ? null : _PostCode;
    }

	@Override
	public void setName(String value)
	{
		_StreetName = value;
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

    /**
     * Android looks up this public static CREATOR to rebuild Street objects from a Parcel.
     */
    public final static Creator<Street> CREATOR = new Creator<Street>()
    {
        @Override
        public Street createFromParcel(Parcel source) {
            return new Street(source);
        }

        @Override
        public Street[] newArray(int size)
        {
            return new Street[size];
        }
    };

    public void readFromParcel(Parcel source)
    {
        // The order matters, its the same order we had written.
        // Do not change the order of creating from parcel.
        _StreetId       = source.readInt();
        _StreetName     = source.readString();
        _DesignationId  = source.readInt();
        _Designation    = source.readString();
        _PostCode       = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes in the order that the Parcel constructor and readFromParcel read. A null string
        // is written and later read back as null.
        dest.writeInt(_StreetId);
        dest.writeString(_StreetName);
        dest.writeInt(_DesignationId);
        dest.writeString(_Designation);
        dest.writeString(_PostCode);
    }
}
