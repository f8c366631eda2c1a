/*
 * Collects credit card details from a form or from a card.io camera scan, checks them and
 * registers the card in two remote steps. Text watchers copy each field into a shared
 * CreditCardDetails and re-gate the Done button. Done checks the expiry, then calls createRCCI
 * and, if the card status is valid, changeRegisteredCard. Each result is handled on the UI thread.
 * Success ends in a confirmation dialog whose callback passes the kept TruncatedCreditCardDetails
 * to the caller's finish handler by reflection. Every failure shows one rebuildable error dialog
 * whose text comes from _PopupDialogMsg.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.AbstractTextWatcher;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IChangeRegisteredCreditCardResult;
import com.obdezo.taxibooker.interfaces.ICreateRCCIResult;
import com.obdezo.taxibooker.model.CreditCardDetails;
import com.obdezo.taxibooker.model.LoginState;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.TextCell;
import com.obdezo.taxibooker.web.service.payment.CreateRCCIResponse;
import com.obdezo.taxibooker.web.service.payment.TruncatedCreditCardDetails;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

import roboguice.inject.InjectView;

public class EditCreditCardDetailsActivity extends ChildTemplateActivity implements TaxiBookerModel.OnCreditCardScannedResultListener {
	
	private static final int INVALID_EXPIRY_DIALOG = 81;
    private static final int INVALID_CARD_DIALOG = 82;
    /**
     * Message for INVALID_CARD_DIALOG. It must be set before showDialog is called, because
     * onCreateDialog reads it when the dialog is built.
     */
    private String _PopupDialogMsg;
    /**
     * Model that every text watcher writes to and that both the Done button gate and the expiry
     * check read. It is created before initialiseFields so the watchers never see null.
     */
    private CreditCardDetails _CreditCardDetails;
	/**
	 * Set only after createRCCI reports a valid card. It is cleared when the failure dialog is
	 * dismissed. Its value at finish time is what the caller's handler receives.
	 */
	private TruncatedCreditCardDetails _TruncatedDetails;
	
	/**
	 * Public request code for the scanner launch, so code outside this class can match the scan
	 * result to this request.
	 */
	public static final int SCAN_CC_REQUEST_CODE = 1971;
	
	@Inject TaxiBookerModel taxiBookerModel;
	
	@InjectView(tag="nameOnCard") TextCell _NameOnCardCell;
	@InjectView(tag="cardNumber") TextCell _CardNumberCell;
	@InjectView(tag="expiryMonth") TextCell _ExpiryMonthCell;
	@InjectView(tag="expiryYear") TextCell _ExpiryYearCell;
	@InjectView(tag="ccv") TextCell _CVVCell;

	@Override
	protected void doOnCreate() {
		_CreditCardDetails = new CreditCardDetails();
		initialiseFields();
	}
		
	@Override
	protected int getContentView() {
		return R.layout.activity_edit_credit_card_details;
	}

	@Override
	protected void initialiseUsingIntent(Intent intent) {
	}
	
	/**
	 * Only starts registration. The caller's handler is invoked later, from the success dialog's
	 * callback, on the UI thread, with whatever _TruncatedDetails holds at that moment.
	 */
	@Override
	protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
	    registerCard(new GenericCallback() {
	        @Override
	        public void execute() {
	            runOnUiThread(new Runnable() {
	                public void run() {
	                    try {
	                        onFinishHandler.invoke(activityCallback, _TruncatedDetails);
	                    }
	                    catch (Exception err) {
                            Log.e(EditCreditCardDetailsActivity.class.getSimpleName(), "Error registering credit card.", err);
                        }
	                }
	            });
            }
	    });
	}

	@Override
	protected void handleCancelClicked(View view, Method onFinishHandler,Activity activityCallback) throws Exception {
		// Cancel reports null to the caller. The cast picks the single-argument form of the
		// varargs invoke instead of passing a null argument array.
		onFinishHandler.invoke(activityCallback, (TruncatedCreditCardDetails)null);
	}

	@Override
	protected Method getHandlerMethod(Activity activityCallback, String handlerName, Method handlerMethod) throws NoSuchMethodException
	{
		// Resolves a public method named handlerName that takes one TruncatedCreditCardDetails.
		// Both done and cancel invoke it with exactly that argument.
		return activityCallback.getClass().getMethod(handlerName, TruncatedCreditCardDetails.class);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Subscribes to scan results each time the screen returns to the foreground.
        taxiBookerModel.setCreditCardScannedResultListener(this);
	}
	
	@Override
	public void onLoginStateChange(LoginState newState) {
		// Unsubscribes before the base class handles the login change, so no scan result reaches
		// this screen afterwards.
		taxiBookerModel.setCreditCardScannedResultListener(null);
		super.onLoginStateChange(newState);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog build = null;
		switch (id) {
		// The expiry dialog has a fixed message, so it is only dismissed and can be reused as
		// built.
		case INVALID_EXPIRY_DIALOG:			
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(currentContext(this));
			build = customBuilder
					   .setTitle(R.string.expiry_date)
					   .setMessage(R.string.invalid_expiry_date)
					   .setOkButton(R.string.ok,  new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	dialog.dismiss();
					        }
		            }).create();
			break;			
		case INVALID_CARD_DIALOG:
			customBuilder = new CustomDialog.Builder(currentContext(this));
			build = customBuilder
					   .setTitle(R.string.card_verification_failed)
					   .setMessage(_PopupDialogMsg)
					   .setOkButton(R.string.ok,  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Dismissing the failure dialog clears any card details kept from
								// an earlier successful create step, and drops the dialog so the
								// next failure builds it with its own message.
								_TruncatedDetails = null;
			        			removeDialog(INVALID_CARD_DIALOG);
							}
		            }).create();
			break;
		default:
			build = super.onCreateDialog(id);
		}		
		return build;
	}
	
	@Override
	public void onResultsReceived(int resultCode, Intent data) {
		if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			// A scan replaces only the parts it actually recognised. For example, if it finds no
			// CVV, whatever the user typed in that cell stays.
			CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			if (!TextUtils.isEmpty(scanResult.cardNumber)) {
				_CardNumberCell.setFieldValue(scanResult.cardNumber);
			}
			// The expiry is copied only when card.io marks it valid. Month and year are written with
			// two digits, as the form takes them: a month like 3 becomes "03", a year like 2028 "28".
			if (scanResult.isExpiryValid()) {
				_ExpiryMonthCell.setFieldValue(String.format(Locale.US, "%02d", scanResult.expiryMonth));
				_ExpiryYearCell.setFieldValue(String.format(Locale.US, "%02d", scanResult.expiryYear % 100));
			}
			if (scanResult.cvv != null) {
				_CVVCell.setFieldValue(scanResult.cvv);
			}
		}
	}
	
	public void onScanPress(View v) {
		// An empty or missing card.io token blocks scanning entirely. Any non-empty token launches
		// the scanner.
		String cardIOAppToken = taxiBookerModel.remoteSettings().cardIOAppToken();
		if (TextUtils.isEmpty(cardIOAppToken)) {
			// No scanner token configured, so scanning is not allowed
			showCustomDialog("Application Not Authorised", "This application is not authorised for card scanning");			
		}
		else {			
			launchCardIOScanner(cardIOAppToken);
		}
	}
	
	private void launchCardIOScanner(String cardIOAppToken) {
		Intent scanIntent = new Intent(this, CardIOActivity.class);

		// set configuration options for the scanner
	    scanIntent.putExtra(CardIOActivity.EXTRA_APP_TOKEN, cardIOAppToken);
	    // Scanner setup: confirmation and manual entry are turned off, and expiry and CVV are
	    // required, so the scan comes back straight to this form.
	    scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, getResources().getColor(android.R.color.holo_red_light));
	    scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
	    scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
	    scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
	    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
	    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
	    
	    // Launched through the parent group rather than this activity, with SCAN_CC_REQUEST_CODE.
	    // The result comes back through the model listener registered in onResume, not through
	    // this class.
	    parentGroup().startActivityForResult(scanIntent, SCAN_CC_REQUEST_CODE);
	}
	
	private void initialiseFields()
	{
        // Every watcher writes its field into _CreditCardDetails and then re-evaluates the Done
        // button. The model therefore always mirrors the current text.
        _NameOnCardCell.setTextWatcher(new AbstractTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                _CreditCardDetails.setNameOnCard(s.toString());
                enableDisableButtons();
            }
        });
        
        _CardNumberCell.setTextWatcher(new AbstractTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                _CreditCardDetails.setPanNumber(s.toString());
                enableDisableButtons();
            }
        });
        
        _CVVCell.setTextWatcher(new AbstractTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                _CreditCardDetails.setCvvNumber(s.toString());
                enableDisableButtons();
            }
        });
        
        _ExpiryMonthCell.setTextWatcher(new AbstractTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                _CreditCardDetails.setExpiryMonth(s.toString());
                enableDisableButtons();
            }
        });
        
        _ExpiryYearCell.setTextWatcher(new AbstractTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                _CreditCardDetails.setExpiryYear(s.toString());
                enableDisableButtons();
            }
        });
    }

	public void registerCard(GenericCallback callback) {
	    // Nothing is sent unless the expiry passes. Otherwise only the expiry dialog is shown and
	    // the callback never runs.
	    if (validExpiryDate()) {
            showProgressDialog("Registering Card", "Please Wait...");
            // The last known location is sent with the card details to createRCCI.
            Location lastKnownLocation = this.taxiBookerModel.getLastKnownLocation();
            this.taxiBookerModel.createRCCI(_CreditCardDetails, lastKnownLocation, createRCCResultHandler(callback));
        }
        else {
            showDialog(INVALID_EXPIRY_DIALOG);
        }
    }

    /**
     * Compares two-digit values against the current date. For example, with a current date of June
     * 2025, thisYear is 25 and thisMonth is 6. Then 03/28 passes because 28 > 25, 07/25 passes
     * because the year is equal and 7 >= 6, 05/25 fails, and any month above 12 fails.
     */
    private boolean validExpiryDate() {
        boolean expiryValid = false;
        // Parses the stored text directly, so it depends on the Done gate having required two
        // characters in each expiry field.
        int expiryMonth = Integer.parseInt(_CreditCardDetails.expiryMonth());
        if (expiryMonth <= 12) {
            final Calendar currentTime = Calendar.getInstance();
            int thisMonth = currentTime.get(Calendar.MONTH) + 1;
            int thisYear = currentTime.get(Calendar.YEAR) % 100;
            if (Integer.parseInt(_CreditCardDetails.expiryYear()) >= thisYear) {
                // A year later than this one is accepted with any month up to 12. The current year
                // also needs the month to be this month or later.
                if (Integer.parseInt(_CreditCardDetails.expiryYear()) != thisYear || (expiryMonth) >= thisMonth) {
                    expiryValid = true;
                }
            }
        }
        return expiryValid;
    }
	
	private ICreateRCCIResult createRCCResultHandler(final GenericCallback callback) {
	    return new ICreateRCCIResult() {
            @Override
            public void OnSuccess(final CreateRCCIResponse response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Moves the response to the UI thread before it touches fields or dialogs.
                        // The progress dialog stays open into the second step.
                        if (validCreditCard(response)) {
                            _TruncatedDetails = response.getTruncatedCreditCardDetails(null);
                            // Second step: switches the account's registered card to the new RCCI
                            // value. The original callback is carried along so that only full
                            // success reaches the caller.
                            taxiBookerModel.changeRegisteredCard(response.getRCCI(null).getValue(null), false, changeRegisteredCreditCardResultHandler(callback));
                        } else {
                            cancelProgressDialog();
                            String status = response.getCreditCardStatus(null).getStatusDescription(null);
                            // Prefers the server's status text and falls back to the generic
                            // "verification failed" string when it is empty.
                            _PopupDialogMsg = TextUtils.isEmpty(status) ? getString(R.string.card_verification_failed) : status;
                            showDialog(INVALID_CARD_DIALOG);
                        }
                    }
                });
            }

            private boolean validCreditCard(final CreateRCCIResponse response) {
                return response.getCreditCardStatus(null).getIsValid(true);
            }

            @Override
            public void OnError(final String errorMessage) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        cancelProgressDialog();
                        _PopupDialogMsg = errorMessage;
                        showDialog(INVALID_CARD_DIALOG);
                    }
                });
            }
        };
    }
	
	private IChangeRegisteredCreditCardResult changeRegisteredCreditCardResultHandler(final GenericCallback callback)
	{
		return new IChangeRegisteredCreditCardResult() {
			@Override
			public void onChangeRegisteredCardId(final boolean success, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ends the progress dialog opened in registerCard. Every path that ends
						// registration cancels it once.
						cancelProgressDialog();
						if (success) {
							// The callback is attached to the confirmation dialog, so the caller
							// is notified only after the user sees the success message.
							showCustomDialog(getString(R.string.card_verified), getString(R.string.card_details_are_succussfully_verified), callback);
						} else {
						    // Uses the server's error text if there is one, otherwise a fixed
						    // "Server Error".
						    _PopupDialogMsg = TextUtils.isEmpty(error) ? "Server Error" : error;
                            showDialog(INVALID_CARD_DIALOG);
						}
					}
				});
			}
		};
	}
	
	/**
	 * Done is enabled only when all five rules hold. For example, a 12-digit card number or a
	 * 2-digit CVV keeps it disabled even if everything else is filled in.
	 */
	private void enableDisableButtons() {
	    Button doneButton = (Button)findViewById(R.id.done_button);
	    
	    boolean buttonEnabled = true;
	    if (TextUtils.isEmpty(_CreditCardDetails.nameOnCard())) {
	        buttonEnabled = false;
	    }
	    if (_CreditCardDetails.panNumber().length() < 13) {
	        buttonEnabled = false;
	    }
	    if (_CreditCardDetails.cvvNumber().length() < 3) {
	        buttonEnabled = false;
	    }
	    if (_CreditCardDetails.expiryMonth().length() < 2) {
	        buttonEnabled = false;
	    }
	    if (_CreditCardDetails.expiryYear().length() < 2) {
	        buttonEnabled = false;
	    }
	    doneButton.setEnabled(buttonEnabled);
	}
}
