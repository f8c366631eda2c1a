/*
 * Carries the old, new and confirmation passwords for a password change as "OldPassword",
 * "NewPassword" and "ConfirmPassword".
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.CustomerPassword;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_PasswordRequestParameters extends JSONObjectEx {

	public MAR_PasswordRequestParameters() {
	}

	public MAR_PasswordRequestParameters(Map map) {
		super(map);
	}

	/**
	 * Copies all three values from CustomerPassword as given, and new and confirm are not compared
	 * here.
	 */
	public void configureFrom(CustomerPassword password) {
		setPasswordOld(password.oldPassword());
		setPasswordNew(password.newPassword());
		setPasswordConfirm(password.confirmPassword());
	}
	
	public void setPasswordOld(String value) {
		try{put("OldPassword", value);}catch(JSONExceptionEx ex){}
	}		
	
	public void setPasswordNew(String value) {
		try{put("NewPassword", value);}catch(JSONExceptionEx ex){}
	}		
	
	public void setPasswordConfirm(String value) {
		try{put("ConfirmPassword", value);}catch(JSONExceptionEx ex){}
	}		
}
