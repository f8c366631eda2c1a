/*
 * Issues AuthenticationWebService's CheckSessionToken call and sets no parameters of its own.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.web.JSONRequest;

public class CheckSessionTokenRequest extends JSONRequest {

	public CheckSessionTokenRequest() {
		super("AuthenticationWebService","CheckSessionToken"); 
	}
	
}
