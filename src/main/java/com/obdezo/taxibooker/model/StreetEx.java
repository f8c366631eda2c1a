/*
 * Joins a Street, an optional Suburb and a postcode into one address entry. description() gives
 * the street name and designation, while descriptionEx() and suburbDetails() give the suburb name
 * and add the postcode only when the remote settings enable postcodes. id() and setName() act on
 * the wrapped street, which every constructor sets, so they need no null check.
 */
package com.obdezo.taxibooker.model;

import android.text.TextUtils;

import com.obdezo.taxibooker.interfaces.IDescriptionLine;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.utils.StringEx;

/**
 * Wrapper of extended street/address information
 */

public class StreetEx implements IDescriptionLine
{
	private Street _Street;
	private Suburb _Suburb;
	private String _PostCode;

	public StreetEx()
	{
		_Street = new Street();
		_Suburb = null;
		_PostCode = null;
	}

	/**
	 * Parse info from generic JSON dictionary
	 * @param initDict
	 */
	public StreetEx(JSONObjectEx initDict)
	{
		// A missing PostCode key gives "", so only the no-argument constructor leaves the postcode
		// null.
		_PostCode = initDict.optString("PostCode", "");
		// An absent street dictionary yields an empty street; the suburb stays null when its
		// dictionary is absent, so suburb() can return null.
		JSONObjectEx StreetDict = initDict.optJSONObject("Street");

		if (StreetDict != null)
		{
			JSONObjectEx DesignationDict = initDict.optJSONObject("Designation");

			_Street = new Street(StreetDict, DesignationDict);
		}
		else
		{
			_Street = new Street();
		}

		if (initDict.optJSONObject("Suburb") != null)
		{
			_Suburb = new Suburb(initDict.optJSONObject("Suburb"));
		}
	}

	/**
	 * The source must not be null. A source with no suburb still gives this copy an empty Suburb
	 * with id 0 and name "", because Suburb's copy constructor accepts null.
	 */
	public StreetEx(StreetEx copy)
    {
		_Street = new Street(copy._Street);
		_Suburb = new Suburb(copy._Suburb);
		_PostCode = (copy._PostCode != null) ? new String(copy._PostCode) : null;
	}

    @Override
    public String description()
    {
        return StringEx.stringsByAddressFormat(2, "", _Street.streetName(), " ", _Street.designation());
    }

    @Override
    public String descriptionEx()
    {
        // All three conditions must hold for the postcode to be added, and an empty postcode is
        // passed as null. Otherwise only the suburb name is used, or "" when there is no suburb.
        if (TaxiBookerModel.instance().remoteSettings().postCodesEnabled() && (_PostCode != null) && (_Suburb != null))
        {
            return StringEx.stringsByAddressFormat(2, "", _Suburb.name(), " ", TextUtils.isEmpty(_PostCode) ? null : _PostCode);
        }
        else
        {
            return (_Suburb != null) ? StringEx.stringsByAddressFormat(1, "", _Suburb.name()) : "";
        }
    }

    @Override
    public String suburbDetails()
    {
        // Like descriptionEx(), a missing suburb yields "".
        if (_Suburb == null)
        {
            return "";
        }
        // Unlike descriptionEx(), this does not require a non-null postcode: both null and "" are
        // passed as null.
        if (TaxiBookerModel.instance().remoteSettings().postCodesEnabled())
        {
            return StringEx.stringsByAddressFormat(2, "", _Suburb.name(), " ", TextUtils.isEmpty(_PostCode) ? null : _PostCode);
        }
        else
        {
            return StringEx.stringsByAddressFormat(1, "", _Suburb.name());
        }
    }

    /**
	 * 
	 * @return Street object
	 */
	public Street street()
	{
		return _Street;
	}

	/**
	 * 
	 * @return Suburb object
	 */
	public Suburb suburb()
	{
		return _Suburb;
	}

	/**
	 * 
	 * @return Postcode
	 */
	public String postCode()
	{
		return _PostCode;
	}

	@Override
	public int id()
	{
		return street().id();
	}

	@Override
	public void setName(String value)
	{
		street().setName(value);
	}
}
