/*
 * Holds the five text fields that describe a payment gateway: name, merchant group id, URL,
 * disclaimer and accepted card type. An instance can be built from a JSON object, copied from
 * another instance, or rebuilt from an Android Parcel. Any missing JSON key becomes an empty
 * string. Parcel writes and reads always use the same field order. The getters return an empty
 * string in place of null, which keeps callers and the copy constructor free of nulls.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdezo.taxibooker.utils.JSONObjectEx;

public class PaymentGateway implements Parcelable {

	private String _Name;
	private String _MerchantGroupId;
	private String _Url;
	private String _Disclaimer;
	private String _AcceptedCardType;
	
	public PaymentGateway(JSONObjectEx initDict)
	{
		_Name = initDict.optString("Name", "");
		_MerchantGroupId = initDict.optString("MerchantGroupId", "");
		_Url = initDict.optString("Url", "");
		_Disclaimer = initDict.optString("Disclaimer", "");
		_AcceptedCardType = initDict.optString("AcceptedCardType", "");
	}
	
	/**
	 * Reads the fields in the same order that writeToParcel writes them; changing either order
	 * would shift the values into the wrong fields.
	 */
	public PaymentGateway(Parcel source) {
		_Name = source.readString();
		_MerchantGroupId = source.readString();
		_Url = source.readString();
		_Disclaimer = source.readString();
		_AcceptedCardType = source.readString();
	}

	/**
	 * A null source gives all-empty fields. The getters never return null, so each new String call
	 * always receives a value.
	 */
	public PaymentGateway(PaymentGateway copy)
	{
		if (copy != null)
		{
			_Name = new String(copy.name());
			_MerchantGroupId = new String(copy.merchantGroupId());
			_Url = new String(copy.url());
			_Disclaimer = new String(copy.disclaimer());
			_AcceptedCardType = new String(copy.acceptedCardType());
		}
		else
		{
			_Name = "";
			_MerchantGroupId = "";
			_Url = "";
			_Disclaimer = "";
			_AcceptedCardType = "";
		}
	}

	/**
	 * Parcel calls this factory to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PaymentGateway> CREATOR = new Parcelable.Creator<PaymentGateway>()
	  {
		    public PaymentGateway createFromParcel(Parcel source)
		    {
		    	return new PaymentGateway(source);
		    }

		    public PaymentGateway[] newArray(int size)
		    {
		      return new PaymentGateway[size];
		    }
	  };

	public String name() {
		// TextUtils.isEmpty is true for both null and length 0, so a null read from a parcel still
		// reaches callers as "".
		return TextUtils.isEmpty(_Name) ? "" : _Name;
	}

	public String merchantGroupId() {
		return TextUtils.isEmpty(_MerchantGroupId) ? "" : _MerchantGroupId;
	}

	public String url() {
		return TextUtils.isEmpty(_Url) ? "" : _Url;
	}

	public String disclaimer() {
		return TextUtils.isEmpty(_Disclaimer) ? "" : _Disclaimer;
	}

	public String acceptedCardType() {
		return TextUtils.isEmpty(_AcceptedCardType) ? "" : _AcceptedCardType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order: Name, MerchantGroupId, Url, Disclaimer, AcceptedCardType. The constructor
		// and readFromParcel depend on this exact order.
		dest.writeString(_Name);
		dest.writeString(_MerchantGroupId);
		dest.writeString(_Url);
		dest.writeString(_Disclaimer);
		dest.writeString(_AcceptedCardType);
	}

	/**
	 * Overwrites every field in place, using the same read order as the Parcel constructor.
	 */
	public void readFromParcel(Parcel source)
	{
		_Name = source.readString();
		_MerchantGroupId = source.readString();
		_Url = source.readString();
		_Disclaimer = source.readString();
		_AcceptedCardType = source.readString();
	}

}
