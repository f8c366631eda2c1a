/*
 * Base class for payment gateway requests; each request serializes itself as a SOAP object and on
 * execute sends itself through a PaymentGatewayServiceTask. The reply is turned by reflection into
 * the response subclass whose name matches this class with Request replaced by Response. The
 * listener gets either that object or an error string, on the task's background thread.
 */
package com.obdezo.taxibooker.web;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class SoapRequest extends SoapObject {
	
	// DON'T FORGET TO ADD THE SOAP PROPERTIES YOURSELF IN DERIVED CLASS IF YOU HAVE ANY, OTHERWISE YOUR REQUEST HAS NO OTHER PARAMETERS !!!
	
	private OnSoapRequestCompleteListener _RequestCompleteListener;
	private String methodName;

	public interface OnSoapRequestCompleteListener {
		
		void onError(String errorMessage);
		
		void onSuccess(SoapResponse response);
	}
	
	public SoapRequest()
	{
		// Namespace and name start empty, because the task builds the SOAP element from the method
		// name instead.
		super("","");
	}
	
	public void setMethodName(String value)
	{
		methodName = value;
	}
	
	public String getMethodName(String value)
	{
		return methodName;
	}
	
	@Override
	public int getPropertyCount() {
		return 0;
	}

	@Override
	public Object getProperty(int index) {
		return null;
	}

	@Override
	public void setProperty(int index, Object obj) {
	}

	@Override
	public void getPropertyInfo(int index, Hashtable tb, PropertyInfo info) {
	}
	
	private String makeResponseClassName() {
		String ResponseClassName = getClass().getName().replace("Request", "Response");
		
		return ResponseClassName;
	}
	
	public void execute()
	{		
		PaymentGatewayServiceTask SoapTask = new PaymentGatewayServiceTask();
		
		SoapTask.setOnRequestCompleteListener(new PaymentGatewayServiceTask.OnWebServiceCompleteListener() {	

			@Override
			public void onResponseError(String errorMessage) {
				
				if (_RequestCompleteListener != null) 
				{
					_RequestCompleteListener.onError(errorMessage);
				}
			}

			@Override
			public void onSuccess(SoapObject response) {
				
				SoapResponse Response = null;
				
				// Instantiate the matching response subclass by name
				try 
				{
					Class<?> ResponseClass = Class.forName(makeResponseClassName());
					// The response class needs a public constructor taking SoapObject. A missing
					// class, a missing constructor or a failed cast leaves Response null, which is
					// reported as Internal Error.
					Constructor<?> ResponseClassContructor = ResponseClass.getConstructor(SoapObject.class);

					Response = (SoapResponse) ResponseClassContructor.newInstance(response);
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
		});
		
		// Each call creates a new task, since an AsyncTask can run only once. methodName should be
		// set first, because the element and action are built from it.
		SoapTask.execute(this);
	}
	
	public void setOnRequestCompleteListener(OnSoapRequestCompleteListener listener)
	{
		_RequestCompleteListener = listener;
	}
}
