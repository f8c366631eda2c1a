/*
 * Builds the deprecated BookingWebService AuthenticateAccount request, with one setter for each of
 * the account number, account PIN, user number and user PIN. Each setter ignores JSON errors.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

@Deprecated
public class AuthenticateAccountRequest extends JSONRequest
{
	public AuthenticateAccountRequest()
	{
		super("BookingWebService", "AuthenticateAccount");		
	}

	public void setAccountNumber(String val)
	{
		try {
			parameters().put("accountNumber", val);
		} catch (JSONExceptionEx e) {
			//ignore
		}
	}
	
	/**
	 * The account PIN is sent under the key accountPassword.
	 */
	public void setAccountPIN(String val)
	{
		try {
			parameters().put("accountPassword", val);
		} catch (JSONExceptionEx e) {
			//ignore
		}
	}

	public void setUserNumber(String val)
	{
		try {
			parameters().put("userNumber", val);
		} catch (JSONExceptionEx e) {
			//ignore
		}
	}

	/**
	 * The user PIN is sent under the key userPassword.
	 */
	public void setUserPIN(String val)
	{
		try {
			parameters().put("userPassword", val);
		} catch (JSONExceptionEx e) {
			// ignore
		}
	}
}
