/*
 * Reads the Customer and Message returned by ChangeRegisteredCreditCard, parsing once in the
 * constructor when raw data is present.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class ChangeRegisteredCreditCardResponse extends JSONResponse {

	private Customer _Customer;
	private String _Message;
	
	public ChangeRegisteredCreditCardResponse(JSONObjectEx data) {
		super(data);
		if(rawData()!=null) {
			init();
		}
	}

	@Override
	public boolean init() {
		// Separate try blocks let one field fail without blocking the other; a failed field stays
		// null and init still returns true.
		try{_Customer = new Customer(data().getJSONObject("Customer"));}catch(JSONExceptionEx ex){}
		try{_Message = data().getString("Message");}catch(JSONExceptionEx ex){}
		return true;
	}

	public Customer customer() {
		return _Customer;
	}

	public String message() {
		return _Message;
	}	


}
