/*
 * Wraps a CheckSessionToken reply, adding no fields and not overriding init.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class CheckSessionTokenResponse extends JSONResponse {

	public CheckSessionTokenResponse(JSONObjectEx data) {
		super(data);
	}
	
}
