/*
 * Builds the GetConfiguration call of AuthenticationWebService, sending three data stamps in a
 * nested object under "parameters". The constructor seeds all three keys so they exist even if no
 * setter is called, and the setters then overwrite them in the held object.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class GetConfigurationRequest extends JSONRequest {

	private MAR_GetConfigurationRequestParameters _Parameters;
	
	public GetConfigurationRequest() {
		super("AuthenticationWebService","GetConfiguration"); 
		ignoreSessionTokenInResponse();
		_Parameters = new MAR_GetConfigurationRequestParameters();
		try{
			// A failing put aborts the rest of this block, so later keys or the "parameters" entry
			// may be missing with no error reported.
			_Parameters.put("DisclaimerDataStamp", "");
			_Parameters.put("TermsAndConditionsDataStamp", "");
			_Parameters.put("PaymentGatewayDetailsDataStamp", "");
			parameters().put("parameters", _Parameters);
		}catch(JSONExceptionEx ex){}
	}

	public void setDisclaimerDataStamp(String discliamerDataStamp) {
		try{_Parameters.put("DisclaimerDataStamp", discliamerDataStamp);}catch(JSONExceptionEx ex){}
	}
	
	public void setTermsAndConditionsDataStamp(String termsAndConditionsDataStamp) {
		try{_Parameters.put("TermsAndConditionsDataStamp", termsAndConditionsDataStamp);}catch(JSONExceptionEx ex){}
	}
	
	public void setPaymentGatewayDetailsDataStamp(String paymentGatewayDetailsDataStamp) {
		try{_Parameters.put("PaymentGatewayDetailsDataStamp", paymentGatewayDetailsDataStamp);}catch(JSONExceptionEx ex){}
	}

}
