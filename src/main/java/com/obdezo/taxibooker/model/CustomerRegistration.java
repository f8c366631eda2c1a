/*
 * Owns one details object and one password object, both final and created with the registration,
 * so a reference taken from details() or password() stays current. Only the promo code, empty at
 * first, is replaced by its setter.
 */
package com.obdezo.taxibooker.model;

/**
 * What a new customer registers with. details() and password() are never null, so the form can
 * fill them in place.
 */
public class CustomerRegistration
{
	private final CustomerDetails _Details = new CustomerDetails();
	private final CustomerPassword _Password = new CustomerPassword();
	private String _PromoCode = "";

	public CustomerDetails details()
	{
		return _Details;
	}

	public CustomerPassword password()
	{
		return _Password;
	}

	public String promoCode()
	{
		return _PromoCode;
	}

	public void setPromoCode(String value)
	{
		_PromoCode = value;
	}
}
