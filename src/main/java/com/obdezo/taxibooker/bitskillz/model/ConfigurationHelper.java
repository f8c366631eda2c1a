/*
 * Holds the last known server configuration and whether the user has accepted its disclaimer and
 * terms. retrieveConfiguration sends the data stamps of parts already held. In the reply, any part
 * whose inSync is No replaces the held copy, resets the matching acceptance flag and counts as a
 * change. After a successful reply the first callback runs, the change listener learns which texts
 * still await acceptance, and the freeze callback runs only if something changed. Getters read the
 * held configuration and flags, and updateConfigurationWith replaces the configuration wholesale.
 */
package com.obdezo.taxibooker.bitskillz.model;

import android.text.TextUtils;
import android.util.Log;

import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IConfigurationChangeListener;
import com.obdezo.taxibooker.model.PaymentGateway;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedField;
import com.obdezo.taxibooker.web.service.authentication.GetConfigurationRequest;
import com.obdezo.taxibooker.web.service.authentication.GetConfigurationResponse;

public class ConfigurationHelper implements IConfigurationHelper{
	private static final String TAG = ConfigurationHelper.class.getSimpleName();
	/**
	 * Derived from the payment gateway details; it is refreshed before sending and again when the
	 * reply brings new details.
	 */
	private String _PaymentGatewayURL;
	/**
	 * Null until a reply or updateConfigurationWith supplies one; most getters treat null as
	 * nothing known.
	 */
	private GetConfigurationResponse _Configuration  = null;
	/**
	 * Reset to false whenever a changed disclaimer arrives; callers set it through
	 * setDisclaimerAccepted.
	 */
	private boolean _DisclaimerAccepted;
	private boolean _TermsAndConditionsAccepted;
	private IConfigurationChangeListener _ConfigrationChangedListener;
	/**
	 * False while a request is pending and true only after a successful reply is fully processed;
	 * errors leave it false.
	 */
	private boolean _ConfigurationLoaded;
	
	@Override
	public void retrieveConfiguration(GetConfigurationResponse configurationResponse, final GenericCallback callback, final GenericCallback freezeCallback) {
		_ConfigurationLoaded =  false;
		
		GetConfigurationRequest configurationRequest = new GetConfigurationRequest();
		if (configurationResponse != null) {
			// A stamp is sent only for a part held with a non-empty stamp, and these checks read
			// the stored configuration, not the argument.
			if (disclaimerTimeStamped()) {
				configurationRequest.setDisclaimerDataStamp(configurationResponse.disclaimer().dataStamp());
			}
			if (termsAndConditionsTimeStamped()) {
				configurationRequest.setTermsAndConditionsDataStamp(configurationResponse.termsAndConditions().dataStamp());
			}
			if(configurationResponse.hasPaymentGatewayDetails()){
				try {
					// This reads the stored configuration rather than configurationResponse; any
					// exception is logged and the request still goes out.
					setPaymentGateWayUrl();
					if (!TextUtils.isEmpty(configurationResponse.paymentGatewayDetails().dataStamp()))
						configurationRequest.setPaymentGatewayDetailsDataStamp(configurationResponse.paymentGatewayDetails().dataStamp());
				} catch (Exception ex) {
					Log.i(TAG, "Error setting configuration request.", ex);
				}
			}
		}
		configurationRequest.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
	
			@Override
			public void onSuccess(Object responseObject) {
				// The first callback runs before any processing, so it fires on success, error and
				// session error alike.
				callback.execute();
				boolean isChanged = false;
				GetConfigurationResponse configurationResponse = (GetConfigurationResponse) responseObject;
				if (configurationResponse.paymentGatewayDetails() != null &&
					configurationResponse.paymentGatewayDetails().inSync() == JSONResponse.InSyncCode.No) {
					isChanged = true;
					try {
						if (configurationResponse.hasPaymentGatewayDetails()){
							JSONObjectEx paymentGatewayDetails = (JSONObjectEx)configurationResponse.paymentGatewayDetails().stampedData();
							_PaymentGatewayURL = new PaymentGateway(paymentGatewayDetails).url(); 
						}
						
						// The first changed part adopts the whole reply as the held configuration;
						// each later changed part only patches its own field into it.
						if (_Configuration == null) {
							_Configuration = configurationResponse;
						}
						else {
							_Configuration.setPaymentGatewayDetails(configurationResponse.paymentGatewayDetails());
						} 
					}
					catch (Exception ex) {}
				}
								
				JSONDataStampedField disclaimer = configurationResponse.disclaimer();
				if (disclaimer != null && disclaimer.inSync() == JSONResponse.InSyncCode.No) {
					isChanged = true;
					// A new disclaimer voids any earlier acceptance, so its text is passed to the
					// listener below.
					_DisclaimerAccepted = false;
					
					if (_Configuration == null) {
						_Configuration = configurationResponse;
					}
					else {
						_Configuration.setDisclaimer(disclaimer);
					}
				}
				
				JSONDataStampedField termsAndConditions = configurationResponse.termsAndConditions();
				if (termsAndConditions != null && termsAndConditions.inSync() == JSONResponse.InSyncCode.No) {
					isChanged = true;
					_TermsAndConditionsAccepted = false;
					
					if (_Configuration == null) {
						_Configuration = configurationResponse;
					}
					else {
						_Configuration.setTermsAndConditions(termsAndConditions);
					}
				}
				
				if (_ConfigrationChangedListener != null) {
					// Runs on every successful reply, changed or not. An accepted text is passed
					// as null, and the error argument is null.
					_ConfigrationChangedListener.onConfigurationChange(	_DisclaimerAccepted ? null : getDisclaimer(),
																		_TermsAndConditionsAccepted ? null : getTermsAndConditons(),
																		null);
				}
				
				if(isChanged){
					freezeCallback.execute();
				}
				
				_ConfigurationLoaded = true;
			}
	
			@Override
			public void onError(String errorMessage) {
				// On error the listener gets null texts plus the message, which distinguishes it
				// from the success call above.
				callback.execute();
				if (_ConfigrationChangedListener != null)
					_ConfigrationChangedListener.onConfigurationChange(null, null, errorMessage);
			}
	
			@Override
			public void onSessionError() {
				// Session errors only run the first callback; the listener and the loaded flag
				// stay untouched.
				callback.execute();
			}
		});
		
		configurationRequest.execute();
	}
	
	@Override
	public GetConfigurationResponse getConfiguration() {
		return _Configuration;
	}

	@Override
	public boolean termsAndConditionsTimeStamped() {
		return _Configuration != null 
				&& _Configuration.termsAndConditions() != null
				&& !TextUtils.isEmpty(_Configuration.termsAndConditions().dataStamp());
	}

	@Override
	public boolean areTermsAndConditionsAccepted() {
		return _TermsAndConditionsAccepted;
	}

	@Override
	public String getTermsAndConditons() {
		// Returns an empty string when nothing is held, otherwise the stamped terms data as text.
		return _Configuration != null ? _Configuration.termsAndConditions().stampedData().toString() : "";
	}

	@Override
	public boolean isDisclaimerAccepted() {
		return _DisclaimerAccepted;
	}

	@Override
	public String getDisclaimer() {
		return _Configuration != null ? _Configuration.disclaimer().stampedData().toString() : "";
	}

	@Override
	public Object getPaymentGateway() {
		// Requires a held configuration with payment gateway details, since nothing here guards
		// against null.
		return _Configuration.paymentGatewayDetails().stampedData();
	}

	@Override
	public String getPaymentGatewayUrl() {
		return _PaymentGatewayURL;
	}

	@Override
	public void setConfigurationChangeListener(IConfigurationChangeListener listener) {
		_ConfigrationChangedListener = listener;
	}

	@Override
	public void removeConfigurationChangeListener() {
		_ConfigrationChangedListener = null;
	}

	@Override
	public boolean isFacebookLoginEnabled() {
		return _Configuration!=null && _Configuration.isFaceBookLoginEnabled();
	}

	@Override
	public boolean disclaimerTimeStamped() {
		return _Configuration!=null 
				&& _Configuration.disclaimer()!=null 
				&& !TextUtils.isEmpty(_Configuration.disclaimer().dataStamp());
	}

	@Override
	public void updateConfigurationWith(GetConfigurationResponse newConfiguration) {
		// A null argument is ignored, keeping the current configuration.
		if(newConfiguration != null) {
			_Configuration = newConfiguration;
		}
	}	

	@Override
	public void setDisclaimerAccepted(boolean disclaimerAccepted) {
		_DisclaimerAccepted = disclaimerAccepted;
	}

	@Override
	public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
		_TermsAndConditionsAccepted = termsAndConditionsAccepted;
	}

	private void setPaymentGateWayUrl() {
		// Builds the URL from the held configuration's gateway details, which must already exist.
		JSONObjectEx timeStampedPaymentGatewayDetails = (JSONObjectEx)(JSONObjectEx)_Configuration.paymentGatewayDetails().stampedData();
		_PaymentGatewayURL = new PaymentGateway(timeStampedPaymentGatewayDetails).url();
	}
}
