/*
 * Parses the customer registration reply: on success it keeps the Customer object and the Message
 * and PromocodeMessage strings from the reply data, and the getters return them.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class RegisterCustomerResponse extends JSONResponse
{
	private Customer _Customer;
	private String _Message;
	private String _PromoCodeMessage;

	public RegisterCustomerResponse(JSONObjectEx data)
    {
		super(data);
		// Without raw data init never runs, and all three fields stay null, just as after a failed
		// reply.
		if (rawData() != null) init(); 
    }
	
	@Override
	public boolean init()
	{
		if (success())
		{
			_Customer = new Customer(data().optJSONObject("Customer"));
			// Missing messages become empty strings rather than null.
			_Message = data().optString("Message", "");
			_PromoCodeMessage = data().optString("PromocodeMessage", "");
		}
		return true;
	}
	
	public Customer customer()
	{
		return _Customer;
	}
	
	public String message()
	{
		return _Message;
	}
	
	public String promoCodeMessage()
	{
		return _PromoCodeMessage;
	}
}
