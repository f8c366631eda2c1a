/*
 * Parses the deprecated account authentication reply. It keeps the account number and user name
 * only when the call succeeded and carried no error message.
 */
package com.obdezo.taxibooker.web.service.booking;

import android.text.TextUtils;

import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

@Deprecated
public class AuthenticateAccountResponse extends JSONResponse
{
	private String _AccountNumber;
	private String _UserName;
	
	public AuthenticateAccountResponse(final JSONObjectEx data)
    {
		super(data);
		if (rawData() != null) init();
    }
	
	@Override
	public boolean init()
	{
		// TextUtils.isEmpty counts both null and an empty string as no error.
		if (this.success() && (TextUtils.isEmpty(errorMessage())))
		{
			// AccountNumber uses optString without a default, unlike UserName, whose default is
			// given as empty.
			_AccountNumber = data().optString("AccountNumber");
			_UserName = data().optString("UserName", "");
		}
		return true;
	}
	
	public String accountNumber()
	{
		return _AccountNumber;
	}
	
	public String UserName()
	{
		return _UserName;		
	}
}
