/*
 * Carries a registered card id and a flag to clear card details under "RegisteredCreditCardId" and
 * "ClearCardDetails".
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_RegisterCreditCardParameters extends JSONObjectEx {

	public MAR_RegisterCreditCardParameters() {
	}

	public MAR_RegisterCreditCardParameters(Map map) {
		super(map);
	}

	public void configureFrom(String registerCreditCardId, boolean clearCardDetails) {
		// The two puts have separate try blocks, so a failure writing the id still lets the flag
		// be written.
		try{put("RegisteredCreditCardId", registerCreditCardId);}catch(JSONExceptionEx ex){}
		try{put("ClearCardDetails", clearCardDetails);}catch(JSONExceptionEx ex){}
	}
}
