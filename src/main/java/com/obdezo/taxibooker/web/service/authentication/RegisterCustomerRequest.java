/*
 * Builds the AuthenticationWebService RegisterCustomerEx request from a CustomerRegistration.
 * setParameters fills three separate parameter objects from the registration's details, password
 * and promo code. Each object wraps the map of a newly created JSONObjectEx. It then stores them
 * under the keys details, password and promoCodeParameters.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.CustomerRegistration;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class RegisterCustomerRequest extends JSONRequest
{
	public RegisterCustomerRequest()
	{
		super("AuthenticationWebService", "RegisterCustomerEx");
		ignoreSessionTokenInResponse();
	}
	
	public void setParameters(final CustomerRegistration customerRegistration)
	{
		MAR_CustomerDetailsRequestParameters pcust = detailsParameters();
		pcust.configureFrom(customerRegistration.details());
		
		MAR_PasswordRequestParameters ppass = passwordParameters();
		ppass.configureFrom(customerRegistration.password());
		
		MAR_PromoCodeParameters ppromo = promocodeParameters();
		ppromo.configureFrom(customerRegistration.promoCode());
		
		// If one put throws, it is swallowed and any keys after it are not added, so the request
		// can end up with only some of its three entries.
		try 
		{
			parameters().put("details", pcust);
			parameters().put("password", ppass);
			parameters().put("promoCodeParameters", ppromo);			
		} catch (JSONExceptionEx ignore) { }
	}
	
	/**
	 * Each of these helpers creates a new JSONObjectEx on every call, so each parameter set starts
	 * from its own empty object.
	 */
	private MAR_CustomerDetailsRequestParameters detailsParameters()
	{	
		return new MAR_CustomerDetailsRequestParameters(new JSONObjectEx().getMap());
	}
	private MAR_PasswordRequestParameters passwordParameters()
	{
		return new MAR_PasswordRequestParameters(new JSONObjectEx().getMap());		
	}
	private MAR_PromoCodeParameters promocodeParameters()
	{
		return new MAR_PromoCodeParameters(new JSONObjectEx().getMap());
	}
}
