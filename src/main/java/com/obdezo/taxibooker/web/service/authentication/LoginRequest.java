/*
 * Builds the AuthenticationWebService Login call: the constructor adds the device identifier from
 * the shared TaxiBookerModel and a fixed device type, and the setters add username and password
 * afterwards.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class LoginRequest extends JSONRequest {

	public LoginRequest() {
		super("AuthenticationWebService","Login"); 
		try{
			// If the first put throws, the device type is skipped as well and nothing is reported.
			parameters().put("deviceIdentifier", TaxiBookerModel.instance().deviceId());
			parameters().put("deviceType", "Android");
		}catch(JSONExceptionEx ex){}
	}

	public void setUserName(String userName) {
		try{parameters().put("username", userName);}catch(JSONExceptionEx ex){}
	}

	public void setPassword(String password) {
		try{parameters().put("password", password);}catch(JSONExceptionEx ex){}
	}
	
}
