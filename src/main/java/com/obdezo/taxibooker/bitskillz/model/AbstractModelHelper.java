/*
 * Base for helpers that stamp a session token onto a newly built JSON request and return that same
 * request for further setup.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.web.JSONRequest;

public abstract class AbstractModelHelper {
	protected <T extends JSONRequest> T prepareRequest(T allocatedRequest, String sessionToken) {
		T request =  allocatedRequest;
		request.setSessionToken(sessionToken);
		return request;
	}
}
