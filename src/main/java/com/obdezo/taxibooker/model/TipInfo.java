/*
 * Holds a tip's id and amount, built empty, from JSON, from values, from another TipInfo or from a
 * Parcel, and shows the amount with the app's currency symbol. The fields are public, so they can
 * also be read and set without the accessors.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.text.DecimalFormat;

public class TipInfo implements Parcelable
{
	public int _Id;
	public double _Amount;

	public TipInfo()
	{
		_Id = 0;
		_Amount = 0.0;
	}

	/**
	 * Parse info from generic JSON dictionary
	 * @param initDict JSON object
	 */
	public TipInfo(JSONObjectEx initDict)
    {
		// A null dictionary gives id 0 and amount 0.0, and a missing Amount key also gives 0.0.
		if (initDict != null)
        {
			_Id = initDict.optInt("Id");
			_Amount = initDict.optDouble("Amount", 0.0);
		}
        else
        {
            _Id = 0;
            _Amount = 0.0;
        }
	}

	public TipInfo(int id, double amount)
	{
		_Id = id;
		_Amount = amount;
	}

	/**
	 * The source must not be null.
	 */
	public TipInfo(TipInfo copy)
	{
		_Id = copy._Id;
		_Amount = copy._Amount;
	}

    public TipInfo(Parcel source)
    {
        _Id = source.readInt();
        _Amount = source.readDouble();
    }

	public int id()
	{
		return _Id;
	}

	public void setId(int value)
	{
		_Id = value;
	}

	public double amount()
	{
		return _Amount;
	}

	public void setAmount(double value)
	{
		_Amount = value;
	}

	public String description()
	{
		String CurrencySymbol = TaxiBookerModel.instance().resources().getString(R.string.currency_symbol);
        // The pattern shows at most two decimals and drops trailing zeros: 5.0 gives "5", 2.5
        // gives "2.5" and 3.456 gives "3.46", each placed after the currency symbol.
        DecimalFormat Formatter = new DecimalFormat("#.##");
    	
		return String.format("%s%s", CurrencySymbol, Formatter.format(_Amount));
	}

    @Override
    public int describeContents() {
        return 0;
    }

    public final static Creator<TipInfo> CREATOR = new Creator<TipInfo>()
    {

        @Override
        public TipInfo createFromParcel(Parcel source) {
            return new TipInfo(source);
        }

        @Override
        public TipInfo[] newArray(int size)
        {
            return new TipInfo[size];
        }
    };

    public void readFromParcel(Parcel source)
    {
        // The order matters, its the same order we had written.
        // Do not change the order of creating from parcel.
        _Id     = source.readInt();
        _Amount = source.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match the Parcel constructor and readFromParcel.
        dest.writeInt(_Id);
        dest.writeDouble(_Amount);
    }
}
