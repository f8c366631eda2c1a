/*
 * Holds five card fields as plain strings that start empty. Each field has a matching encrypted
 * getter, which runs the value through MTDataEncryptionService on every call.
 */
package com.obdezo.taxibooker.model;

/**
 * Card details as typed in. The encrypted getters give each field encrypted for the payment
 * gateway, or null when encryption fails; only those leave the device.
 */
public class CreditCardDetails
{
	private String _NameOnCard = "";
	private String _PanNumber = "";
	private String _CvvNumber = "";
	private String _ExpiryMonth = "";
	private String _ExpiryYear = "";

	/**
	 * A new service is created for each call, and any exception, including one from its
	 * constructor, becomes null, so callers must check each encrypted value.
	 */
	private static String encrypted(String value)
	{
		try
		{
			return new MTDataEncryptionService().encrypt(value);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public String nameOnCard()
	{
		return _NameOnCard;
	}

	public void setNameOnCard(String value)
	{
		_NameOnCard = value;
	}

	public String encryptedNameOnCard()
	{
		// The result is computed on each call and not cached, so a later setter changes the next
		// encrypted value.
		return encrypted(_NameOnCard);
	}

	public String panNumber()
	{
		return _PanNumber;
	}

	public void setPanNumber(String value)
	{
		_PanNumber = value;
	}

	public String encryptedPanNumber()
	{
		return encrypted(_PanNumber);
	}

	public String cvvNumber()
	{
		return _CvvNumber;
	}

	public void setCvvNumber(String value)
	{
		_CvvNumber = value;
	}

	public String encryptedCVVNumber()
	{
		return encrypted(_CvvNumber);
	}

	public String expiryMonth()
	{
		return _ExpiryMonth;
	}

	public void setExpiryMonth(String value)
	{
		_ExpiryMonth = value;
	}

	public String encryptedExpiryMonth()
	{
		return encrypted(_ExpiryMonth);
	}

	public String expiryYear()
	{
		return _ExpiryYear;
	}

	public void setExpiryYear(String value)
	{
		_ExpiryYear = value;
	}

	public String encryptedExpiryYear()
	{
		return encrypted(_ExpiryYear);
	}
}
