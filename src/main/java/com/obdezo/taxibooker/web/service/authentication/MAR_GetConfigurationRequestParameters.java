/*
 * Holds the three data-stamp keys of a GetConfiguration request, and each setter writes one key
 * and drops any put failure. GetConfigurationRequest fills its instance with put directly instead
 * of through these setters.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

public class MAR_GetConfigurationRequestParameters extends JSONObjectEx {

	public MAR_GetConfigurationRequestParameters() {
	}
	
	public void setDisclaimerDataStamp(String discliamerDataStamp) {
		try{put("DisclaimerDataStamp", discliamerDataStamp);}catch(JSONExceptionEx ex){}
	}
	
	public void setTermsAndConditionsDataStamp(String termsAndConditionsDataStamp) {
		try{put("TermsAndConditionsDataStamp", termsAndConditionsDataStamp);}catch(JSONExceptionEx ex){}
	}
	
	public void setPaymentGatewayDetailsDataStamp(String paymentGatewayDetailsDataStamp) {
		try{put("PaymentGatewayDetailsDataStamp", paymentGatewayDetailsDataStamp);}catch(JSONExceptionEx ex){}
	}
}
