/*
 * Exposes flags from the account details reply that say which further details an account needs and
 * whether it is active or suspended. It stores nothing at construction: each getter reads data()
 * on every call.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class GetAccountRequiredDetailsResponse extends JSONResponse
{
	public GetAccountRequiredDetailsResponse(JSONObjectEx data)
	{
		super(data);
	}

	public boolean pinRequired()
	{
		// Any missing flag reads as false, here and in every getter below.
		return data().optBoolean("AccountPinRequired", false);
	}

	public boolean userNumberRequired()
	{
		return data().optBoolean("UserNumberRequired", false);
	}

	public boolean userPinRequired()
	{
		return data().optBoolean("UserPinRequired", false);
	}

	/**
	 * Because missing keys give false, a reply without Active reports the account as inactive.
	 */
	public boolean active()
	{
		return data().optBoolean("Active", false);
	}

	public boolean suspended()
	{
		return data().optBoolean("Suspended", false);
	}

	public boolean orderNumberRequired()
	{
		return data().optBoolean("OrderNumberRequired", false);
	}

	public boolean costCentreRequired()
	{
		return data().optBoolean("CostCentreRequired", false);
	}

	public boolean allowFreeFormCostCentre()
	{
		return data().optBoolean("AllowFreeFormCostCentre", false);
	}

}
