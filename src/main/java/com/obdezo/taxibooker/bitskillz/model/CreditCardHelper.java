/*
 * Sends card-registration and card-validation requests over SOAP, and changes the registered card
 * over JSON with a session token. Both SOAP requests carry a position from getGPSLocation. That
 * position is the device fix when one exists, otherwise the city centre and required accuracy from
 * the model's remote settings. SOAP replies reach the result object only when non-null, and errors
 * are forwarded as given. changeRegisteredCard runs its success callback on a successful reply,
 * then reports a success flag and a message.
 */
package com.obdezo.taxibooker.bitskillz.model;

import android.location.Location;

import com.obdezo.taxibooker.bitskillz.misc.MonadCallback;
import com.obdezo.taxibooker.interfaces.IChangeRegisteredCreditCardResult;
import com.obdezo.taxibooker.interfaces.ICreateRCCIResult;
import com.obdezo.taxibooker.interfaces.IValidateRCCIResult;
import com.obdezo.taxibooker.model.CreditCardDetails;
import com.obdezo.taxibooker.model.RemoteSettings;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.SoapRequest;
import com.obdezo.taxibooker.web.SoapResponse;
import com.obdezo.taxibooker.web.service.authentication.ChangeRegisteredCreditCardRequest;
import com.obdezo.taxibooker.web.service.authentication.ChangeRegisteredCreditCardResponse;
import com.obdezo.taxibooker.web.service.payment.CreateRCCIRequest;
import com.obdezo.taxibooker.web.service.payment.CreateRCCIResponse;
import com.obdezo.taxibooker.web.service.payment.GPSLocation;
import com.obdezo.taxibooker.web.service.payment.ValidateRCCIRequest;
import com.obdezo.taxibooker.web.service.payment.ValidateRCCIResponse;

public class CreditCardHelper implements ICreditCardHelper {

	@Override
	public void createRCCI(CreditCardDetails cardDetails, Location lastKnownLocation, final ICreateRCCIResult onResult) {
		// The card details go in through the constructor; only the location is set afterwards.
		CreateRCCIRequest request = new CreateRCCIRequest(cardDetails);
		// Like the verification, a missing location falls back to the configured city centre.
		request.setGPSLocation(getGPSLocation(lastKnownLocation));
		request.setOnRequestCompleteListener(new SoapRequest.OnSoapRequestCompleteListener() {
			@Override
			public void onSuccess(SoapResponse responseObject) {
				// A null reply produces no call on onResult.
				if(responseObject != null) {
					CreateRCCIResponse response = (CreateRCCIResponse)responseObject;
					if(onResult != null) {
						onResult.OnSuccess(response);
					}
				}
			}
			@Override
			public void onError(String errorMessage) {
				if(onResult != null) {
					onResult.OnError(errorMessage);
				}	
			}
		});
		request.execute();
	}
	
	@Override
	public void verifyRCCI(final IValidateRCCIResult onResult) {
		ValidateRCCIRequest request = new ValidateRCCIRequest();	
		// Here the position comes from the model's last known fix rather than from a parameter.
		request.setGPSLocation(getGPSLocation(TaxiBookerModel.instance().getLastKnownLocation()));
		request.setOnRequestCompleteListener(new SoapRequest.OnSoapRequestCompleteListener() {
			@Override
			public void onSuccess(SoapResponse responseObject) {
				if(responseObject != null) {
					ValidateRCCIResponse response = (ValidateRCCIResponse)responseObject;
					if(onResult!= null) {
						onResult.OnSuccess(response);
					}
				}
			}
			@Override
			public void onError(String errorMessage) {
				if(onResult != null) {
					onResult.OnError(errorMessage);
				}
			}
		});
		request.execute();
	}
	
	/**
	 * With a fix, all three values come from it; with null, all three come from the remote
	 * settings, which must then be available.
	 */
	private GPSLocation getGPSLocation(Location lastKnownLocation) {
		GPSLocation gpsLocation = new GPSLocation();
		if (lastKnownLocation != null) {
			// Inside this branch the fix is non-null, so the accuracy is taken from the fix.
			gpsLocation.setHorizontalAccuracyMeters( lastKnownLocation == null ? 250.0: lastKnownLocation.getAccuracy() );			
			gpsLocation.setLatitude(lastKnownLocation.getLatitude());
			gpsLocation.setLongitude(lastKnownLocation.getLongitude());
		}
		else {
			// No fix yet: fall back to the configured city centre
			RemoteSettings remoteSettings = TaxiBookerModel.instance().remoteSettings();
			gpsLocation.setHorizontalAccuracyMeters( remoteSettings.iHailRequiredAccuracy());	
			gpsLocation.setLatitude(remoteSettings.getCityCentreLatitude());
			gpsLocation.setLongitude(remoteSettings.getCityCentreLongitude());	
		}
		return gpsLocation;
	}

	@Override
	public void changeRegisteredCard(final String registedCreditCardId,
									Boolean clearCardDetails,
									final IChangeRegisteredCreditCardResult result,
									String sessionToken,
									final MonadCallback<ChangeRegisteredCreditCardResponse> successCallback) {
		ChangeRegisteredCreditCardRequest  request = new ChangeRegisteredCreditCardRequest();		
		request.setSessionToken(sessionToken);
		request.setRegisteredCreditCardParameters(registedCreditCardId, clearCardDetails);
		request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
			
			@Override
			public void onSuccess(Object responseObject) {
				// Both stay null when the reply is null, so the result then receives false with a
				// null message.
				ChangeRegisteredCreditCardResponse  response = null;
				String message = null;
				if (responseObject != null) {
					response = (ChangeRegisteredCreditCardResponse) responseObject;
					if (response.success()) {	
						// The success callback receives the typed response before the result
						// object is notified.
						successCallback.execute(response);
						message = response.message();
					}
					else {
						message = "Server Error";
					}
				}
				
				if(result != null) {
					// The flag is true only for a non-null successful reply; e.g. a reply with
					// success false gives false and "Server Error".
					result.onChangeRegisteredCardId(response != null && response.success(), message);
				}
			}
			
			@Override
			public void onError(String errorMessage) {
				if(result != null) {
					result.onChangeRegisteredCardId(false, errorMessage);
				}
			}

			// Session errors produce no result call.
			@Override
			public void onSessionError() {
			}
		});
		request.execute();
	}
}
