/*
 * Runs one SOAP call to the payment gateway on an AsyncTask background thread. The request object
 * itself goes inside the envelope under the property name request, and the action is derived from
 * the method name. The outcome is reported to the listener directly from doInBackground, so
 * callbacks run off the UI thread.
 */
package com.obdezo.taxibooker.web;

import android.os.AsyncTask;

import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.soap.serialization.SoapObject;
import com.obdezo.taxibooker.soap.serialization.SoapSerializationEnvelope;
import com.obdezo.taxibooker.soap.transport.HttpTransportSE;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class PaymentGatewayServiceTask extends AsyncTask<SoapRequest, Void, Void> {
	
	private String NAMESPACE = "http://schemas.payments.example/external/2.26.0/PaymentGatewayCreditCardService";
	
	private OnWebServiceCompleteListener _RequestCompleteListener;
	private SoapRequest _Request;
	
	public interface OnWebServiceCompleteListener {
		
		void onResponseError(String errorMessage);
		
		void onSuccess(SoapObject response);
	}

	@Override
	protected Void doInBackground(SoapRequest... params) {
		
		// Only the first request is used, so execute must be given at least one.
		_Request = params[0];
		
		SoapObject Client = new SoapObject(NAMESPACE, _Request.getMethodName(null));
		// The SoapRequest is serialized as the single child of the method element.
		Client.addProperty("request", _Request);
		
		// SOAP 1.1 envelope with .NET-style encoding
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(110);
		Envelope.dotNet = true;
		Envelope.implicitTypes = true;	// Don't include xsi:type attributes
		Envelope.setOutputSoapObject(Client); 
	   
		// Register the marshal to handle Double
		MarshalDouble md = new MarshalDouble();
		md.register(Envelope);		
		
		// The gateway address comes from the shared model, with ?WSDL appended to it.
		HttpTransportSE Transport = new HttpTransportSE(TaxiBookerModel.instance().paymentGatewayUrl() + "?WSDL");
		Transport.debug = true;
		
		try 
		{
			// Build the action string from the method name with its first letter capitalised
			String LastPart = Client.getName().substring(1);
			String FirstLetter = Client.getName().substring(0, 1).toUpperCase();
			// Example: method name processPayment gives NAMESPACE/ProcessPayment. An empty name
			// throws in substring and ends in onError.
			String SoapAction = String.format("%s/%s%s", NAMESPACE, FirstLetter, LastPart);
			
			Transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			Transport.call(SoapAction, Envelope);
			
			// A reply that is not a SoapObject throws ClassCastException, which the last catch
			// handles.
			onSuccess((SoapObject) Envelope.getResponse());
		} 
		catch (IOException e) 
		{
			onError(e.getMessage());
		} 
		catch (XmlPullParserException e) 
		{
			onError(e.getMessage());
		}
		catch (Exception e)
		{
			onError(e.getMessage());
		}
		
		// Nothing is passed to onPostExecute, because all reporting has already happened above.
		return null;
	}
	
	private void onSuccess(SoapObject response)
	{
		if (_RequestCompleteListener != null)
		{
			_RequestCompleteListener.onSuccess(response);
		}
	}
	
	private void onError(String errorMesssage)
	{
		if (_RequestCompleteListener != null)
		{
			_RequestCompleteListener.onResponseError(errorMesssage);
		}
	}
	
	public void setOnRequestCompleteListener(OnWebServiceCompleteListener listener)
	{
		_RequestCompleteListener = listener;
	}
}
