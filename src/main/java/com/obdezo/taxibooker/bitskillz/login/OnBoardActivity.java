/*
 * Serves as the landing screen, with register and login buttons that both open LoginActivity and
 * pass an isRegister flag. A splash view covers the screen after creation and is hidden three
 * seconds later. When preferences hold a saved account, it logs in automatically with the stored
 * username and password behind an authenticating progress dialog. On success it opens the tabbed
 * main activity; on failure it discards the saved account without a message and leaves the landing
 * buttons in place.
 */
package com.obdezo.taxibooker.bitskillz.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.TaxiBookerTabActivity;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.bitskillz.misc.IAppPreferences;
import com.obdezo.taxibooker.interfaces.IAuthenticateResult;
import com.obdezo.taxibooker.model.LoginState;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import roboguice.activity.RoboFragmentActivity;

public class OnBoardActivity extends RoboFragmentActivity {

    /**
     * Made visible in onPause and hidden in onResume, so it covers the content while the activity
     * is not in the foreground.
     */
    private View backgroundVeiw;

    @Inject
    IAppPreferences appPreferences;
    
    @Inject
    TaxiBookerModel taxiBookerModel;

	protected ProgressDialog progressDialog;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        
        backgroundVeiw = findViewById(R.id.backgroundedView);
        appPreferences.openApp();
        initialise();
       
        taxiBookerModel.retrieveConfiguration(new GenericCallback() {
			@Override
			public void execute() {
				
			}
		});
    }
    
    private void initialise(){
    	
    	final View spashScreenView = findViewById(R.id.splashScreenView);
    	showSplashScreenFirst(new GenericCallback() { 
			@Override
			public void execute() {
				spashScreenView.setVisibility(View.GONE);
			}
		});
        findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnBoardActivity.this, LoginActivity.class);
				// The flag tells LoginActivity which form to start with; the login button below
				// sends false.
				intent.putExtra("isRegister", true);
				startActivity(intent);
				overridePendingTransition( R.anim.from_left, R.anim.from_right );
			}
		});
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnBoardActivity.this, LoginActivity.class);
				intent.putExtra("isRegister", false);
				startActivity(intent);
				overridePendingTransition( R.anim.from_left, R.anim.from_right );
			}
		});
        if (appPreferences.hasAccount()) {
        	// Any earlier dialog is cancelled before the field is replaced, so the old one is not
        	// left showing.
        	cancelProgressDialog();
        	progressDialog = ProgressDialog.show(this, null, OnBoardActivity.this.getString(R.string.authenticating));
        	autoLoginWithAccount();
		}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // When preferences report the app as closed, this activity finishes instead of showing
        // itself again.
        if (appPreferences.appClosed()) {
            finish();
        } else {
        	backgroundVeiw.setVisibility(View.GONE);   
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	backgroundVeiw.setVisibility(View.VISIBLE);
    }
    
    private void autoLoginWithAccount(){
    	String username = appPreferences.getString("username", "");
		String password = appPreferences.getString("password", "");
		taxiBookerModel.loginWithUserName(username, password, handleAuthenticationResult());
      }
    
    /**
  	 * Handles the result of an automatic login attempt
  	 * @return
  	 */
  	private IAuthenticateResult handleAuthenticationResult() {

  		return new IAuthenticateResult() {
  			@Override
  			public void onLogin(LoginState newState, String errorMessage) {
  				// The dialog is dismissed for every result before the state is examined.
  				cancelProgressDialog();
  				Log.i("TaxiBooker",
  						"received new login state state/message " + newState + "/" + errorMessage);

  				if (newState == LoginState.LoggedOut) {
  					// A failed automatic login drops the stored account and, unlike the manual
  					// login path, shows no message.
  					appPreferences.removeAccount(); 	
  				} else if (newState == LoginState.LoggedIn) {
  					startMainApplication();
  				}
  			}

  			@Override
  			public void onSendForgottonPasswordEmail(String message) {
  			}

  			protected void startRegistration() {
  			}
  		};
  	}

  	private void startMainApplication() {
  		startActivity(new Intent(OnBoardActivity.this, TaxiBookerTabActivity.class));
  	}
  	
  	
  	private void cancelProgressDialog() {
		// Cancels only a dialog that is still showing; a dialog that exists but is no longer
		// showing keeps its reference.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
				progressDialog = null;
			}
		}
	}
  	
  	private void showSplashScreenFirst(final GenericCallback callback){
  		Handler sleeper = new Handler();
  		// The Handler is created in onCreate on the main thread, so the callback runs there after
  		// 3000 ms.
  		sleeper.postDelayed(new Runnable() {		
				@Override
				public void run() {
					callback.execute();
				}
			}, 3000);
  	}
}
