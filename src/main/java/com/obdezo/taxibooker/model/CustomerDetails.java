/*
 * Holds a customer's four contact fields, each starting empty rather than null. Setters store any
 * value as given, null included, and getters return it unchanged, so a caller that sets null reads
 * null back.
 */
package com.obdezo.taxibooker.model;

/**
 * The personal details a customer registers with or changes.
 */
public class CustomerDetails
{
	private String _FirstName = "";
	private String _LastName = "";
	private String _Email = "";
	private String _ContactNumber = "";

	public String firstName()
	{
		return _FirstName;
	}

	public void setFirstName(String value)
	{
		_FirstName = value;
	}

	public String lastName()
	{
		return _LastName;
	}

	public void setLastName(String value)
	{
		_LastName = value;
	}

	public String email()
	{
		return _Email;
	}

	public void setEmail(String value)
	{
		_Email = value;
	}

	public String contactNumber()
	{
		return _ContactNumber;
	}

	public void setContactNumber(String value)
	{
		_ContactNumber = value;
	}
}
