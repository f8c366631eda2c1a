/*
 * Supplies the click listener for the Facebook log-in button; every click opens an OK dialog,
 * titled with the log-in failure string, that sends the user to email log-in.
 */
package com.obdezo.taxibooker.bitskillz.login;

import android.view.View;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.gui.AlertDialogs;

import roboguice.inject.ContextSingleton;

/**
 * Handles the Facebook log-in button. Facebook sign-in is a service this build has only a stand-in
 * for (see stubs/), so the button tells the user to log in with email instead.
 */
@ContextSingleton
public class FacebookLoginHandler {
	@Inject
	AlertDialogs alertDialogs;

	/**
	 * Each call builds a new listener, but all of them share the one AlertDialogs injected into
	 * this per-context instance.
	 */
	public View.OnClickListener getLoginButtonListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialogs.showOKDialog(v.getContext().getString(R.string.login_failure_modal_title),
						"Facebook log-in is not available: log in with your email.");
			}
		};
	}
}
