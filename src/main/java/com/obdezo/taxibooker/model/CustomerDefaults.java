/*
 * Holds an editable set of customer booking defaults, all zero or false when new, and provides the
 * static car type lookup that Customer.getVehicleType uses.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.web.service.customer.GetFleetsResponse;

/**
 * Working copy of the booking defaults a customer edits: car type, fleet, payment type and the
 * on-approach and sound flags.
 */
public class CustomerDefaults
{
	/**
	 * Plain fields with no link to Customer or the model; nothing here checks the ids against the
	 * fleets.
	 */
	private int _CarTypeId;
	private int _FleetId;
	private int _PaymentTypeId;
	private boolean _EmailOnApproach;
	private boolean _SmsOnApproach;
	private boolean _SoundOnAccept;
	private boolean _SoundOnApproach;

	/**
	 * The car type with the given id: the model's any or nominated car type, else the first match
	 * in the fleets, else null.
	 */
	public static CarType getDefaultCarType(int carTypeId)
	{
		// Example: when the any type has id 3, getDefaultCarType(3) returns it without looking at
		// the fleets; for id 8 found in both the second and third fleets, the second fleet's car
		// type is returned.
		TaxiBookerModel Model = TaxiBookerModel.instance();
		if (Model.anyCarType() != null && Model.anyCarType().id() == carTypeId)
			return Model.anyCarType();
		if (Model.nominatedCarType() != null && Model.nominatedCarType().id() == carTypeId)
			return Model.nominatedCarType();
		GetFleetsResponse Fleets = Model.fleets();
		// A missing fleet list returns null; each fleet's carTypes() is iterated directly, so it
		// must not be null.
		if (Fleets != null && Fleets.list() != null)
			for (Fleet CurFleet : Fleets.list())
				for (CarType CurCarType : CurFleet.carTypes())
					if (CurCarType.id() == carTypeId)
						return CurCarType;
		return null;
	}

	public int getCarTypeId()
	{
		return _CarTypeId;
	}

	public void setCarTypeId(int value)
	{
		_CarTypeId = value;
	}

	public int getFleetId()
	{
		return _FleetId;
	}

	public void setFleetId(int value)
	{
		_FleetId = value;
	}

	public int getPaymentTypeId()
	{
		return _PaymentTypeId;
	}

	public void setPaymentTypeId(int value)
	{
		_PaymentTypeId = value;
	}

	public boolean isEmailOnApproach()
	{
		return _EmailOnApproach;
	}

	public void setEmailOnApproach(boolean value)
	{
		_EmailOnApproach = value;
	}

	public boolean isSmsOnApproach()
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
}
