package com.obdezo.taxibooker.activities.loggedout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.TaxiBookerTabActivity;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IAuthenticateResult;
import com.obdezo.taxibooker.interfaces.IConfigurationChangeListener;
import com.obdezo.taxibooker.model.LoginState;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.CustomDialog;

/*****************************************************************************************
 * Activity that shows Log in screen.
 *****************************************************************************************/
@Deprecated
public class LoginActivity extends ActivityEx implements IConfigurationChangeListener, IAuthenticateResult{

	/** Popup Dialog types to use with showDialog */
	private static final int POPUP_DIALOG = 61;
	/**
	 * Each id must be unique and must not collide with dialog ids handled by super.onCreateDialog,
	 * which receives any unknown id.
	 */
	private static final int DEBUG_DIALOG = 62;
	private static final int EMULATOR_DIALOG = 63;
	private static final int DISCLAIMER_DIALOG = 64;
	private static final int TERMSANDCONDITION_DIALOG = 65;
	private static final int ERROR_DIALOG = 66;
	private static final int FORGOTTEN_PASSWORD_DIALOG = 67;
	
	/** The button in the top left hand corner. It can either be register or forgotten password button.*/
	private Button _TopLeftButton;	
	
	/** User Name edit field */
	private EditText _UserNameEdit;		
	/** Password edit field */
	private EditText _PasswordEdit;		
	/** Log in button*/
	private Button _LoginButton;		
	/** Remember Password Toggle Button */
	private ToggleButton _RememberPwdToggleBtn;
			
	/** The popup dialog msg to display */
	private String _PopupDialogMsg;
	/** The popup dialog title */
	private String _PopupDialogTitle;

	/** If true the user has pressed the login button and the configuration
	 * is being retrieved. Once it has been retrieved login should start
	 */
	private boolean _AutoLoginPressed;
				
	/*****************************************************************************************
	 * Standard Android callback point.
	 *****************************************************************************************/		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_login);
		
		_UserNameEdit = (EditText)findViewById(R.id.username_edit);			
		_PasswordEdit = (EditText)findViewById(R.id.password_edit);			

		_AutoLoginPressed = false;
	}	
	
	
	/*****************************************************************************************
	 * Standard Android callback point.
	 *****************************************************************************************/	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Boolean RetrievingConfiguration = false;
		
		// Views are looked up again and listeners reattached on every resume, before the branches
		// below use _TopLeftButton and the toggle.
		initialiseButtons();			
		
		TaxiBookerModel Model = TaxiBookerModel.instance();
		// Registered here and removed in onPause, so configuration results are only handled while
		// this screen is in the foreground.
		Model.setConfigrationListsner(this);
		
		// If any of the dialogs havent been accepted, retrieve configration to redisplay them
		if((!Model.termsAndConditionsAccepted()) || (!Model.disclaimerAccepted()))
		{
									
	        // Retrieve the configuration for context
			_ProgressDialog = ProgressDialog.show(currentContext(this), "", "Updating\nTerms and Conditions");
			RetrievingConfiguration = true;
	        // The callback is empty because the result is delivered through onConfigurationChange
	        // to the listener registered above.
	        Model.retrieveConfiguration(new GenericCallback() 	{ public void execute(){ }});	    	
		}
		
		// If customer exists offer forgotten password option otherwise offer register option
		if((Model.customer() != null) && !TextUtils.isEmpty(Model.customer().email()))
		{
			_TopLeftButton.setText(R.string.forgotten_password);
			_TopLeftButton.setOnClickListener(_OnForgotPasswordClick);	
			// The context menu is only registered in this branch. onCreateContextMenu reads the
			// customer email, which this branch checks is present.
			registerForContextMenu(_TopLeftButton);
																		
			_UserNameEdit.setText(Model.customer().email());
			// The email is fixed to the stored customer; only the password is editable.
			_UserNameEdit.setEnabled(false);
						    		  					
			// Setting the toggle fires _RememberPwdListener, which writes the same value back to
			// local settings.
			_RememberPwdToggleBtn.setChecked(Model.localSettings().rememberPassword());			
								
			// If remember password is set, populate the password
			if(Model.localSettings().rememberPassword())
			{
				_PasswordEdit.setText(Model.localSettings().password());	
				
				// If AutoLogin is set, simulate a press of the login button. 
				if(Model.autoLogin())
				{
					// Turn AutoLogin off, so only once
					Model.setAutoLogin(false);
					
					Button LoginBtn = (Button)findViewById(R.id.login_button);										
					
					// If we are currently retrieving the configuration, then once that
					// has been retrieved login should be pressed because auto login was set
					// to true and the user had pressed login. Otherwise perform on click now
					if(RetrievingConfiguration)
					{											
						_AutoLoginPressed = true;						
					}					
					else
					{
						LoginBtn.performClick();			
					}		
				}	
			}
			else
			{
				// Auto login needs a stored password; without one the flag is cleared and the user
				// is asked to type a password.
				Model.setAutoLogin(false);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(_PasswordEdit, 0);								
			}						
		}
		else
		{
			// With no stored customer email there is no account to log in to automatically.
			Model.setAutoLogin(false);
							
			_TopLeftButton.setText(R.string.register);
			_TopLeftButton.setOnClickListener(_OnRegisterClick);			
									
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(_UserNameEdit, 0);
		}		
	}
	
	
	/*****************************************************************************************
	 * Finds buttons and sets onclick listeners
	 *****************************************************************************************/
	private void initialiseButtons()
	{
		_TopLeftButton = (Button)findViewById(R.id.top_left_button);				
			
		_LoginButton = (Button)findViewById(R.id.login_button);
		_LoginButton.setOnClickListener(_OnLoginClick);
		
		_RememberPwdToggleBtn = (ToggleButton)findViewById(R.id.remember_pwd_tb);
		_RememberPwdToggleBtn.setOnCheckedChangeListener(_RememberPwdListener);
		
	}
	
		
	/*****************************************************************************************
	 * Standard Android callback point.
	 *****************************************************************************************/
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops configuration callbacks from reaching a paused activity.
		TaxiBookerModel.instance().removeConfigurationListener();
	}

		
	/*****************************************************************************************
	 * Create the context menu for the forgotten password button.
	 *****************************************************************************************/	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			
		// The header shows the customer email inserted into the reset_pwd_msg format string.
		menu.setHeaderTitle(String.format(getString(R.string.reset_pwd_msg),
				TaxiBookerModel.instance().customer().email()));
		
		MenuInflater ResetPwdInflater = getMenuInflater();
        ResetPwdInflater.inflate(R.menu.reset_password_context_menu, menu);
        
        super.onCreateContextMenu(menu, view, menuInfo);
    }
	
	
	
	/*****************************************************************************************
	 * Handle a menu selection
	 *****************************************************************************************/
	@Override
	public boolean onContextItemSelected(MenuItem item) {
     	// Returning false for unknown items lets other handlers process them.
     	boolean Handled = true;

    	if(item.getItemId() == R.id.send_pwd_item)
    	{
			// The progress dialog is cancelled in onSendForgottonPasswordEmail when the request
			// completes.
			_ProgressDialog = ProgressDialog.show(currentContext(this), "", "Sending Request");
			TaxiBookerModel.instance().sendForgottenPasswordEmail(this);     		
    	}
    	else if(item.getItemId() == R.id.cancel_item)
    	{   
			// Cancel, nothing to do
    	}
    	else
    	{
    		Handled = false;
    	}
	
	    	
		return Handled;
	}
	
			
	/*****************************************************************************************
	 * On create dialog
	 *****************************************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog CreatedDialog;
		
		switch (id) 
		{
			// showDialog builds a dialog only the first time an id is shown and reuses it after
			// that. The title and message fields are read only at that first build, so the error
			// and forgotten-password popups are removed before they are shown again.
			case FORGOTTEN_PASSWORD_DIALOG:
			{
				CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);				
				CustomBuilder.setTitle(_PopupDialogTitle)			
					.setMessage(_PopupDialogMsg)			
					 .setOkButton(R.string.ok, 
							 new DialogInterface.OnClickListener() {
							 		public void onClick(DialogInterface dialog, int which) {									 								
									dialog.dismiss();
						}});
								
				CreatedDialog = CustomBuilder.create();
				break;
			}
			case DISCLAIMER_DIALOG:
			{
				CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);				
				CustomBuilder.setTitle(R.string.disclaimer)			
					.setMessage(_PopupDialogMsg)			
					 .setOkButton(R.string.ok, 
							 new DialogInterface.OnClickListener() {
				 		public void onClick(DialogInterface dialog, int which) {
				 			
									TaxiBookerModel.instance().setDisclaimerAccepted(true);
									
									dialog.dismiss();
									
									// If terms and conditions have been agreed and the user
									// had pressed the login in button, simulate login button press
									if(TaxiBookerModel.instance().termsAndConditionsAccepted())
									{
										if(_AutoLoginPressed)
										{
											Button LoginBtn = (Button)findViewById(R.id.login_button);			 
											LoginBtn.performClick();
										}
									}									
								}});
								
				CreatedDialog = CustomBuilder.create();
				break;
			}
			case TERMSANDCONDITION_DIALOG:
			{
				CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);				
				CustomBuilder.setTitle(R.string.terms_and_conditions)			
					.setMessage(_PopupDialogMsg)			
					 .setOkButton(R.string.ok, 
							 new DialogInterface.OnClickListener() {
							 		public void onClick(DialogInterface dialog, int which) {
									
									TaxiBookerModel.instance().setTermsAndConditionsAccepted(true);									
									
									dialog.dismiss();
									
									// If disclaimer need displaying, dont perform login until its accepted
									if(TaxiBookerModel.instance().disclaimerAccepted())
									{								
										if(_AutoLoginPressed)
										{
											Button LoginBtn = (Button)findViewById(R.id.login_button);			 
											LoginBtn.performClick();
										}
									}
						}});
							
				CreatedDialog = CustomBuilder.create();
				break;
			}
			case ERROR_DIALOG:
			{
				CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);				
				CustomBuilder.setTitle(_PopupDialogTitle)			
					.setMessage(_PopupDialogMsg)			
					 .setOkButton(R.string.ok, 
							 new DialogInterface.OnClickListener() {
							 		public void onClick(DialogInterface dialog, int which) {									 								
									dialog.dismiss();
						}});
								
				CreatedDialog = CustomBuilder.create();
				break;
			}							
			case POPUP_DIALOG:
			{
				CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);				
				CustomBuilder.setTitle(R.string.title_activity_login)			
					.setMessage(_PopupDialogMsg)			
					 .setOkButton(R.string.ok, 
							 new DialogInterface.OnClickListener() {
							 		public void onClick(DialogInterface dialog, int which) {									 								
									dialog.dismiss();
						}});
								
				CreatedDialog = CustomBuilder.create();
				break;
			}	
			case EMULATOR_DIALOG:
			{
				CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);				
				CustomBuilder.setTitle(R.string.debug_build)			
					.setMessage(R.string.emulator_settings)			
					 .setOkButton(R.string.ok, 
							 new DialogInterface.OnClickListener() {
							 		public void onClick(DialogInterface dialog, int which) {									 								
									dialog.dismiss();
						}});
								
				CreatedDialog = CustomBuilder.create();
				break;
			}	
			case DEBUG_DIALOG:
			{
				CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);				
				CustomBuilder.setTitle(R.string.debug_build)			
					.setMessage(R.string.debug_settings)			
					 .setOkButton(R.string.ok, 
							 new DialogInterface.OnClickListener() {
							 		public void onClick(DialogInterface dialog, int which) {									 								
									dialog.dismiss();
						}});
								
				CreatedDialog = CustomBuilder.create();
				break;
			}
			default:
			{
				// Ids not listed above are passed to the superclass.
				CreatedDialog = super.onCreateDialog(id);
				break;
			}
		}
		
		return CreatedDialog;
		
	}	
		
	
	
	// 
	// Listeners 
	// 
	
	/*****************************************************************************************
	 * Event on clicking the log in button.
	 *****************************************************************************************/
	private View.OnClickListener _OnLoginClick = new View.OnClickListener() {

		public void onClick(View v) {		
					
			// Hide the soft keyboard			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the progress dialog covers the fields.
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			
			_ProgressDialog = ProgressDialog.show(currentContext(LoginActivity.this), "Logging On", "Please Wait...");
									
			// The result arrives asynchronously in onLogin, which cancels this progress dialog.
			TaxiBookerModel.instance().loginWithUserName(_UserNameEdit.getText().toString(), _PasswordEdit.getText().toString(), LoginActivity.this);
		}};
	
		
	
		/*****************************************************************************************
		 * Event on clicking the register button. Launches RegisterActivity.
		 *****************************************************************************************/
		private View.OnClickListener _OnRegisterClick = new View.OnClickListener() {

			public void onClick(View v) {		
										
				Intent RegisterIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(RegisterIntent);
				
			}};
	
	
			
			
		/*****************************************************************************************
		 * Event on clicking the forgot password button.
		 *****************************************************************************************/
		private View.OnClickListener _OnForgotPasswordClick = new View.OnClickListener() {

			public void onClick(View v) {					
				
				// Pop a menu up so the user can choose to send a forgotten password request
				openContextMenu(v);		
			}};
					
			
		
			
			/*****************************************************************************************
			 * Event on modifying the remember pasword toggle button
			 *****************************************************************************************/
			private CompoundButton.OnCheckedChangeListener _RememberPwdListener = new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The choice is saved as soon as the toggle changes, not when the user logs
					// in.
					TaxiBookerModel.instance().localSettings().setRememberPassword(isChecked);
				}
			};
				
	
		
			
		
	
	/*****************************************************************************************
	 * Android back button functionality. Closes the activity.
	 *****************************************************************************************/	
	public void onBackPressed() {
	    
		// Back closes the activity through ActivityEx rather than the default back handling.
		super.closeActivity();		
	}
	
		
	
	// 
	// Callbacks 
	// 
	

	/*****************************************************************************************
	 * IConfigurationChange interface. We have retrieved the configuration so display
	 * any non-nil parameters as popup dialogs. If an error message is passed in then that 
	 * should be shown instead and no further action taken
	 * 
	 * @param disclaimer - new disclaimer, displays dialog if it has changed
	 * @param termsAndConditions - new terms and conditions, displays dialog if changed
	 * @param errorMessage - if non-nil then configuration could not be retrieved.
	 *****************************************************************************************/
	public void onConfigurationChange(final String disclaimer, final String termsAndConditions, final String errorMessage) 
	{				
		// Configuration results may arrive off the main thread, so all dialog and view work is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() { 
				
				cancelProgressDialog();				
						
				// A non-null errorMessage means the configuration could not be retrieved; only the
				// error is shown and a pending auto login is left waiting.
				if(errorMessage == null)
				{			
					// If no changes have been made to the terms and conditions or
					// disclaimer and you have already accepted them all then off you go....
					if(TaxiBookerModel.instance().disclaimerAccepted() 
					  && TaxiBookerModel.instance().termsAndConditionsAccepted())
					{										
						// If login was pressed in, now perform a click
						if(_AutoLoginPressed)
						{
							Button LoginBtn = (Button)findViewById(R.id.login_button);			 
							LoginBtn.performClick();
						}						
					}
					else
					{						
						// Both dialogs may be shown in turn. Each one reads _PopupDialogMsg when
						// it is built, so overwriting the field for the terms dialog does not
						// change the disclaimer text.
						if(disclaimer != null)
						{							
							_PopupDialogMsg = disclaimer;
							showDialog(DISCLAIMER_DIALOG);
						}
						
						if(termsAndConditions != null)
						{							
							_PopupDialogMsg = termsAndConditions;
							showDialog(TERMSANDCONDITION_DIALOG);
						}
						
					}					
				}
				else
				{					
					_PopupDialogMsg = errorMessage;
					removeDialog(ERROR_DIALOG);
					showDialog(ERROR_DIALOG);
				}				
			}});
	}
				
			
	

	/****************************************************************************************
	/* IAuthenticateResult interface
	 * Finished authenticating 
	 * 
	 * @param newState - the new logged in state
	 * @errorMessage - viewable error message 
	 ****************************************************************************************/ 
    @Override
    public void onLogin(final LoginState newState, final String errorMessage)
    {        
    	// Authentication results may arrive off the main thread, so UI work is posted to it.
    	runOnUiThread(new Runnable() {
			public void run() 
			{ 
				cancelProgressDialog();
				
				// Any state other than LoggedIn is treated as a failure and shows errorMessage.
				if(newState == LoginState.LoggedIn)
				{				
					//
					// Start the new tab activity
					//
					Intent  LoggedInTabIntent = new Intent(LoginActivity.this, TaxiBookerTabActivity.class);					
					startActivity(LoggedInTabIntent);				
				}
				else
				{				
					// Setup and display an error dialog
					_PopupDialogTitle = "Login";
					_PopupDialogMsg = errorMessage;
					removeDialog(ERROR_DIALOG);
					showDialog(ERROR_DIALOG);
				}
			}});   	
    }
    
    
    /*****************************************************************************************
	/* IAuthenticateResult interface
	 * Finished sending forgotton password e-mail 
	 * 
	 * @param message - viewable message 
	 ****************************************************************************************/ 
    @Override
    public void onSendForgottonPasswordEmail(final String message)
    {        
    	runOnUiThread(new Runnable() {
			public void run() 
			{ 
				cancelProgressDialog();
				
				// The old dialog is removed so that this one is built with the new title and
				// message.
				_PopupDialogTitle = "Forgot Password";
				_PopupDialogMsg = message;
				removeDialog(FORGOTTEN_PASSWORD_DIALOG);
				showDialog(FORGOTTEN_PASSWORD_DIALOG);
			}});   	
    }
   
    
    /****************************************************************************************
	/* IAuthenticateResult interface
	 * Login state changes 
	 * 
	 * @param newState - the new logged in state
	 ****************************************************************************************/ 
    @Override
    public void onLoginStateChange(final LoginState newState){}
}
