/*
 * Posts a JSON body to the booking server over HTTP and turns the reply into a listener callback.
 * The whole exchange runs on the calling thread. Every outcome ends up in either a result string
 * or an error string: a success, a missing network, a non-200 status or an exception. The finally
 * block closes the connection and then makes at most one listener call from those strings.
 */
package com.obdezo.taxibooker.web;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.TaxiBookerApplication;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class JSONClient {
	
	/**
	 * Applied only to connecting, in milliseconds.
	 */
	private final int REGISTRATION_TIMEOUT = 30000;
	
	public interface OnResultListener
	{
		void onResponseError(String errorMessage);
		
		void onResponseSuccess(JSONResponse response);
	}
	
	public void SendAsyncRequest(TaxiBookerApplication app, String uri, JSONObjectEx param, final OnResultListener onResult) throws ClientProtocolException, IOException, JSONExceptionEx
	{
		TaxiBookerModel TBModel = TaxiBookerModel.instance();
		HttpURLConnection HttpConnection = null;
		
		String Result = null;
		String Error = null;
		
		try
		{
			if (TBModel.networkAvailable())
			{
				URL MobileBookerURL = new URL(String.format("http://%s:%d/%s/%s", TBModel.host(), TBModel.port(), TBModel.mobileAppPath(), uri));
				HttpConnection = (HttpURLConnection) MobileBookerURL.openConnection();
		        HttpConnection.setConnectTimeout(REGISTRATION_TIMEOUT);
		        HttpConnection.setRequestMethod("POST");
		        HttpConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");   
		        HttpConnection.setUseCaches(false);
		        HttpConnection.setDoInput(true);
		        HttpConnection.setDoOutput(true);
		        
		        String jsonRequestString = (param == null) ? null : param.toString();
		        byte[] jsonRequestBytes = (param == null) ? null : jsonRequestString.getBytes("UTF-8");
		        // The exact body length must be declared before getOutputStream. A null param
		        // sends an empty body of length 0, and the stream is still opened and closed so
		        // the POST completes.
		        HttpConnection.setFixedLengthStreamingMode(param == null? 0 : jsonRequestBytes.length);
		        
		        DataOutputStream RequestStream = new DataOutputStream(HttpConnection.getOutputStream());
		        if (param != null) {		        
			        RequestStream.write(jsonRequestBytes);
		        } 
		        RequestStream.flush();
		        RequestStream.close();
			
		        // Only status 200 counts as success; any other code, including other 2xx codes,
		        // becomes an error message.
		        if (HttpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
		        {	
		        	InputStream ResponseStream = HttpConnection.getInputStream();
				    BufferedReader ResponseReader = new BufferedReader(new InputStreamReader(ResponseStream));
				    
				    StringBuilder ResponseBuilder = new StringBuilder();
				    String Line;
				    while ((Line = ResponseReader.readLine()) != null) { 
				    	// readLine strips line endings, so a newline is added back. The reader
				    	// decodes with the platform default charset.
				    	ResponseBuilder.append(Line).append("\n");
				    }
				    Result = ResponseBuilder.toString();
				    
				    ResponseReader.close();
		        }
		        else
		        {		
		        	// A 407 status, or a connection routed through a proxy, gets a localized hint
		        	// instead of the server's status text.
		        	if (HttpConnection.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH || HttpConnection.usingProxy())
		        	{
		        		Error = app.getString(R.string.proxy_detected_please_disconnect_wifi);
		        	}
		        	else
		        	{
		        		Error = HttpConnection.getResponseMessage();
		        	}
		        }
			}
			else
			{
				Error = "No Internet connectivity";
			}
		}
		catch (Exception e)
		{
			// Any failure lands here, such as a malformed URL or a timeout. Its message may be
			// null, which leads to the null-response branch below.
			Error = e.getMessage();
		}
		finally
		{
			if (HttpConnection != null) {
				HttpConnection.disconnect();
			}
			if (onResult != null)
			{
				if (Result != null)
				{
					// Result wins over Error. Parsing happens here, so invalid JSON throws
					// JSONExceptionEx out of the method instead of reaching the listener. Example:
					// {"d":{"Rslt":1}} yields root {"Rslt":1}, while a body without d is used as
					// is.
					JSONObjectEx res = new JSONObjectEx(Result);
					
					// The payload may be wrapped in a "d" object
					JSONObjectEx root = res.optJSONObject("d");
					
					if (root == null)
					{
						root = res;
					}

					onResult.onResponseSuccess(new JSONResponse(root));
				}
				else if (Error != null)
				{
					onResult.onResponseError(Error);
				}	
				else
				{
					// Reached when neither string was set, for example after an exception with a
					// null message, so listeners must accept a null response.
					onResult.onResponseSuccess(null);
				}
			}
		}
	}
	
}
