/*
 * Reads the Message string from the forgotten-password reply, whether or not the call succeeded.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class SendForgottonPasswordEmailResponse extends JSONResponse 
{
	private String _Message;
	
	public SendForgottonPasswordEmailResponse(final JSONObjectEx data)
    {
		super(data);
		if (rawData() != null) init(); 
    }
	
	@Override
	public boolean init()
	{
		try
		{
			// getString throws when Message is absent; that is caught, so message() then returns
			// null rather than a default.
			_Message = data().getString("Message");
		} catch (final JSONExceptionEx e) { /* ok */ }
		return true;
	}

	public String message()
	{
		return _Message;
	}
}
