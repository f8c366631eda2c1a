/*
 * Builds the ChangePassword call of AuthenticationWebService, putting the old, new and confirm
 * passwords from a CustomerPassword in a nested object under the "password" parameter.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.CustomerPassword;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class ChangePasswordRequest extends JSONRequest {

	public ChangePasswordRequest() {
		super("AuthenticationWebService","ChangePassword"); 
	}

	public void setPasswordParameters(CustomerPassword password) {
		MAR_PasswordRequestParameters parameters = new MAR_PasswordRequestParameters(new JSONObjectEx().getMap());
		parameters.configureFrom(password);
		// A failed put is discarded, leaving the "password" key unset.
		try{parameters().put("password", parameters);}catch(JSONExceptionEx ex){}
	}	
	

}
