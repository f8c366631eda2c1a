/*
 * Holds the account a booking is charged to: its number, the details the user types in, such as
 * PINs, order number and cost centre, and flags saying which details the account requires and
 * whether it is active or suspended. The JSON constructor reads only the account number, and
 * updateRequiredData then fills the flags from a GetAccountRequiredDetailsResponse. A null
 * response, or updateInfoObtained(false), wipes everything back to empty. The Parcel constructor,
 * readFromParcel and writeToParcel share one fixed order: six strings, the cost centre, then
 * eleven booleans as 1 or 0.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.service.booking.GetAccountRequiredDetailsResponse;

public class BookingAccount implements Parcelable
{
	public static final Parcelable.Creator<BookingAccount>CREATOR = new Parcelable.Creator<BookingAccount>()
	{
		public BookingAccount createFromParcel(Parcel source)
		{
			return new BookingAccount(source);
		}
		
		public BookingAccount[]newArray(int size)
		{
			return new BookingAccount[size];
		}
	};

	private boolean _AccountPinRequired;
	private boolean _UserNumberRequired;
	private boolean _UserPinRequired;
	private boolean _OrderNumberRequired;
	private AccountCostCentre _CostCentre;
	private boolean _CostCentreRequired;
	private boolean _AllowFreeFormCostCentre;
	/**
	 * Set by updateRequiredData to active and not suspended; setActive does not recompute it, and
	 * the Parcel readers restore the stored value.
	 */
	private boolean _IsValidAccountNumber;
	private boolean _Active;
	private boolean _Suspended;
	private String _AccountNumber;
	/**
	 * True once updateRequiredData has received a non-null response.
	 */
	private boolean _UserInfoObtained;
	private String _AccountPin;
	private String _UserNumber;
	private String _UserPin;
	private String _OrderNumber;
	private String _UserName;
	private boolean _Authenticated;
	
	/**
	 * Only the account number is set; the other strings stay null until assigned, which their
	 * getters return as "".
	 */
	public BookingAccount()
	{
		_AccountNumber = "";
	}
	
	public BookingAccount(JSONObjectEx initDict)
	{
		if (initDict != null)
		{		
			// only the account number is read here - all other data comes from updateRequiredData
			_AccountNumber = initDict.optString("AccountNumber", "");
		}
		else
		{
			_AccountNumber = "";
		}
	}

	/**
	 * Goes through the getters, so null strings in the source become "" here. costCentre() also
	 * gives the copy its own AccountCostCentre even when the source had none, and in that case it
	 * stores a new empty one on the source as well.
	 */
	public BookingAccount(BookingAccount copy)
	{
		_AccountNumber = new String(copy.accountNumber());
		_AccountPin = new String(copy.accountPin());
		_UserNumber = new String(copy.userNumber());
		_UserPin = new String(copy.userPin());
		_OrderNumber = new String(copy.orderNumber());
		_UserName = new String(copy.userName());
		_CostCentre = new AccountCostCentre(copy.costCentre());

		_AccountPinRequired = copy._AccountPinRequired;
		_UserNumberRequired = copy._UserNumberRequired;
		_UserPinRequired = copy._UserPinRequired;
		_OrderNumberRequired = copy._OrderNumberRequired;
		_CostCentreRequired = copy._CostCentreRequired;
		_AllowFreeFormCostCentre = copy._AllowFreeFormCostCentre;
		_IsValidAccountNumber = copy._IsValidAccountNumber;
		_Active = copy._Active;
		_Suspended = copy._Suspended;			
		_UserInfoObtained = copy._UserInfoObtained;
		_Authenticated = copy._Authenticated;
	}
	
    public BookingAccount(Parcel source)
    {
    	_AccountNumber = source.readString();
    	_AccountPin = source.readString();
    	_UserNumber = source.readString();
    	_UserPin = source.readString();
    	_OrderNumber = source.readString();
    	_UserName = source.readString();
    	// The class loader lets the nested AccountCostCentre be rebuilt; a null written by
    	// writeParcelable reads back as null.
    	_CostCentre = source.readParcelable(AccountCostCentre.class.getClassLoader());
    	
    	// Each flag was written as 1 or 0, so any other int reads as false.
    	_AccountPinRequired = source.readInt() == 1;
    	_UserNumberRequired = source.readInt() == 1;
    	_UserPinRequired = source.readInt() == 1;
    	_OrderNumberRequired = source.readInt() == 1;
    	_CostCentreRequired = source.readInt() == 1;
    	_AllowFreeFormCostCentre = source.readInt() == 1;
    	_IsValidAccountNumber = source.readInt() == 1;
    	_Active = source.readInt() == 1;
    	_Suspended = source.readInt() == 1;
    	_UserInfoObtained = source.readInt() == 1;
    	_Authenticated = source.readInt() == 1;
    }
    
	// methods used to update BookingAccount without breaking relations
	public void updateRequiredData(GetAccountRequiredDetailsResponse accountRequiredData)
	{
		// A null response performs the same full reset as updateInfoObtained(false), clearing the
		// account number too.
		if (accountRequiredData == null)
		{
			_AccountNumber = "";
			_AccountPin = "";
			_UserNumber = "";
			_UserPin = "";
			_OrderNumber = "";
			_UserName = "";
			_CostCentre = null;

			_AccountPinRequired = false;
			_UserNumberRequired = false;
			_UserPinRequired = false;
			_OrderNumberRequired = false;
			_CostCentreRequired = false;
			_AllowFreeFormCostCentre = false;
			_IsValidAccountNumber = false;
			_Active = false;
			_Suspended = false;			
			_UserInfoObtained = false;
			_Authenticated = false;
		}
		else
		{
			// Only the requirement and status flags change on this path; the account number and
			// the typed values are left as they were.
			_UserInfoObtained = true;
			
			_AccountPinRequired = accountRequiredData.pinRequired();
			_UserNumberRequired = accountRequiredData.userNumberRequired();
			_UserPinRequired = accountRequiredData.userPinRequired();
			_OrderNumberRequired = accountRequiredData.orderNumberRequired();
			_Active = accountRequiredData.active();
			_CostCentreRequired = accountRequiredData.costCentreRequired();
			// A required cost centre replaces any earlier one with a fresh object holding id -1
			// and an empty name, and free-form entry can only be allowed here. When a cost centre
			// is not required, the existing object is kept.
			if (_CostCentreRequired)
			{
				_CostCentre = new AccountCostCentre();
				_AllowFreeFormCostCentre = accountRequiredData.allowFreeFormCostCentre();
			}
			else
				_AllowFreeFormCostCentre = false;
			_Suspended = accountRequiredData.suspended();
			// Example: active true with suspended false gives true, while active true with
			// suspended true gives false. Required details play no part, unlike in
			// isValidAccountInfo.
			_IsValidAccountNumber = _Active && !_Suspended;
		}
	}
	
	public void updateInfoObtained(boolean value)
	{
		_UserInfoObtained = value;
		// Passing true only sets the flag; passing false wipes all data, including the account
		// number.
		if (!value)
		{
			_AccountNumber = "";
			_AccountPin = "";
			_UserNumber = "";
			_UserPin = "";
			_OrderNumber = "";
			_UserName = "";
			_CostCentre = null;

			_AccountPinRequired = false;
			_UserNumberRequired = false;
			_UserPinRequired = false;
			_OrderNumberRequired = false;
			_CostCentreRequired = false;
			_AllowFreeFormCostCentre = false;
			_IsValidAccountNumber = false;			
			_Active = false;
			_Suspended = false;			
			_Authenticated = false;
		}
	}

	// Valid when the account is active, not suspended and every required field is filled in
	public boolean isValidAccountInfo() 
	{
		// The order-number flag takes no part in this check. A cost centre counts as filled by its
		// name alone, so id -1 with a non-empty name passes. Example: active, not suspended, PIN
		// required and PIN "" gives false; with a PIN of "1234" and nothing else required it gives
		// true.
		return _Active && !_Suspended && 
				(!_AccountPinRequired || (_AccountPin != null && !TextUtils.isEmpty(_AccountPin))) &&
				(!_UserNumberRequired || (_UserNumber != null && !TextUtils.isEmpty(_UserNumber))) &&
				(!_UserPinRequired || (_UserPin != null && !TextUtils.isEmpty(_UserPin))) &&
				(!_CostCentreRequired || (_CostCentre != null && !TextUtils.isEmpty(_CostCentre.name())));
	}
		
	public void updateUserName(String userName)
	{
		_UserName = new String(userName);
	}
	
	public void updateCostCentre(int costCentreId, String costCentreText)
	{
		// Changes the existing cost centre in place, so a reference obtained from costCentre()
		// sees the new values. A cost centre must already exist, for example one made by
		// updateRequiredData or costCentre().
		_CostCentre.updateValues(costCentreId, costCentreText);
	}
	
	public String accountNumber()
	{
		return _AccountNumber == null? "" : _AccountNumber;
	}
	
	public void setAccountNumber(String value)
	{
		_AccountNumber = value;
	}
	
	public String accountPin()
	{
		return _AccountPin == null? "" : _AccountPin;
	}
	
	public void setAccountPin(String accountPin) {
		this._AccountPin = accountPin;
	}

	public String userNumber()
	{
		return _UserNumber == null? "" : _UserNumber;
	}
	
	public void setUserNumber(String value)
	{
		_UserNumber = value;
	}
	
	public String userPin()
	{
		return _UserPin == null? "" : _UserPin;
	}
	
	public void setUserPin(String value)
	{
		_UserPin = value;
	}
	
	public String orderNumber()
	{
		return _OrderNumber == null? "" : _OrderNumber;
	}
	
	public void setOrderNumber(String value)
	{
		_OrderNumber = value;
	}
	
	public String userName()
	{
		return _UserName == null? "" : _UserName;
	}
	
	public void setUserName(String value)
	{
		_UserName = value;
	}
	
	public AccountCostCentre costCentre()
	{
		// Creates and keeps one when none is set, so changes to the returned object stay.
		if (_CostCentre == null)
			_CostCentre = new AccountCostCentre();
		return _CostCentre;
	}
	
	public boolean pinRequired()
	{
		return _AccountPinRequired;
	}

	public boolean userNumberRequired()
	{
		return _UserNumberRequired;
	}

	public boolean userPinRequired()
	{
		return _UserPinRequired;
	}

	public boolean orderNumberRequired()
	{
		return _OrderNumberRequired;
	}
	
	public boolean isValidAccountNum()
	{
		return _IsValidAccountNumber;
	}
	
	public boolean active()
	{
		return _Active;
	}

	public boolean suspended()
	{
		return _Suspended;
	}

	public boolean userInfoObtained()
	{
		return _UserInfoObtained;
	}
	
	public boolean costCentreRequired()
	{
		return _CostCentreRequired;
	}
	
	public boolean allowFreeFormCostCentre()
	{
		return _AllowFreeFormCostCentre;
	}
	
	public boolean autheticated()
	{
		return _Authenticated;
	}
	
	public void setAutheticated(boolean value)
	{
		_Authenticated = value;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	public void readFromParcel(Parcel source)
    {
    	_AccountNumber = source.readString();
    	_AccountPin = source.readString();
    	_UserNumber = source.readString();
    	_UserPin = source.readString();
    	_OrderNumber = source.readString();
    	_UserName = source.readString();
    	_CostCentre = source.readParcelable(AccountCostCentre.class.getClassLoader());
    	
    	_AccountPinRequired = source.readInt() == 1;
    	_UserNumberRequired = source.readInt() == 1;
    	_UserPinRequired = source.readInt() == 1;
    	_OrderNumberRequired = source.readInt() == 1;
    	_CostCentreRequired = source.readInt() == 1;
    	_AllowFreeFormCostCentre = source.readInt() == 1;
    	_IsValidAccountNumber = source.readInt() == 1;
    	_Active = source.readInt() == 1;
    	_Suspended = source.readInt() == 1;
    	_UserInfoObtained = source.readInt() == 1;
    	_Authenticated = source.readInt() == 1;
    }
    
    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
    	dest.writeString(_AccountNumber);
    	dest.writeString(_AccountPin);
    	dest.writeString(_UserNumber);
    	dest.writeString(_UserPin);
    	dest.writeString(_OrderNumber);
    	dest.writeString(_UserName);
    	// writeParcelable stores the class name ahead of the fields, which is why both readers
    	// pass a class loader.
    	dest.writeParcelable(_CostCentre, flags);
    	
    	dest.writeInt(_AccountPinRequired ? 1 : 0);
    	dest.writeInt(_UserNumberRequired ? 1 : 0);
    	dest.writeInt(_UserPinRequired ? 1 : 0);
    	dest.writeInt(_OrderNumberRequired ? 1 : 0);
    	dest.writeInt(_CostCentreRequired ? 1 : 0);
    	dest.writeInt(_AllowFreeFormCostCentre ? 1 : 0);
    	dest.writeInt(_IsValidAccountNumber ? 1 : 0);
    	dest.writeInt(_Active ? 1 : 0);
    	dest.writeInt(_Suspended ? 1 : 0);
    	dest.writeInt(_UserInfoObtained ? 1 : 0);
    	dest.writeInt(_Authenticated ? 1 : 0);
	}

	/**
	 * Creates an empty cost centre first when none exists, so only its id moves away from -1.
	 */
	public void setCostCentreId(int costCentreId) {
		if (_CostCentre == null)
			_CostCentre = new AccountCostCentre();
		_CostCentre.setId(costCentreId);
	}

	public void setOrderNumberRequired(boolean orderNumberRequired) {
		_OrderNumberRequired = orderNumberRequired;
	}

	public void setAllowFreeFormCostCentre(boolean allowFreeFormCostCentre) {
		_AllowFreeFormCostCentre = allowFreeFormCostCentre;
	}

	public void setActive(boolean isActive) {
		_Active = isActive;
	}

	public void setUserNumberRequired(boolean userNumberRequired) {
		_UserNumberRequired = userNumberRequired;
	}

	/**
	 * Creates an empty cost centre first when none exists; its id then stays -1 unless set
	 * separately.
	 */
	public void setCostCentreName(String costCentreName) {
		if (_CostCentre == null)
			_CostCentre = new AccountCostCentre();
		_CostCentre.setName(costCentreName);		
	}

	/**
	 * Only updateRequiredData and updateInfoObtained(false) clear this again. Unlike
	 * updateRequiredData, it neither creates a cost centre object nor changes the free-form
	 * permission.
	 */
	public void setCostCentreRequired() {
		_CostCentreRequired = true;
	}
}
