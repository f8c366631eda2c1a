/*
 * Extracts the server's Message from a ChangePassword reply, and init runs from the constructor
 * only when raw data exists.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class ChangePasswordResponse extends JSONResponse {

	private String _Message;
	
	public ChangePasswordResponse(JSONObjectEx data) {
		super(data);
		if(rawData()!=null) {
			init();
		}
	}

	@Override
	public boolean init() {
		// If reading "Message" throws, message() stays null and init still reports true.
		try{_Message = data().getString("Message");}catch(JSONExceptionEx ex){}
		return true;
	}

	public String message() {
		return _Message;
	}	


}
