/*
 * Wraps a parsed server reply and reads its fields: the numeric result under "Rslt", the error
 * message, the session token and the "Data" payload. result() turns the number into an
 * APIResultCode by its position in the enum. success() and resultText() both build on that lookup,
 * so the order of the enum constants is part of how replies are read.
 */
package com.obdezo.taxibooker.web;

import android.text.TextUtils;

import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

public class JSONResponse {
	
	/**
	 * The order of the constants is the wire mapping, since result() adds 1 to the server code: -1
	 * is JSONError, 0 is UnknownError and 1 is Success, so inserting or reordering constants
	 * shifts every code after that point.
	 */
	public enum APIResultCode
	{
		JSONError,
		UnknownError,
		Success,
		InvalidSessionToken,
		InvalidOperation,
		InvalidUsernamePassword,
		InternalServerError,
		DuplicateUsername,
		AccountAdministratorAlreadyCreated,
		DuplicateAccountNumber,
		InvalidField,
		BlockedDevice,
		InvalidAccountNumber,
		InvalidAccountPassword,
		InvalidAccountUserNumber,
		InvalidAccountUserPassword,
		StreetCountExceedsMax;
		
		// Server result codes start at -1
		public int getIndex() {
			return this.ordinal() - 1;
		}
	}
	
	public enum InSyncCode
	{
		Unknown,
		Yes,
		No,
		Ignore
	}
	
	/**
	 * The reply object exactly as passed to the constructor; every accessor reads from it on each
	 * call.
	 */
	private JSONObjectEx _RawData;
	
	public JSONResponse(JSONObjectEx data)
	{
		_RawData = data;
	}
	
	/**
	 * Always reports success without inspecting the reply.
	 */
	public boolean init() { return true; }

	public boolean success() 
	{
		return (result() == APIResultCode.Success);
	}
	
	public APIResultCode result()
	{
		// A missing result (-2) or a code the enum does not list is an unknown error.
		int Index = _RawData.optInt("Rslt", -2) + 1;
		// For example, Rslt 1 gives index 2, which is Success, while Rslt 16 gives 17, one past
		// the last constant, so it falls back to UnknownError.
		return (Index >= 0 && Index < APIResultCode.values().length) ? APIResultCode.values()[Index] : APIResultCode.UnknownError;
	}
	
	public String errorMessage()
	{
		return _RawData.optString("ErrMsg", "");
	}
	
	public String sessionToken()
	{
		return _RawData.optString("SToken","");
	}
	
	public boolean isSessionTokenExpired()
	{
		return "".equals(_RawData.optString("SToken"));
	}
	
	public boolean isSessionTokenValid()
	{
		String Token = sessionToken();
		
		// Both checks must pass, so a missing or empty token is never reported as valid.
		return (!TextUtils.isEmpty(Token) && !isSessionTokenExpired());
	}
	
	public JSONObjectEx data()
	{
		// The same "Data" key backs both data() and dataArray(), so the caller chooses whichever
		// matches the shape it expects.
		return _RawData.optJSONObject("Data");
	}
	
	public JSONArrayEx dataArray()
	{
		return _RawData.optJSONArray("Data");
	}
	
	public JSONObjectEx rawData()
	{
		return _RawData;
	}
	
	public String resultText()
	{
		String ErrorMessage = "";
		
		// Several codes share the text "Error": JSONError, InternalServerError and InvalidField.
		switch (result()) 
		{
			case JSONError:
				ErrorMessage = "Error";
				break;
			case UnknownError:
				ErrorMessage = "Server Error";
				break;
			case Success:
				ErrorMessage = "Success";
				break;
			case InvalidSessionToken:
				ErrorMessage = "Invalid Session Token";
				break;
			case InvalidOperation:
				ErrorMessage = "Invalid Operation";
				break;
			case InvalidUsernamePassword:
				ErrorMessage = "Invalid Email/Password";
				break;
			case InternalServerError:
				ErrorMessage = "Error";
				break;
			case DuplicateUsername:
				ErrorMessage = "Duplicate Email";
				break;
			case AccountAdministratorAlreadyCreated:
				ErrorMessage = "Account Administrator already created";
				break;
			case DuplicateAccountNumber:
				ErrorMessage = "Duplicate Account Number";
				break;
			case InvalidField:
				ErrorMessage = "Error";
				break;
			case BlockedDevice:
				ErrorMessage = "Your Phone has been blocked";
				break;
			case InvalidAccountNumber:
				ErrorMessage = "Invalid Account Number";
				break;
			case InvalidAccountPassword:
				ErrorMessage = "Invalid Account Pin";
				break;
			case InvalidAccountUserNumber:
				ErrorMessage = "Invalid User Number";
				break;
			case InvalidAccountUserPassword:
				ErrorMessage = "Invalid User Pin";
				break;
			case StreetCountExceedsMax:
				ErrorMessage = "Street Count in Suburb Exceeeds Max";
				break;
			default:
				break;
		}
		
		return ErrorMessage;
	}
}
