/*
 * Issues the AuthenticationWebService Logout call, adding no parameters of its own.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.web.JSONRequest;

public class LogoutRequest extends JSONRequest {

	public LogoutRequest() {
		super("AuthenticationWebService","Logout"); 
	}

}
