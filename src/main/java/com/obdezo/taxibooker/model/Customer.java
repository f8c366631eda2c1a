/*
 * Holds the customer's profile and booking defaults parsed from JSON; encode() writes the same
 * keys back, so new Customer(encode()) rebuilds the same fields. The public fleet and
 * paymentMethod fields are derived from the ids. paymentMethod is refreshed whenever the payment
 * type id is set. fleet is refreshed only through setFleetId or getVehicleType, using the model's
 * fleet list.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.service.customer.GetFleetsResponse;

/**
 * The logged in customer, read from the server's "Customer" object. encode() writes the same keys
 * back, so the model can archive it and SoundNotifications can read the two sound flags from it.
 */
public class Customer
{
	private int _Id;
	private String _FirstName;
	private String _LastName;
	private String _Email;
	private String _ContactNumber;
	private int _CarTypeId;
	private int _FleetId;
	private int _PaymentTypeId;
	private boolean _EmailOnApproach;
	private boolean _SmsOnApproach;
	private boolean _SoundOnAccept;
	private boolean _SoundOnApproach;
	private boolean _AccountAvailable;
	private String _CreditCardCustomerId;
	private String _RegisteredCreditCardId;

	/**
	 * The default fleet, looked up by id whenever the fleet id is set or getVehicleType() runs,
	 * since the fleets may arrive after the customer.
	 */
	public Fleet fleet;
	/**
	 * The default payment method; the payment type id is its ordinal.
	 */
	public BookingPaymentMethod paymentMethod;

	public Customer(JSONObjectEx initDict)
	{
		_Id = initDict.optInt("Id", 0);
		_FirstName = initDict.optString("FirstName", "");
		_LastName = initDict.optString("LastName", "");
		_Email = initDict.optString("Email", "");
		_ContactNumber = initDict.optString("ContactNumber", "");
		_CarTypeId = initDict.optInt("CarTypeId", 0);
		// The fleet id is stored directly, so fleet stays null after construction until setFleetId
		// or getVehicleType runs.
		_FleetId = initDict.optInt("FleetId", 0);
		// A missing payment type means cash, as for bookings.
		setPaymentTypeId(initDict.optInt("PaymentTypeId", BookingPaymentMethod.Cash.ordinal()));
		_EmailOnApproach = initDict.optBoolean("EmailOnApproach", false);
		// The JSON key is spelled "SMSOnApproach", in capitals, both here and in encode().
		_SmsOnApproach = initDict.optBoolean("SMSOnApproach", false);
		_SoundOnAccept = initDict.optBoolean("SoundOnAccept", false);
		_SoundOnApproach = initDict.optBoolean("SoundOnApproach", false);
		_AccountAvailable = initDict.optBoolean("AccountAvailable", false);
		_CreditCardCustomerId = initDict.optString("CreditCardCustomerId", "");
		_RegisteredCreditCardId = initDict.optString("RegisteredCreditCardId", "");
	}

	public JSONObjectEx encode()
	{
		JSONObjectEx CustomerDict = new JSONObjectEx();
		// put can throw JSONExceptionEx; if it does, the keys added before the failure are still
		// returned.
		try
		{
			CustomerDict.put("Id", _Id);
			CustomerDict.put("FirstName", _FirstName);
			CustomerDict.put("LastName", _LastName);
			CustomerDict.put("Email", _Email);
			CustomerDict.put("ContactNumber", _ContactNumber);
			CustomerDict.put("CarTypeId", _CarTypeId);
			CustomerDict.put("FleetId", _FleetId);
			CustomerDict.put("PaymentTypeId", _PaymentTypeId);
			CustomerDict.put("EmailOnApproach", _EmailOnApproach);
			CustomerDict.put("SMSOnApproach", _SmsOnApproach);
			CustomerDict.put("SoundOnAccept", _SoundOnAccept);
			CustomerDict.put("SoundOnApproach", _SoundOnApproach);
			CustomerDict.put("AccountAvailable", _AccountAvailable);
			CustomerDict.put("CreditCardCustomerId", _CreditCardCustomerId);
			CustomerDict.put("RegisteredCreditCardId", _RegisteredCreditCardId);
		}
		catch (JSONExceptionEx ex)
		{
			// Ignored
		}
		return CustomerDict;
	}

	private Fleet findFleet()
	{
		GetFleetsResponse Fleets = TaxiBookerModel.instance().fleets();
		// Returns null when the model has no fleet list yet, and otherwise whatever findFleetById
		// gives for the current id.
		return Fleets == null ? null : Fleets.findFleetById(_FleetId);
	}

	public int id()
	{
		return _Id;
	}

	public String firstName()
	{
		return _FirstName;
	}

	public String lastName()
	{
		return _LastName;
	}

	public String email()
	{
		return _Email;
	}

	public String contactNumber()
	{
		return _ContactNumber;
	}

	public int getCarTypeId()
	{
		return _CarTypeId;
	}

	public void setCarTypeId(int value)
	{
		// Changing the car type id does not refresh fleet; getVehicleType reads the new id on its
		// next call.
		_CarTypeId = value;
	}

	/**
	 * The default car type, or null when no fleet holds it. Also refreshes the fleet field.
	 */
	public CarType getVehicleType()
	{
		fleet = findFleet();
		// The car type is looked up across all fleets and the model's special types, not only in
		// this customer's fleet, so the fleet refresh has no effect on the result.
		return CustomerDefaults.getDefaultCarType(_CarTypeId);
	}

	public int getFleetId()
	{
		return _FleetId;
	}

	public void setFleetId(int value)
	{
		_FleetId = value;
		fleet = findFleet();
	}

	public int getPaymentTypeId()
	{
		return _PaymentTypeId;
	}

	public void setPaymentTypeId(int value)
	{
		_PaymentTypeId = value;
		// The id indexes values(), so it must lie between 0 and the number of payment methods
		// minus one. _PaymentTypeId is assigned first, so an out-of-range id throws
		// ArrayIndexOutOfBoundsException with the id changed and paymentMethod left at its old
		// value.
		paymentMethod = BookingPaymentMethod.values()[value];
	}

	public boolean emailOnApproach()
	{
		return _EmailOnApproach;
	}

	public void setEmailOnApproach(boolean value)
	{
		_EmailOnApproach = value;
	}

	public boolean smsOnApproach()
	{
		return _SmsOnApproach;
	}

	public void setSmsOnApproach(boolean value)
	{
		_SmsOnApproach = value;
	}

	public boolean isSoundOnAccept()
	{
		return _SoundOnAccept;
	}

	public void setSoundOnAccept(boolean value)
	{
		_SoundOnAccept = value;
	}

	public boolean isSoundOnApproach()
	{
		return _SoundOnApproach;
	}

	public void setSoundOnApproach(boolean value)
	{
		_SoundOnApproach = value;
	}

	public boolean isAccountAvailable()
	{
		return _AccountAvailable;
	}

	public void setAccountAvailable(boolean value)
	{
		_AccountAvailable = value;
	}

	public String creditCardCustomerId()
	{
		return _CreditCardCustomerId;
	}

	public String registeredCreditCardId()
	{
		return _RegisteredCreditCardId;
	}
}
