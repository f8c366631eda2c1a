/*
 * Builds the GetAccountRequiredDetails request. It is sent to AuthenticationWebService even though
 * it sits with the booking requests, and the account number is its only parameter.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class GetAccountRequiredDetailsRequest extends JSONRequest
{
	public GetAccountRequiredDetailsRequest()
	{
		super("AuthenticationWebService", "GetAccountRequiredDetails");
	}

	public void setAccountNumber(String accountNumber)
	{
		try
		{
			parameters().put("accountNumber", accountNumber);
		}
		catch (JSONExceptionEx ignore) { }
	}

}
