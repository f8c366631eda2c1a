/*
 * Builds the GetCostCentreForAccount request from an account number, a user number and a flag for
 * whether free-form cost centres are allowed. Each setter puts one key and swallows JSON errors.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class GetCostCentreForAccountRequest extends JSONRequest
{
	public GetCostCentreForAccountRequest()
	{
		super("BookingWebService", "GetCostCentreForAccount");
	}

	public void setAccountNumber(String value)
	{
			try
			{
				parameters().put("accountNumber", value);
			}
			catch (JSONExceptionEx ignore) { }
	}

	public void setUserNumber(String value)
	{
		try
		{
			parameters().put("userNumber", value);
		}
		catch (JSONExceptionEx ignore) { }
	}

	public void setAllowFreeformCostCentre(boolean value)
	{
		try
		{
			// The flag is stored as a JSON boolean under the key spelt allowFreeformCostCentre.
			parameters().put("allowFreeformCostCentre", value);
		}
		catch (JSONExceptionEx ignore) { }
	}

}
