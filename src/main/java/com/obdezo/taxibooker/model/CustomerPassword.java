/*
 * Holds three password fields, each starting empty. Setters store whatever they get, null
 * included, and getters hand it back untouched, so nothing here checks or compares the three
 * values.
 */
package com.obdezo.taxibooker.model;

/**
 * The old, new and confirming passwords of a password change or a registration.
 */
public class CustomerPassword
{
	private String _OldPassword = "";
	private String _NewPassword = "";
	private String _ConfirmPassword = "";

	public String oldPassword()
	{
		return _OldPassword;
	}

	public void setOldPassword(String value)
	{
		_OldPassword = value;
	}

	public String newPassword()
	{
		return _NewPassword;
	}

	public void setNewPassword(String value)
	{
		_NewPassword = value;
	}

	public String confirmPassword()
	{
		return _ConfirmPassword;
	}

	public void setConfirmPassword(String value)
	{
		_ConfirmPassword = value;
	}
}
