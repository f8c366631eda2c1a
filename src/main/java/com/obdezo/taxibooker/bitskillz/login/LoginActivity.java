/*
 * Shows the log-in or the register fragment in a single container and acts as their LoginView. The
 * fragments call back to show or cancel one progress dialog, set the title bar, switch to the
 * register form, or move on to the tabbed main screen. The first fragment is added only on a fresh
 * start; after recreation the fragment manager restores the fragment that was showing.
 */
package com.obdezo.taxibooker.bitskillz.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.TaxiBookerTabActivity;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Hosts the log-in or the register form, as OnBoardActivity's "isRegister" extra asks.
 */
public class LoginActivity extends RoboFragmentActivity implements LoginView {

	@InjectView(R.id.titleBarTitle)
	TextView titleBarTitle;

	@Inject
	TaxiBookerModel taxiBookerModel;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without this check, a recreated activity would add a second fragment on top of the
		// restored one.
		if (savedInstanceState == null) {
			if (getIntent().getBooleanExtra("isRegister", false)) {
				moveToRegisterScreen();
			} else {
				LoginFragment fragment = LoginFragment.getInstance(this);
				// The Facebook flag comes from the model's ACL and is set only on the log-in path,
				// not on the register path.
				fragment.setFacebookLoginEnabled(taxiBookerModel.getAcl().isFacebookLoginEnabled());
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
			}
		}
	}

	@Override
	public void showProgressDialog(String message) {
		// Cancelling first ensures that at most one progress dialog is open at a time.
		cancelProgressDialog();
		progressDialog = ProgressDialog.show(this, null, message);
	}

	@Override
	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = null;
	}

	@Override
	public void moveMainTabbedScreen() {
		startActivity(new Intent(this, TaxiBookerTabActivity.class));
		// Finishing removes the log-in screen, so pressing Back on the main screen does not return
		// to it.
		finish();
	}

	@Override
	public void moveToRegisterScreen() {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, RegisterFragment.getInstance(this)).commit();
	}

	@Override
	public void setTitleBarTitle(String title) {
		titleBarTitle.setText(title);
	}
}
