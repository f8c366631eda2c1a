/*
 * Registration screen: collects email, password with confirmation, first and last name, phone and
 * an optional promo code, checks each field as the user types, and submits them to the model. Each
 * field's text watcher shows or hides that field's hint label and feeds a shared counter through
 * updateOKBtn, and the register button is visible only while that counter is zero. Submitting
 * shows a progress dialog and hands a CustomerRegistration to the model. On the UI thread the
 * reply replaces the progress dialog with a result dialog, and after a successful registration
 * pressing OK logs in with the same email and password.
 */
package com.obdezo.taxibooker.bitskillz.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IRegisterResult;
import com.obdezo.taxibooker.model.CustomerRegistration;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.utils.Validate;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class RegisterFragment extends RoboFragment {

    /**
     * _registerMsg holds the reply message shown in the success dialog; _promocodeMsg is set only
     * when the reply carries a non-empty promo code message.
     */
    private String _registerMsg, _promocodeMsg;
    /**
     * Running count of hint changes: each hint that hides subtracts one and each that appears adds
     * one. The register button is visible only at exactly zero, so starting from 5 it takes five
     * net hide changes to show it.
     */
    private int _HintCount = 5;
	
	
	@InjectView(tag="registerButton")
	Button registerButton;

	
	@InjectView(tag="registerEmailEditText")
	EditText _emailEdit;
	
	@InjectView(tag="registerPasswordEditText")
	EditText _passwordEdit;
	
	@InjectView(tag="registerPasswordConfirmEdit")
	EditText _confirmPasswordEdit;
	
	@InjectView(tag="registerFirstNameEdit")
	EditText _firstNameEdit;
	
	@InjectView(tag="registerLastNameEdit")
	EditText _lastNameEdit;
	
	@InjectView(tag="promoCodeEdit")
	EditText _promoCodeEdit;
	
	@InjectView(tag="registerPromoCodeLbl")
	View _promoCodeLbl;
	
	@InjectView(tag="registerPhoneEdit")
	EditText _phoneEdit;
	
	@InjectView(tag="registerEmailHintTV")
	TextView emailHintTV;
	
	@InjectView(tag="regPwdHintTV")
	TextView regPwdHintTV;
	
	@InjectView(tag="regPwdConfirmHintTV")
	TextView regPwdConfirmHintTV;
	
	@InjectView(tag="regFirstnameHintTV")
	TextView regFirstnameHintTV;
	
	@InjectView(tag="regLastNameHintTV")
	TextView regLastNameHintTV;
	
	@InjectView(tag="regPhoneHintTV")
	TextView regPhoneHintTV;
	
	@Inject
	Activity activity;
	
	@Inject
	LoginAuthenticationHandler authenticationHandler;
	
	@Inject
	TaxiBookerModel taxiBookerModel;
	
	private LoginView loginView;
	
	/**
	 * No-argument constructor, used when the system recreates the fragment; loginView is then null
	 * and onViewCreated falls back to the host activity.
	 */
	public RegisterFragment() {
	}

	public RegisterFragment(LoginView loginView) {
		super();
		this.loginView = loginView;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_register, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// The super call comes first because RoboFragment fills the @InjectView fields there, and
		// every view access below relies on them.
		super.onViewCreated(view, savedInstanceState);
		if (loginView == null) {
			// The cast requires the host activity to implement LoginView; otherwise it throws
			// ClassCastException.
			loginView = (LoginView) getActivity();
		}

		loginView.setTitleBarTitle(getString(R.string.title_activity_register));
		
		_emailEdit.addTextChangedListener(new RegisterTextWatcher(EditType.EMAIL));
		_passwordEdit.addTextChangedListener(new RegisterTextWatcher(EditType.PASSWORD));
		_confirmPasswordEdit.addTextChangedListener(new RegisterTextWatcher(EditType.PASSWORD_CONFIRM));
		_firstNameEdit.addTextChangedListener(new RegisterTextWatcher(EditType.FIRST_NAME));
		_lastNameEdit.addTextChangedListener(new RegisterTextWatcher(EditType.LAST_NAME));
		_phoneEdit.addTextChangedListener(new RegisterTextWatcher(EditType.CONTACT_NO));
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegisterClicked(v);
			}
		});
		// The promo field is only hidden, so onRegisterClicked still reads its text, normally
		// empty, into the registration.
		if(! taxiBookerModel.getAcl().promotionCodesEnabled()) {
			_promoCodeLbl.setVisibility(View.GONE);
			_promoCodeEdit.setVisibility(View.GONE);
		}					
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

		
	public void onRegisterClicked(View view) {
		CustomerRegistration registration = new CustomerRegistration();
		registration.details().setEmail(_emailEdit.getText().toString());
		registration.details().setFirstName(_firstNameEdit.getText().toString());
		registration.details().setLastName(_lastNameEdit.getText().toString());
		registration.password().setNewPassword(_passwordEdit.getText().toString());
		registration.password().setConfirmPassword(_confirmPasswordEdit.getText().toString());
		registration.details().setContactNumber(_phoneEdit.getText().toString());
		registration.setPromoCode(_promoCodeEdit.getText().toString());
		
		// Kept final so the asynchronous reply can cancel this exact dialog later.
		final ProgressDialog ProgDialog = ProgressDialog.show(activity, "Registering", "Please Wait...");

		// The reply is moved onto the UI thread with runOnUiThread because it cancels, creates and
		// shows dialogs.
		TaxiBookerModel.instance().registerCustomer(registration, new IRegisterResult() {
			@Override
			public void onRegister(final boolean isSuccess, final String message, final String promocodeMessage) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						cancelProgressDialog(ProgDialog);
						if (isSuccess) {
							setMsg(message);
							if (!TextUtils.isEmpty(promocodeMessage)) {
								setPromocodeMsg(promocodeMessage);
							}
							
							CustomDialog.Builder builder = new CustomDialog.Builder(activity);
							builder.setTitle(R.string.title_activity_register).setMessage(_registerMsg);
							builder.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									loginWithRegisteredCredentials();
								}
							});
							CustomDialog dialog = builder.create();
							dialog.show();
						} else {
							// On failure OK only dismisses the dialog, leaving the form filled in
							// for another attempt.
							setMsg(message);
							CustomDialog.Builder builder = new CustomDialog.Builder(activity);
							builder.setTitle(R.string.title_activity_register).setMessage(message);
							builder.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							CustomDialog dialog = builder.create();
							dialog.show();
						}
					}
				});
			}
		});
	}

    /**
     * Checks for null and for a dialog that is no longer showing, so a second call does nothing.
     */
    private void cancelProgressDialog(ProgressDialog progDialog) {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.cancel();
        }
    }

    /**
     * Email and password are read from the fields when OK is pressed, not from the submitted
     * registration, so edits made while the dialog was open would be used.
     */
    private void loginWithRegisteredCredentials() {
        // The handler's credit card capture flag is set from the ACL before the login call starts.
        authenticationHandler.setCaptureCreditCardDetails(taxiBookerModel.getAcl().creditCardBookingsEnabled());
        taxiBookerModel.loginWithUserName(_emailEdit.getText().toString(),
                _passwordEdit.getText().toString(),
                authenticationHandler);
    }
		
	/**
	 * Chooses which field a watcher checks and therefore which hint label it toggles.
	 */
	private enum EditType { EMAIL, PASSWORD, PASSWORD_CONFIRM, FIRST_NAME, LAST_NAME, CONTACT_NO }; 
	private class RegisterTextWatcher implements TextWatcher {
		private EditType mEditType;
		public RegisterTextWatcher(EditType t) {
			mEditType = t;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int CurVisibility;
			int NewVisibility;
			String Password;
			String ConfirmPassword;
			
			switch (mEditType) {
				case EMAIL:
					// Visibility is read before and after the update so only a real change touches
					// the counter; typing more characters into an already valid email leaves the
					// counter unchanged.
					CurVisibility = emailHintTV.getVisibility();
					emailHintTV.setVisibility(Validate.validateEmail(s.toString())?View.GONE:View.VISIBLE);
					NewVisibility = emailHintTV.getVisibility();
					if (CurVisibility != NewVisibility) {
						// Hint now GONE (field valid) subtracts one; hint now VISIBLE (field
						// invalid) adds one.
						updateOKBtn(NewVisibility==View.GONE?-1:1);
					}					
					break;
					
				case PASSWORD:
					CurVisibility = regPwdHintTV.getVisibility();
					regPwdHintTV.setVisibility(Validate.validatePassword(s.toString())?View.GONE:View.VISIBLE);
					NewVisibility = regPwdHintTV.getVisibility();
					if (CurVisibility != NewVisibility) {
						updateOKBtn(NewVisibility==View.GONE?-1:1);
					}
					// The confirm hint is rechecked here because it depends on both fields:
					// editing the password can make a matching confirmation wrong, or a wrong one
					// match.
					CurVisibility = regPwdConfirmHintTV.getVisibility();
					ConfirmPassword = _confirmPasswordEdit.getText().toString();   
					regPwdConfirmHintTV.setVisibility(Validate.validatePasswordConfirm(s.toString(),ConfirmPassword)?View.GONE:View.VISIBLE);
					NewVisibility = regPwdConfirmHintTV.getVisibility();
					if (CurVisibility != NewVisibility) {
						updateOKBtn(NewVisibility==View.GONE?-1:1);
					}					
					break;
					
				case PASSWORD_CONFIRM:
					CurVisibility = regPwdConfirmHintTV.getVisibility();
					Password = _passwordEdit.getText().toString();   
					regPwdConfirmHintTV.setVisibility(Validate.validatePasswordConfirm(s.toString(),Password)?View.GONE:View.VISIBLE);
					NewVisibility = regPwdConfirmHintTV.getVisibility();
					if (CurVisibility != NewVisibility) {
						updateOKBtn(NewVisibility==View.GONE?-1:1);
					}					
					break;
					
				case FIRST_NAME:
					CurVisibility = regFirstnameHintTV.getVisibility();
					// First name, last name and phone all use the same length check.
					regFirstnameHintTV.setVisibility(Validate.validateLength(s.toString())?View.GONE:View.VISIBLE);
					NewVisibility = regFirstnameHintTV.getVisibility();
					if (CurVisibility != NewVisibility) {
						updateOKBtn(NewVisibility==View.GONE?-1:1);
					}
					
					break;
				
				case LAST_NAME:
					CurVisibility = regLastNameHintTV.getVisibility();
					regLastNameHintTV.setVisibility(Validate.validateLength(s.toString())?View.GONE:View.VISIBLE);
					NewVisibility = regLastNameHintTV.getVisibility();
					if (CurVisibility != NewVisibility) {
						updateOKBtn(NewVisibility==View.GONE?-1:1);
					}
					break;
					
				case CONTACT_NO:
					CurVisibility = regPhoneHintTV.getVisibility();
					regPhoneHintTV.setVisibility(Validate.validateLength(s.toString())?View.GONE:View.VISIBLE);
					NewVisibility = regPhoneHintTV.getVisibility();
					if (CurVisibility != NewVisibility) {
						updateOKBtn(NewVisibility==View.GONE?-1:1);
						
					}					
					break;	
				default:
					break;
			}
		}		
	}	
	
	private void setMsg(String msg) {
		_registerMsg = msg;
	}
	
	private void setPromocodeMsg(String msg) {
		_promocodeMsg = msg;
	}
	
	/**
	 * Adds val to the counter with no clamping. Example: counter 1, a hint hides, updateOKBtn(-1)
	 * gives 0 and the button becomes VISIBLE; the hint shows again, giving 1, and the button is
	 * GONE.
	 */
	public void updateOKBtn(int val) {
		_HintCount += val;
		registerButton.setVisibility(_HintCount==0?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Passes loginView through the constructor, so onViewCreated uses it instead of casting the
	 * activity.
	 */
	public static RoboFragment getInstance(LoginView loginView) {
		return new RegisterFragment(loginView);
	}
}
