/*
 * Builds the ChangeRegisteredCreditCard call: a card id and a clear-details flag go into a nested
 * object stored under the "details" parameter.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class ChangeRegisteredCreditCardRequest extends JSONRequest {

	public ChangeRegisteredCreditCardRequest() {
		super("AuthenticationWebService","ChangeRegisteredCreditCard"); 
	}


	/**
	 * configureFrom writes both values as "RegisteredCreditCardId" and "ClearCardDetails", and a
	 * failed put of "details" is dropped without any report.
	 */
	public void setRegisteredCreditCardParameters(String registeredCreditCardId, boolean clearCardDetails) {
		MAR_RegisterCreditCardParameters parameters = new MAR_RegisterCreditCardParameters(new JSONObjectEx().getMap());
		parameters.configureFrom(registeredCreditCardId, clearCardDetails);
		try{parameters().put("details", parameters);}catch(JSONExceptionEx ex){}
	}	
	
}
