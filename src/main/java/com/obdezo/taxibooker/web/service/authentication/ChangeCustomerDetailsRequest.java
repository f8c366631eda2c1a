/*
 * Builds the AuthenticationWebService ChangeCustomerDetails call: setDetailsParameters turns
 * CustomerDetails into a parameter object and stores it under "details" in the request's
 * parameters.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.CustomerDetails;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class ChangeCustomerDetailsRequest extends JSONRequest {

	public ChangeCustomerDetailsRequest() {
		super("AuthenticationWebService","ChangeCustomerDetails");
	}

	public void setDetailsParameters(CustomerDetails details) {
		MAR_CustomerDetailsRequestParameters parameters = new MAR_CustomerDetailsRequestParameters(new JSONObjectEx().getMap());
		parameters.configureFrom(details);
		// If this put throws, the exception is dropped and the parameters simply lack "details".
		try{parameters().put("details", parameters);}catch(JSONExceptionEx ex){}
	}	
	
}
