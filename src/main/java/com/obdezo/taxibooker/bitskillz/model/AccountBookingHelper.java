/*
 * Sends three account requests: a required-details lookup, a cost-centre lookup and account
 * authentication. Each request is built through the inherited token-stamping step and then
 * executed. Every completion handler maps the outcome the same way. A successful reply with a
 * non-empty error message becomes an error, a successful reply without one goes to the listener's
 * success method, and an unsuccessful reply becomes the fixed text "Server Error". Transport
 * errors are forwarded unchanged, while a null reply and a session error produce no listener call.
 */
package com.obdezo.taxibooker.bitskillz.model;

import android.text.TextUtils;

import com.obdezo.taxibooker.interfaces.IAuthenticateAccountResultListener;
import com.obdezo.taxibooker.interfaces.IGetAccountRequiredDetailsResultListener;
import com.obdezo.taxibooker.interfaces.IGetCostCentreForAccountResultListener;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.service.booking.AuthenticateAccountRequest;
import com.obdezo.taxibooker.web.service.booking.AuthenticateAccountResponse;
import com.obdezo.taxibooker.web.service.booking.GetAccountRequiredDetailsRequest;
import com.obdezo.taxibooker.web.service.booking.GetAccountRequiredDetailsResponse;
import com.obdezo.taxibooker.web.service.booking.GetCostCentreForAccountRequest;
import com.obdezo.taxibooker.web.service.booking.GetCostCentreForAccountResponse;

public class AccountBookingHelper extends AbstractModelHelper implements IAccountHelper {
	@Override
	public void retrieveRequiredDetailsForAccount(	String accountNumber, 
													final IGetAccountRequiredDetailsResultListener resultListener,									
													String sessionToken) {
		
		// prepareRequest returns the very instance it was given, now carrying the session token,
		// so the setters below configure that request.
		GetAccountRequiredDetailsRequest request = 
				((GetAccountRequiredDetailsRequest)prepareRequest(new GetAccountRequiredDetailsRequest(), sessionToken));
		request.setAccountNumber(accountNumber);
		request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
			@Override
			public void onSuccess(Object responseObject) {
				if(responseObject!=null) {
					GetAccountRequiredDetailsResponse response = (GetAccountRequiredDetailsResponse)responseObject;
					// Server failure is checked first, then an error inside a successful reply;
					// e.g. success true with a non-empty message goes to onError with that
					// message, not to onSuccess.
					if (response.success()) {
						if (!TextUtils.isEmpty(response.errorMessage())) {
							if(resultListener != null) {
								resultListener.onError(response.errorMessage());
							}
						}
						else {
							if(resultListener != null) {
								resultListener.onSuccess(response);
							}
						}
					}
					else {
						// The listener only ever sees the fixed text here, not any detail from the
						// reply.
						if(resultListener != null) {
							resultListener.onError("Server Error");
						}
					}
				}
			}

			@Override
			public void onError(String errorMessage) {
				if(resultListener != null) {
					resultListener.onError(errorMessage);
				}
			}

			// Session errors end here with no listener callback.
			@Override
			public void onSessionError() {
			}
		});
		request.execute();
	}

	@Override
	public void retrieveCostCentreForAccount(BookingAccount account,
			final IGetCostCentreForAccountResultListener resultListener,
			String sessionToken) {
		GetCostCentreForAccountRequest request = 
				(GetCostCentreForAccountRequest) prepareRequest(new GetCostCentreForAccountRequest(), sessionToken);
		// Account number, user number and the free-form cost-centre flag all come from the
		// account, which must be non-null.
		request.setAccountNumber(account.accountNumber());
		request.setUserNumber(account.userNumber());
		request.setAllowFreeformCostCentre(account.allowFreeFormCostCentre());
		request.setOnRequestCompleteListener( new JSONRequest.OnJSONRequestCompleteListener() {
			@Override
			public void onSuccess(Object responseObject) {
				if(responseObject != null) {
					GetCostCentreForAccountResponse response = (GetCostCentreForAccountResponse)responseObject;
					if(response.success()) {
						if (!TextUtils.isEmpty(response.errorMessage())) {
							if(resultListener != null) {
								resultListener.onError(response.errorMessage());
							}
						}
						else {
							if(resultListener != null) {
								resultListener.onSuccess(response);
							}
						}
					}
					else {
						if(resultListener != null) {
							resultListener.onError("Server Error");
						}
					}
				}
			}
			@Override
			public void onError(String errorMessage) {
				if(resultListener != null) {
					resultListener.onError(errorMessage);
				}
			}
			@Override
			public void onSessionError() {
			}
		});
		request.execute();
	}

	@Override
	public void authenticateAccount(final BookingAccount account, 
			final IAuthenticateAccountResultListener resultListener, 
			String sessionToken) {
		AuthenticateAccountRequest request = 
				(AuthenticateAccountRequest) prepareRequest(new AuthenticateAccountRequest(), sessionToken);
		request.setAccountNumber(account.accountNumber());
		// The account PIN is sent when it is required or was entered, otherwise an empty string.
		// For example, pinRequired false with an empty PIN sends "", while pinRequired false with
		// a PIN present still sends that PIN.
		request.setAccountPIN((account.pinRequired() 
									|| !TextUtils.isEmpty(account.accountPin())) 
								? account.accountPin() : "");
		// User number and user PIN follow the same rule when a user number is required or given;
		// otherwise this branch blanks both.
		if((account.userNumberRequired() || !TextUtils.isEmpty(account.userNumber()))){
			request.setUserNumber(account.userNumber());				
			request.setUserPIN((account.userPinRequired()								
								|| !TextUtils.isEmpty(account.userPin())
								) ? account.userPin()
										: "");
		}
		else {
			request.setUserNumber("");
			request.setUserPIN("");
		}
		request.setUserNumber(account.userNumber());
		request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
			@Override
			public void onSuccess(Object responseObject) {
				if(responseObject != null) {
					AuthenticateAccountResponse response = (AuthenticateAccountResponse)responseObject;
					if(response.success()) {
						if (!TextUtils.isEmpty(response.errorMessage())) {
							if(resultListener != null) {
								resultListener.onError(response.errorMessage());
							}
						}
						else {
							if(resultListener != null) {
								// Only the user name from the reply reaches the listener, unlike
								// the two lookups above, which pass the whole response.
								resultListener.onSuccess(response.UserName());
							}
						}
					}
					else {
						if(resultListener != null) {
							resultListener.onError("Server Error");
						}
					}
				}
			}
			@Override
			public void onError(String errorMessage) {
				if(resultListener != null) {
					resultListener.onError(errorMessage);
				}
			}
			@Override
			public void onSessionError() {
			}
		});
		request.execute();
	}
}
