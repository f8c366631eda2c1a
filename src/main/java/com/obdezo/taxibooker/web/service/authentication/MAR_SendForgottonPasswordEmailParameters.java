/*
 * Holds the email address for a forgotten-password request under the single "Email" key;
 * configureFrom writes it and discards any put failure.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_SendForgottonPasswordEmailParameters extends JSONObjectEx {

	public MAR_SendForgottonPasswordEmailParameters() {
	}

	public MAR_SendForgottonPasswordEmailParameters(Map map) {
		super(map);
	}

	public void configureFrom(String email) {
		try{put("Email", email);}catch(JSONExceptionEx ex){}
	}
}
