/*
 * Loads the remembered password and the remember flag once, at construction, and writes both back
 * together whenever freeze runs.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.utils.Archiver;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

/**
 * Device-only settings, kept across starts in a private archive file the way the model keeps its
 * state. Remember-password is on until the customer turns it off.
 */
public class LocalSettings
{
	private static final String ARCHIVE = "LocalSettings.archiver";

	private String _Password;
	private boolean _RememberPassword;

	/**
	 * Reads the saved settings; the model must already hold its application.
	 */
	public LocalSettings()
	{
		JSONObjectEx Data = Archiver.unfreezeFrom(TaxiBookerModel.instance().app().getApplicationContext(), ARCHIVE);
		// With no archive, the password is empty and remember-password is true. A saved file
		// overrides each key it holds.
		_Password = Data != null ? Data.optString("Password", "") : "";
		_RememberPassword = Data != null ? Data.optBoolean("RememberPassword", true) : true;
	}

	public void freeze()
	{
		JSONObjectEx Data = new JSONObjectEx();
		try
		{
			// put leaves out a null password, so it reads back as empty on the next start.
			Data.put("Password", _Password);
			Data.put("RememberPassword", _RememberPassword);
			// A JSON failure skips the write, leaving whatever was saved before.
			Archiver.freezeTo(TaxiBookerModel.instance().app().getApplicationContext(), ARCHIVE, Data);
		}
		catch (JSONExceptionEx ex)
		{
			// Ignored
		}
	}

	public String password()
	{
		return _Password == null ? "" : _Password;
	}

	public void setPassword(String value)
	{
		// Not saved until freeze runs, unlike setRememberPassword.
		_Password = value;
	}

	public boolean rememberPassword()
	{
		return _RememberPassword;
	}

	/**
	 * Saved at once, as the login screen expects of its toggle.
	 */
	public void setRememberPassword(boolean value)
	{
		_RememberPassword = value;
		freeze();
	}
}
