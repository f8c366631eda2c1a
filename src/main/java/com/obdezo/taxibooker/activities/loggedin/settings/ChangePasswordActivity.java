/*
 * Screen for changing the customer password: three fields feed a CustomerPassword object through
 * text watchers. Each watcher shows or hides a hint view depending on whether the entered text
 * passes validation. A counter of visible hints drives the OK and Done buttons, which become
 * usable only when the counter reaches zero. Tapping OK sends the password to the injected model,
 * and the model's reply is shown in a dialog whose OK button then runs the done path. On resume
 * the old password field is focused, and each field forces the soft keyboard open when focused or
 * touched.
 */
package com.obdezo.taxibooker.activities.loggedin.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.AbstractTextWatcher;
import com.obdezo.taxibooker.interfaces.IChangePasswordResult;
import com.obdezo.taxibooker.model.CustomerPassword;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.utils.Validate;

import java.lang.reflect.Method;

import roboguice.inject.InjectView;

public class ChangePasswordActivity extends ChildTemplateActivity 
{
	/**
	 * Views are injected by matching their tags in the layout.
	 */
	@InjectView(tag = "oldPasswordEdit") 
	EditText _OldPasswordEdit;
	
	@InjectView(tag = "newPasswordEdit") 
	EditText _NewPasswordEdit;

	@InjectView(tag = "newPasswordConfirmEdit") 
	EditText ConfirmPasswordEdit;
	
	private CustomerPassword _Password;
	/**
	 * Count of validation hints currently shown, starting at 2; each hint that hides subtracts one
	 * and each that reappears adds one, and the OK and Done buttons are usable only at 0.
	 */
	private int _HintCount = 2;
	private String _ResponseMsg = "";
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int CHANGE_PWD_DIALOG  = 31;
	
	@Override
	protected int getContentView()
	{
		return R.layout.activity_change_password;
	}

	@Inject  TaxiBookerModel taxiBookerModel;
	
	@Override
	protected void initialiseUsingIntent( Intent intent ) 
	{
	}

	@Override
	protected void doOnCreate() 
	{
		_OldPasswordEdit.addTextChangedListener(new PasswordChangeTextWatcher(EditType.OLD_PASSWORD));
		_NewPasswordEdit.addTextChangedListener(new PasswordChangeTextWatcher(EditType.NEW_PASSWORD));
		ConfirmPasswordEdit.addTextChangedListener( new PasswordChangeTextWatcher(EditType.PASSWORD_CONFIRM) );
		
		_Password = new CustomerPassword();
		
		// Done is hidden at start; changes are submitted through changePasswordClicked instead.
		hideDoneButton();
	}
	
	@Override
    protected void handleDoneClicked( View view, Method onFinishHandler, Activity activityCallback ) throws Exception
	{
		onFinishHandler.invoke(activityCallback);
	}

	@Override
    protected void handleCancelClicked( View view, Method onFinishHandler, Activity activityCallback ) throws Exception
	{
		onFinishHandler.invoke(activityCallback);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	  	// The delayed request runs 200 ms later, after the listeners below are installed, so the
	  	// resulting focus change opens the keyboard.
	  	_OldPasswordEdit.postDelayed( new Runnable() 
		{
			public void run() 
			{
				_OldPasswordEdit.requestFocus();
			}
		}, 200);
	  	
	  	_OldPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	  	{
	  		@Override
	        public void onFocusChange( final View v, final boolean hasFocus) 
	        {
	        	_OldPasswordEdit.post(new Runnable()
	            {
	                @Override
	                public void run() 
	                {
	                    // Only gaining focus opens the keyboard; losing focus leaves it alone.
	                    if (hasFocus) 
	                    {
	                    	InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                        // The keyboard is shown in a posted runnable so that it runs after
	                        // the focus change has been processed.
	                        keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	                    }
	                }
	            });
	        }
		});
	  	
	  	_OldPasswordEdit.setOnTouchListener(new View.OnTouchListener() 
	  	{
	  		@Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	  			v.post(new Runnable()
	            {
	                @Override
	                public void run() 
	                {
	                    InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                    keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	                }
	            });
	  			// Returning false lets the EditText still handle the touch itself, so cursor
	  			// placement and focus work as usual.
	  			return false;
	        }
	  	});
	  	
	  	_NewPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	  	{
	  		@Override
	        public void onFocusChange( final View v, final boolean hasFocus ) 
	        {
	        	_NewPasswordEdit.post(new Runnable()
	            {
	                @Override
	                public void run() 
	                {
	                    if (hasFocus) 
	                    {
	                    	InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                        keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	                    }
	                }
	            });
	        }
		});
	  	
	  	_NewPasswordEdit.setOnTouchListener(new View.OnTouchListener() 
	  	{
	  		@Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	  			v.post(new Runnable()
	            {
	                @Override
	                public void run() 
	                {
	                    InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                    keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	                }
	            });
	  			return false;
	        }
	  	});
		
	  	// Looks up the confirm field by id into a final local so the anonymous listeners can use
	  	// it.
	  	final EditText ConfirmPasswordEdit = (EditText)findViewById(R.id.new_password_confirm_edit);
		  ConfirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	  	{
	  		@Override
	        public void onFocusChange( final View v, final boolean hasFocus ) 
	        {
	  			ConfirmPasswordEdit.post(new Runnable()
	            {
	                @Override
	                public void run() 
	                {
	                    if (hasFocus) 
	                    {
	                    	InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                        keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	                    }
	                }
	            });
	        }
		});
	  	
	  	ConfirmPasswordEdit.setOnTouchListener(new View.OnTouchListener() 
	  	{
	  		@Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	  			v.post(new Runnable()
	            {
	                @Override
	                public void run() 
	                {
	                    InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                    keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	                }
	            });
	  			return false;
	        }
	  	});
	}
	
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog result = null;
		switch( id )
		{
			case CHANGE_PWD_DIALOG:
			{
	     		CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(currentContext(this));
	     		CustomBuilder
	     			.setTitle( R.string.change_details )
	     			.setMessage( _ResponseMsg )
	     			.setOkButton(R.string.ok,
	     				new DialogInterface.OnClickListener() 
	     				{
	     					public void onClick( DialogInterface dialog, int which ) 
	     					{
	     	     				dialog.dismiss();
	     	     				// After the user acknowledges the server's message, the done path
	     	     				// runs, and this class's done handler invokes the finish handler.
	     	     				doneClicked( null );
	     					}
	             		});
	     		result = CustomBuilder.create();
				break;
			}

			default:
			{
				// Any other id is left to the base class.
				result = super.onCreateDialog(id);
				break;
			}
		}
		return result;
	}

	public void changePasswordClicked( View v )
	{
  		// The progress dialog is cancelled in the result callback whatever the outcome.
  		showProgressDialog( "", getString(R.string.processing_request));

  		taxiBookerModel.changePassword(_Password, new IChangePasswordResult() 
  		{	
			@Override
			public void onChangePassword ( final boolean result, final String message )
			{
				// The result may arrive off the UI thread, so dialog work is posted to it.
				runOnUiThread( new Runnable() 
                {
    				@Override
                    public void run() 
    				{
						cancelProgressDialog();
						// A null or empty message only removes the progress dialog; no result
						// dialog appears and the screen stays open.
						if (message == null || TextUtils.isEmpty(message))
						{
							return;
						}
						// The message is stored before showDialog so onCreateDialog can read it
						// when it builds the dialog.
						setMsg(message);
						showDialog(CHANGE_PWD_DIALOG);
    				}
                });
			}
  		});
	}

	private void setMsg(String msg)
	{
		_ResponseMsg = msg;
	}
	
	private void updateOKBtn( int val )
	{
		// For example, with _HintCount at 1, a hint hiding passes -1, giving 0, so OK becomes
		// visible and Done enabled; a hint reappearing then passes 1 and hides OK again.
		_HintCount = _HintCount + val;
		Button Btn = (Button)findViewById( R.id.ok_button );
		Button DoneButton = (Button)findViewById( R.id.done_button );
		Btn.setVisibility( _HintCount == 0 ? View.VISIBLE : View.GONE );
		DoneButton.setEnabled( _HintCount == 0 );
	}
	
	private enum EditType
	{
		OLD_PASSWORD,
		NEW_PASSWORD,
		PASSWORD_CONFIRM
	}
	
	private class PasswordChangeTextWatcher extends AbstractTextWatcher
	{
		/**
		 * Holds which field this watcher serves, chosen at construction in doOnCreate.
		 */
		private EditType mEditType;
		public PasswordChangeTextWatcher( EditType type )
		{
			mEditType = type;
		}

		@Override
		public void afterTextChanged( Editable s )
		{
			// Each case stores the text, recomputes one or more hint visibilities, and adjusts the
			// counter only when a visibility actually changed, so repeated edits that keep a hint
			// in the same state do not count twice.
			switch( mEditType )
			{	
				case OLD_PASSWORD:
				{
					TextView TView;
					int CurVisibility, NewVisibility;
					_Password.setOldPassword( s.toString() );
					
					TView = (TextView)findViewById( R.id.old_password_hint_tv );
					CurVisibility = TView.getVisibility();
					TView.setVisibility(Validate.validatePassword(s.toString())? View.GONE : View.VISIBLE);
					NewVisibility = TView.getVisibility();
					if (CurVisibility != NewVisibility)
					{
						updateOKBtn( ( NewVisibility == View.GONE ) ? -1 : 1 );
					}
					break;
				}
					
				case NEW_PASSWORD:
				{
					TextView TvPwd;
					int CurVisibility, NewVisibility;
					TvPwd = (TextView)findViewById( R.id.new_password_hint_tv );
					_Password.setNewPassword(s.toString());
										
					CurVisibility = TvPwd.getVisibility();
					TvPwd.setVisibility( Validate.validatePassword( s.toString() )? View.GONE : View.VISIBLE );
					NewVisibility = TvPwd.getVisibility();
					if( CurVisibility != NewVisibility )
					{
						updateOKBtn( ( NewVisibility == View.GONE ) ? -1 : 1 );
					}
					
					// A new password also rechecks the confirmation against the text already in
					// the confirm field, so changing the new password after confirming can show or
					// hide the mismatch hint.
					TextView TvPwdConfirm = (TextView)findViewById( R.id.new_pwd_confirm_hint_tv );
					CurVisibility = TvPwdConfirm.getVisibility();
					EditText EditPwd = (EditText)findViewById( R.id.new_password_confirm_edit );
					String ConfirmPassword = EditPwd.getText().toString();
					TvPwdConfirm.setVisibility( Validate.validatePasswordConfirm( s.toString(), ConfirmPassword )? View.GONE : View.VISIBLE );
					NewVisibility = TvPwdConfirm.getVisibility();
					if( CurVisibility != NewVisibility )
					{
						updateOKBtn( ( NewVisibility != View.GONE ) ? 1 : -1 );
					}
					break;
				}
					
				case PASSWORD_CONFIRM:
				{
					TextView TView;
					int CurVisibility, NewVisibility;
					_Password.setConfirmPassword(s.toString());
										
					TView = (TextView)findViewById(R.id.new_pwd_confirm_hint_tv);
					CurVisibility = TView.getVisibility();
					// Compared against the new password stored in _Password, the value the
					// NEW_PASSWORD case last saved.
					TView.setVisibility(Validate.validatePasswordConfirm(s.toString(), _Password.newPassword())? View.GONE : View.VISIBLE);		
					NewVisibility = TView.getVisibility();
					if (CurVisibility != NewVisibility)
					{
						updateOKBtn( ( NewVisibility != View.GONE ) ? 1 : -1);
					}
					break;
				}
			}
		}
	};
}
