/*
 * Reacts to login and forgotten-password results on behalf of the current activity. A logged-out
 * result shows a failure dialog with the returned message. A logged-in result starts the tabbed
 * main activity, either on its settings tab with the credit-card editor or on its default tab. The
 * choice comes from a flag a caller sets through setCaptureCreditCardDetails before the result
 * arrives. One instance is shared per context, and the injected activity supplies both the strings
 * and the launch context.
 */
package com.obdezo.taxibooker.bitskillz.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.TaxiBookerTabActivity;
import com.obdezo.taxibooker.activities.loggedout.RegisterActivity;
import com.obdezo.taxibooker.bitskillz.gui.AlertDialogs;
import com.obdezo.taxibooker.interfaces.IAuthenticateResult;
import com.obdezo.taxibooker.model.LoginState;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import roboguice.inject.ContextSingleton;

/**
 * a standardised handler for authentication results from logins and other auth related activities
 */
@ContextSingleton
public class LoginAuthenticationHandler implements IAuthenticateResult {
	@Inject
	TaxiBookerModel taxiBookerModel;
	@Inject
	AlertDialogs alertDialogs;
	@Inject
	Activity activity;
	/**
	 * Read only when a LoggedIn result arrives, so it must be set before the login call completes;
	 * it stays false unless set.
	 */
	private boolean shouldCaptureCreditCardDetails;

	public LoginAuthenticationHandler() {
		super();
	}

	@Override
	public void onLogin(LoginState newState, String errorMessage) {
		Log.i("TaxiBooker", "received new login state state/message " + newState + "/"
				+ errorMessage);

		// States other than LoggedOut and LoggedIn fall through both branches and cause no dialog
		// and no navigation.
		if (newState == LoginState.LoggedOut) {
			alertDialogs.showOKDialog(activity.getString(R.string.login_failure_modal_title), errorMessage);
		} else if (newState == LoginState.LoggedIn) {
			if (shouldCaptureCreditCardDetails) {
				captureCreditCardDetails();
			} else {
				startMainApplication();
			}
		}
	}

	/**
	 * move to the capture credit card details screen.
	 */
	protected void captureCreditCardDetails() {
		Intent intent = new Intent(activity, TaxiBookerTabActivity.class);
		// These extra keys and values must match what TaxiBookerTabActivity reads in order to open
		// the settings tab and show the credit-card editor inside it.
		intent.putExtra("LaunchTab", TaxiBookerTabActivity.SETTINGS_TAB);
		intent.putExtra("TAB_CHILD", "EditCreditCardDetailsActivity");
		activity.startActivity(intent);
	}

	@Override
	public void onSendForgottonPasswordEmail(String message) {
		Log.i("TaxiBooker", "received forgotten password response, " + message);
		alertDialogs.showOKDialog(activity.getString(R.string.forgotten_password), message);
	}

	protected void startMainApplication() {
		activity.startActivity(new Intent(activity, TaxiBookerTabActivity.class));
	}

	protected void startRegistration() {
		activity.startActivity(new Intent(activity, RegisterActivity.class));
	}

	public void setCaptureCreditCardDetails(boolean shouldCaptureCreditCardDetails) {
		this.shouldCaptureCreditCardDetails = shouldCaptureCreditCardDetails;
	}
}
