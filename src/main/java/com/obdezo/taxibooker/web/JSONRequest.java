/*
 * Describes one call to a server web method and runs it, turning the generic reply into a
 * request-specific response subclass chosen by class name. Callers set parameters, flags and a
 * listener, then call execute. execute copies the flags onto a new WebServiceTask and wraps the
 * listener. Reflection failures and null replies then surface as onError("Internal Error").
 */
package com.obdezo.taxibooker.web;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.lang.reflect.Constructor;

public class JSONRequest {
	
	private OnJSONRequestCompleteListener _RequestCompleteListener;
	private String _URI;
	private JSONObjectEx _Parameters;
	/**
	 * Counts calls to execute; callers can also set it directly through setExecutionCount.
	 */
	private int _ExecutionCount = 0;

	// True by default; set to false to skip checking the session token in the response
	private boolean _CheckSessionTokenInResponse = true;

	private boolean _IsLogin = false;
	
	public interface OnJSONRequestCompleteListener {
		
		void onError(String errorMessage);
		
		void onSuccess(Object response);
		
		void onSessionError();
	}
	
	public JSONRequest(String serviceName, String methodName)
	{
		// Example: ("Booking", "GetJobs") gives Booking.asmx/GetJobsTerse.
		_URI = String.format("%s.asmx/%sTerse", serviceName, methodName);
		_Parameters = new JSONObjectEx();
		_ExecutionCount = 0;
	}
	
	public String sessionToken()
	{
		// The token is stored in the parameter object under SToken, so it travels in the request
		// body. A missing token gives an empty string.
		return _Parameters.optString("SToken", "");
	}
	
	public void setSessionToken(String sessionToken)
	{
		try {
			// A put failure is ignored, leaving any previous token in place.
			_Parameters.put("SToken", sessionToken);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public String uri()
	{
		return _URI;
	}
	
	public void setExecutionCount(int count)
	{
		_ExecutionCount = count;
	}
	
	public int executionCount()
	{
		return _ExecutionCount;
	}
	
	public JSONObjectEx parameters() {
		return _Parameters;
	}
	
	public String makeResponseClassName() {
		// Every occurrence of Request in the fully qualified name is replaced, e.g.
		// com.x.LoginRequest maps to com.x.LoginResponse. The response class must therefore have
		// exactly that name.
		String ResponseClassName = getClass().getName().replace("Request", "Response");
		
		return ResponseClassName;
	}
	
	public void execute()
	{
		// Incremented before dispatch, so the count includes the attempt in progress.
		_ExecutionCount++;
		
		WebServiceTask WebTask = new WebServiceTask();
		
		// The flags are read only here; changing them after execute does not affect the task
		// already created.
		if (!_CheckSessionTokenInResponse)
		{
			WebTask.ignoreSessionTokenInResponse();
		}
		
		if (_IsLogin)
		{
			WebTask.loginRequest();
		}
		
		WebTask.setOnRequestCompleteListener(new WebServiceTask.OnWebServiceCompleteListener() {	

			@Override
			public void onResponseError(String errorMessage) {
				
				if (_RequestCompleteListener != null) 
				{
					_RequestCompleteListener.onError(errorMessage);
				}
			}

			@Override
			public void onSuccess(JSONResponse response) {
				
				if (response != null) 
				{	
					JSONResponse Response = null;
					
					// Instantiate the matching response subclass by name
					try 
					{
						Class<?> ResponseClass = Class.forName(makeResponseClassName());
						// The response class must expose a public constructor taking JSONObjectEx.
						// Any lookup, access or cast failure leaves Response null, which is
						// reported as Internal Error.
						Constructor<?> ResponseClassContructor = ResponseClass.getConstructor(JSONObjectEx.class);

						Response = (JSONResponse) ResponseClassContructor.newInstance(response.rawData());
					} 
					catch (Exception e) {
					}
					
					if (Response != null)
					{
						if (_RequestCompleteListener != null) 
						{
							_RequestCompleteListener.onSuccess(Response);
						}
					}
					else 
					{
						if (_RequestCompleteListener != null) 
						{
							_RequestCompleteListener.onError("Internal Error");
						}
					}
				} 
				else 
				{
					if (_RequestCompleteListener != null) 
					{
						_RequestCompleteListener.onError("Internal Error");
					}
				}
			}

			@Override
			public void onSessionError() {
				
				if (_RequestCompleteListener != null) 
				{
					_RequestCompleteListener.onSessionError();
				}
			}
		});
		
		WebTask.execute(this);
	}
	
	public void ignoreSessionTokenInResponse()
	{
		_CheckSessionTokenInResponse = false;
	}
	
	public void loginRequest()
	{
		_IsLogin = true;
	}
	
	public void setOnRequestCompleteListener(OnJSONRequestCompleteListener listener)
	{
		_RequestCompleteListener = listener;
	}
}
