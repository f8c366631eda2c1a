/*
 * Parses a GetConfiguration reply into three data-stamped fields (disclaimer, terms and
 * conditions, payment gateway details) and a Facebook login flag. The constructor runs init once
 * when raw data exists, and init reads only when the reply reports success, so on failure every
 * getter returns null or false. The setters write into the response data but do not refresh the
 * cached fields, so a getter keeps returning what init parsed until init runs again.
 */
package com.obdezo.taxibooker.web.service.authentication;

import android.util.Log;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedField;

public class GetConfigurationResponse extends JSONResponse {

	private final static String TAG = GetConfigurationResponse.class.getSimpleName();

	/**
	 * Holds what init parsed, and stays null when the key is absent or the reply failed.
	 */
	private JSONDataStampedField _Dislaimer;
	private JSONDataStampedField _TermsAndConditions;
	private JSONDataStampedField _PaymentGatewayDetails;
	private boolean _FaceBookLoginEnabled;
	
	public GetConfigurationResponse(JSONObjectEx data) {
		super(data);
		if(rawData()!=null) {
			init();
		}
	}

	/**
	 * Parse the response.
	 */
	@Override
	public boolean init() {
		if(this.success()) {
			// Each nested object is turned back into JSON text and a JSONDataStampedField is built
			// from that text.
			try{_Dislaimer = new JSONDataStampedField(this.data().getJSONObject("Disclaimer").toString());}catch(JSONExceptionEx ex){}
			try{_TermsAndConditions = new JSONDataStampedField(this.data().getJSONObject("TermsAndConditions").toString());}catch(JSONExceptionEx ex){}
			// Unlike the other fields, a missing payment gateway entry is logged at info level,
			// and hasPaymentGatewayDetails then reports false.
			try{_PaymentGatewayDetails = new JSONDataStampedField(this.data().getJSONObject("CCPaymentGatewayDetails").toString());}
			catch (JSONExceptionEx e) {
				Log.i(TAG, "No Payment Gateway Details", e);
			}
			try{_FaceBookLoginEnabled = this.data().getBoolean("FaceBookLoginEnabled");}catch(JSONExceptionEx ex){}
		}
		return true;
	}

	//-----------------------------------------------------------------------------
	// facebook login
	//-----------------------------------------------------------------------------
	public boolean isFaceBookLoginEnabled() {
		return _FaceBookLoginEnabled;
	}
	
	//-----------------------------------------------------------------------------
	// disclaimer
	//-----------------------------------------------------------------------------
	public JSONDataStampedField disclaimer() {
		return _Dislaimer;
	}

	public void setDisclaimer(JSONDataStampedField disclaimer) {
		try{this.data().put("Disclaimer", disclaimer);}catch(JSONExceptionEx ex){}
	}

	//-----------------------------------------------------------------------------
	// terms and conditions
	//-----------------------------------------------------------------------------
	public JSONDataStampedField termsAndConditions() {
		return _TermsAndConditions;
	}

	public void setTermsAndConditions(JSONDataStampedField termsAndConditions) {
		try{this.data().put("TermsAndConditions", termsAndConditions);}catch(JSONExceptionEx ex){}
	}

	//-----------------------------------------------------------------------------
	// payment gateway details
	//-----------------------------------------------------------------------------	
	public boolean hasPaymentGatewayDetails() {
		// True only when the field was parsed and its stamped data is non-null. For example, a
		// failed reply or an absent "CCPaymentGatewayDetails" key gives false.
		return (_PaymentGatewayDetails!=null && _PaymentGatewayDetails.stampedData()!=null);
	}
	
	public JSONDataStampedField paymentGatewayDetails() {
		return _PaymentGatewayDetails;
	}

	public void setPaymentGatewayDetails(JSONDataStampedField paymentGatewayDetails) {
		try{this.data().put("CCPaymentGatewayDetails", paymentGatewayDetails);} catch (JSONExceptionEx e) {
			Log.e(TAG, "Error setting payment gateway details.", e);
		}
	}
}
