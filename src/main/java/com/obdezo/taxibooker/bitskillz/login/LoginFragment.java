/*
 * Shows the email and password login form, validates it, starts a login through the model and
 * routes the result to the hosting LoginView. When the view is created it wires the login,
 * forgotten-password and optional Facebook buttons and prefills the fields from a stored customer.
 * A valid login click saves the credentials to preferences, shows a progress dialog and calls the
 * model with a per-attempt result handler. That handler dismisses the dialog, clears the saved
 * account on failure and moves to the main tabbed screen on success. Forgotten-password requests
 * are confirmed by dialog and reported through the injected LoginAuthenticationHandler.
 */
package com.obdezo.taxibooker.bitskillz.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.gui.AlertDialogs;
import com.obdezo.taxibooker.bitskillz.gui.ClearValidationTextOnTextChangedListener;
import com.obdezo.taxibooker.bitskillz.misc.AppUtils;
import com.obdezo.taxibooker.bitskillz.misc.IAppPreferences;
import com.obdezo.taxibooker.interfaces.IAuthenticateResult;
import com.obdezo.taxibooker.model.LoginState;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.utils.Validate;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class LoginFragment extends RoboFragment {

	/**
	 * Null when the fragment is built through the no-argument constructor; onViewCreated then
	 * falls back to the host activity.
	 */
	private LoginView loginView;

	@InjectView(tag = "loginButton")
	Button loginButton;

	@InjectView(tag = "facebookLoginButton")
	Button facebookLoginButton;

	@InjectView(tag = "emailEditText")
	EditText emailEditText;

	@InjectView(tag = "emailValidationText")
	TextView emailValidationText;

	@InjectView(tag = "passwordEditText")
	EditText passwordEditText;

	@InjectView(tag = "passwordValidationText")
	TextView passwordValidationText;

	@InjectView(tag = "forgotPasswordButton")
	Button forgotPasswordButton;

	@Inject
	TaxiBookerModel taxiBookerModel;

	@Inject
	IAppPreferences appPreferences;

	@Inject
	LoginAuthenticationHandler authenticationHandler;

	@Inject
	DevLoginUtils devUtils;

	@Inject
	FacebookLoginHandler fbLoginHandler;

	@Inject
	AlertDialogs alertDialogs;

	/**
	 * Read once in onViewCreated through initialiseFacebookButton, so it must be set before the
	 * view is created; the default false hides the button.
	 */
	private boolean facebookLoginEnabled;


	/**
	 * Used when the fragment is created without a view; loginView is then taken from the activity.
	 */
	public LoginFragment() {
	}

	public LoginFragment( LoginView loginView) {
		this.loginView = loginView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 return inflater.inflate(R.layout.login, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast throws ClassCastException if the host activity does not implement LoginView.
		if (loginView == null) {
			loginView = (LoginView) getActivity();
		}
		loginButton.setOnClickListener(onLoginClicked());
		loginView.setTitleBarTitle(getString(R.string.title_activity_login));
		initialiseFacebookButton();
		setLoginDetails();
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String resetEmail = emailEditText.getText().toString();

				// If the typed text is not a usable email, the email of the customer held by the
				// model singleton is tried instead, when a customer exists.
				if (!AppUtils.StringUtils.validEmailInput(resetEmail)) {
					if (TaxiBookerModel.instance().customer() != null) {
						Log.d("TaxiBooker", "trying stored customer email");
						resetEmail = TaxiBookerModel.instance().customer().email();
					}
				}

				// When neither the typed nor the stored email passes, validateInputs runs only to
				// show the field errors, and nothing is sent.
				if ((resetEmail == null) || !Validate.validateEmail(resetEmail)) {
					validateInputs();
					return;
				}
				// Copied into a final local so the anonymous dialog listener can capture it.
				final String finalResetEmail = resetEmail;
				alertDialogs
						.show("Send Password Reset", String.format(LoginFragment.this.getString(R.string.reset_pwd_msg), resetEmail),
								getString(R.string.yes_send_email_txt), getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										 // The response goes to the injected
										 // LoginAuthenticationHandler, which shows it in an OK
										 // dialog, not to the handler built by
										 // handleAuthenticationResult.
										 taxiBookerModel.sendForgottenPasswordEmail(authenticationHandler, finalResetEmail);
									}
								});
			}
		});

		// attach listeners to clear error messages on input changes
		emailEditText.addTextChangedListener(new ClearValidationTextOnTextChangedListener(emailValidationText));
		passwordEditText.addTextChangedListener(new ClearValidationTextOnTextChangedListener(passwordValidationText));

	}

	private void initialiseFacebookButton() {
		if (facebookLoginEnabled) {
			facebookLoginButton.setVisibility(View.VISIBLE);
			facebookLoginButton.setOnClickListener(fbLoginHandler.getLoginButtonListener());
		} else {
			facebookLoginButton.setVisibility(View.GONE);
		}
	}
	

	private View.OnClickListener onLoginClicked() {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TaxiBooker", "doing general app login");
				// Both fields are validated before anything is saved or sent; invalid input only
				// updates the error texts.
				if (LoginFragment.this.validateInputs()) {
					loginView.showProgressDialog(LoginFragment.this.getString(R.string.authenticating));

					String userName = emailEditText.getText().toString();
					String password = passwordEditText.getText().toString();
					// The credentials are stored before the outcome is known; a LoggedOut result
					// later discards them through removeAccount.
					appPreferences.saveToSharedPrefs(userName, password);
					taxiBookerModel.loginWithUserName(userName, password, handleAuthenticationResult());
				}
			}
		};
	}

	/**
	 * Handles the result of a login attempt
	 * @return
	 */
	private IAuthenticateResult handleAuthenticationResult() {

		return new IAuthenticateResult() {
			@Override
			public void onLogin(LoginState newState, String errorMessage) {
				// The progress dialog is dismissed for every result state before the state is
				// examined.
				loginView.cancelProgressDialog();
				Log.i("TaxiBooker",
						"received new login state state/message " + newState + "/" + errorMessage);

				if (newState == LoginState.LoggedOut) {
					appPreferences.removeAccount();
					alertDialogs.showOKDialog(getString(R.string.login_failure_modal_title), errorMessage);
				} else if (newState == LoginState.LoggedIn) {
					startMainApplication();
				}
			}

			@Override
			public void onSendForgottonPasswordEmail(String message) {
				Log.i("TaxiBooker", "received forgotten password response, " + message);
				alertDialogs.showOKDialog(getString(R.string.forgotten_password),message);
			}

			// Navigation is delegated to the LoginView rather than starting activities from the
			// fragment.
			protected void startMainApplication() {
				loginView.moveMainTabbedScreen();
			}

			protected void startRegistration() {
				loginView.moveToRegisterScreen();
			}
		};
	}

	private boolean validateInputs() {
		// Both checks always run, so each field shows its own message at once; for example, a bad
		// email and a good password set the email error, clear the password error and return
		// false.
		boolean valid = true;

		String email = emailEditText.getText().toString();
		if (AppUtils.StringUtils.validEmailInput(email)) {
			emailValidationText.setText("");
		} else {
			String message = "Please enter a valid email address";
			emailValidationText.setText(message);
			valid = false;
		}

		String password = passwordEditText.getText().toString();
		if (Validate.validatePassword(password)) {
			passwordValidationText.setText("");
		} else {
			passwordValidationText.setText(getString(R.string.password_hint_text));
			valid = false;
		}
		return valid;
	}


	/**
	 * Passing the view in directly means onViewCreated does not need the host activity to
	 * implement LoginView.
	 */
	public static LoginFragment getInstance(LoginView loginView) {
		LoginFragment fragment = new LoginFragment(loginView);
		return fragment;
	}
	
	public void setFacebookLoginEnabled(boolean isFacebookLoginEnabled) {
		this.facebookLoginEnabled = isFacebookLoginEnabled;
	}
	
	private void setLoginDetails(){
		// check persisted customer details
		if (taxiBookerModel.customer() != null && !TextUtils.isEmpty(taxiBookerModel.customer().email())) {
			this.emailEditText.setText(taxiBookerModel.customer().email());
			this.passwordEditText.setText(taxiBookerModel.localSettings().password());
		}
	}
}
