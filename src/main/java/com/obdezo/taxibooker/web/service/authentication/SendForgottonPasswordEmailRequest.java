/*
 * Builds the AuthenticationWebService SendForgottenPasswordEmail request. The email goes into a
 * parameter object backed by a fresh JSONObjectEx map, which is stored under the key parameters.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class SendForgottonPasswordEmailRequest extends JSONRequest
{
	public SendForgottonPasswordEmailRequest()
	{
		super("AuthenticationWebService", "SendForgottenPasswordEmail");
		ignoreSessionTokenInResponse();
	}

	public void setSendForgottonPasswordEmailParameters(String email)
	{
		MAR_SendForgottonPasswordEmailParameters pmar = new MAR_SendForgottonPasswordEmailParameters(new JSONObjectEx().getMap());
		pmar.configureFrom(email);

		// A JSON error is swallowed, leaving the request without its parameters entry.
		try 
		{
			parameters().put("parameters", pmar);
		} catch (JSONExceptionEx ignore) { }
	}
}
