/*
 * Runs the customer sign-up screen. Each watched field has a watcher that shows or hides its hint
 * label as the text becomes valid or invalid, and each hint that appears or disappears moves a
 * shared counter up or down by one. The register button is shown only while that counter is zero.
 * Pressing it copies every field, including the unwatched promo code, into a CustomerRegistration,
 * shows a progress dialog and hands the data to the model. The result callback closes the progress
 * dialog on the UI thread and reports the outcome through dialogs that onCreateDialog builds from
 * stored message fields. onResume rebuilds the whole form, so the layout, field references,
 * watchers and counter all start over on each resume.
 */
package com.obdezo.taxibooker.activities.loggedout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IRegisterResult;
import com.obdezo.taxibooker.model.CustomerRegistration;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.utils.Validate;

public class RegisterActivity extends ActivityEx {
	/**
	 * Dialog ids for showDialog and removeDialog; onCreateDialog switches on them to pick the
	 * title and message field.
	 */
	private static final int REGISTER_DIALOG = 71;
	private static final int PROMOCODE_DIALOG = 72;

	/**
	 * Tells the one shared watcher class which field it serves, and so which hint label and which
	 * check afterTextChanged applies.
	 */
	private enum EditType {
		EMAIL,
		PASSWORD,
		PASSWORD_CONFIRM,
		FIRST_NAME,
		LAST_NAME,
		CONTACT_NO
	};
	
	private EditText _EmailEdit;
	private EditText _PasswordEdit;
	private EditText _ConfirmPasswordEdit;
	private EditText _FirstNameEdit;
	private EditText _LastNameEdit;
	private EditText _PhoneEdit;
	/**
	 * The promo code gets no watcher, so it never moves the hint counter and can be left empty
	 * without hiding the register button.
	 */
	private EditText _PromoCodeEdit;
	
	/**
	 * Kept for onCreateDialog, which reads them when a dialog is built instead of receiving them
	 * as arguments.
	 */
	private String _RegisterMsg;
	private String _PromocodeMsg;
	// number of validation hints currently shown; the register button is visible only at zero
	private int _HintCount = 5;
	
	/**
	 * Both this button and the back key leave the screen through closeActivity.
	 */
	private View.OnClickListener _OnLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	closeActivity();
        }
    };
    
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
    private View.OnClickListener _OnRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	//
        	//	Get the registration details
        	//
        	CustomerRegistration Registration = new CustomerRegistration();
        	
        	Registration.details().setEmail(_EmailEdit.getText().toString());
        	Registration.details().setFirstName(_FirstNameEdit.getText().toString());
        	Registration.details().setLastName(_LastNameEdit.getText().toString());

        	//
        	//	Get the password
        	//
        	Registration.password().setNewPassword(_PasswordEdit.getText().toString());
        	Registration.password().setConfirmPassword(_ConfirmPasswordEdit.getText().toString());

        	Registration.details().setContactNumber(_PhoneEdit.getText().toString());
			
			Registration.setPromoCode(_PromoCodeEdit.getText().toString());

			// Final so the anonymous callback can close it; it stays up until the result arrives.
			final ProgressDialog ProgDialog = ProgressDialog.show(currentContext(RegisterActivity.this), "Processing", "Please Wait...");
			//	
			//	Start the registration process
			//
        	TaxiBookerModel.instance().registerCustomer(Registration, new IRegisterResult() {
				@Override
				public void onRegister(final boolean isSuccess, final String message, final String promocodeMessage) {
					// All dialog work is wrapped in runOnUiThread, which runs it on the UI thread
					// whatever thread delivered the result.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ProgDialog != null && ProgDialog.isShowing()) {
								ProgDialog.cancel();
							}
							
							if (isSuccess) {
								// The message is stored before showDialog because onCreateDialog
								// reads it from the field; the old dialog is removed so that the
								// new one is built with it.
								setMsg(message);
								removeDialog(REGISTER_DIALOG);
								showDialog(REGISTER_DIALOG);
								// TextUtils.isEmpty is true for both null and "", so the promo
								// dialog appears only after a successful registration that came
								// with a promo message, and it is shown after the register dialog.
								if (!TextUtils.isEmpty(promocodeMessage)) {
									setPromocodeMsg(promocodeMessage);
									removeDialog(PROMOCODE_DIALOG);
									showDialog(PROMOCODE_DIALOG);
								}
							} else {
								// On failure only the register dialog appears, carrying the
								// failure message; the promo message is ignored.
								setMsg(message);
								removeDialog(REGISTER_DIALOG);
								showDialog(REGISTER_DIALOG);
							}
						}
					});
				}
			});
        }	
    };
    
	@Override
	public void onResume() {
		super.onResume();

		//
		//	Setup the form
		//
		setContentView(R.layout.activity_register);
		// The new layout shows all five hints again.
		_HintCount = 5;
		
		//	Setup the buttons
		//
		Button LoginButton = (Button)findViewById(R.id.login_button);
		LoginButton.setOnClickListener(_OnLoginClick);

		Button RegisterButton = (Button)findViewById(R.id.register_button);
		RegisterButton.setOnClickListener(_OnRegisterClick);
		
		// Each field gets its own watcher instance; setContentView has just inflated new views, so
		// no field ends up with a watcher added twice.
		_EmailEdit = (EditText) findViewById(R.id.register_email_edit);
		_EmailEdit.addTextChangedListener(new registerTextWatcher(EditType.EMAIL));

		_PasswordEdit = (EditText) findViewById(R.id.register_password_edit);
		_PasswordEdit.addTextChangedListener(new registerTextWatcher(EditType.PASSWORD));

		_ConfirmPasswordEdit = (EditText) findViewById(R.id.register_password_confirm_edit);
		_ConfirmPasswordEdit.addTextChangedListener(new registerTextWatcher(EditType.PASSWORD_CONFIRM));
		
		_FirstNameEdit = (EditText) findViewById(R.id.register_first_name_edit);
		_FirstNameEdit.addTextChangedListener(new registerTextWatcher(EditType.FIRST_NAME));
		
		_LastNameEdit = (EditText) findViewById(R.id.register_last_name_edit);
		_LastNameEdit.addTextChangedListener(new registerTextWatcher(EditType.LAST_NAME));

		_PhoneEdit = (EditText) findViewById(R.id.register_phone_edit);
		_PhoneEdit.addTextChangedListener(new registerTextWatcher(EditType.CONTACT_NO));

		_PromoCodeEdit = (EditText) findViewById(R.id.promocode_edit);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_register, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case REGISTER_DIALOG: {
			CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
			
			CustomBuilder.setTitle(R.string.title_activity_register)
						.setMessage(_RegisterMsg)
						.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int which) {
								// The OK button only dismisses; nothing else runs when either
								// dialog closes.
								dialog.dismiss();
							}
						});
			dialog = CustomBuilder.create();
			
		}
		break;
		
		case PROMOCODE_DIALOG: {
			CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
			
			CustomBuilder.setTitle(R.string.promo_code_label)
						.setMessage(_PromocodeMsg)
						.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						});
			dialog = CustomBuilder.create();
			
		}
		break;
		
		default:
			// Ids not handled here go to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	private void setMsg(final String msg) {
		_RegisterMsg = msg;
	}
	
	private void setPromocodeMsg(final String msg) {
		_PromocodeMsg = msg;
	}
	
	/**
	 * Adds val (+1 when a hint appears, -1 when one hides) to the counter, then sets the button
	 * from the total. Example: with the counter at 1, a hint hiding calls this with -1, the total
	 * becomes 0 and the button turns VISIBLE; any hint reappearing later makes it 1 and the button
	 * GONE.
	 */
	public void updateOKBtn(final int val) {
		_HintCount += val;
		Button Btn = (Button)findViewById(R.id.register_button);
		Btn.setVisibility(_HintCount == 0 ?	View.VISIBLE: View.GONE);
	}
	
	public interface OnRegisterResult {
		public void onRegister(boolean isSuccess, String message);
	}
	
	
	/**
	 * One instance per field; mEditType picks the branch in afterTextChanged.
	 */
	private class registerTextWatcher implements TextWatcher {
		private EditType mEditType;
		
		public registerTextWatcher(final EditType t) {
			mEditType = t;
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Each branch records the hint's visibility before and after setting it and calls
			// updateOKBtn only when it changed, so more typing in a field whose state holds never
			// moves the counter. Example: adding a character to an already valid email leaves the
			// hint GONE, so no call is made.
			int CurVisibility, NewVisibility;
			
			switch (mEditType) {
			case EMAIL: {
				TextView TView = (TextView)findViewById(R.id.register_email_hint_tv);
				// set the label visibility
				CurVisibility = TView.getVisibility();
				TView.setVisibility(Validate.validateEmail(s.toString()) ?
						View.GONE: View.VISIBLE);
				NewVisibility = TView.getVisibility();
				if (CurVisibility != NewVisibility)
					updateOKBtn(NewVisibility == View.GONE? -1: 1);
			} break;
			
			case PASSWORD: {
				TextView TvPwd = (TextView)findViewById(R.id.register_pwd_hint_tv);
				CurVisibility = TvPwd.getVisibility();
				TvPwd.setVisibility(Validate.validatePassword(s.toString()) ?
					View.GONE: View.VISIBLE);
				NewVisibility = TvPwd.getVisibility();
				if (CurVisibility != NewVisibility)
					updateOKBtn(NewVisibility == View.GONE? -1: 1);
					
				// A new password can make an already typed confirmation match or stop matching, so
				// the confirm hint is checked again here against the confirm field's current text.
				TextView TvPwdConfirm = (TextView)findViewById(R.id.register_pwd_confirm_hint_tv);
				CurVisibility = TvPwdConfirm.getVisibility();
				EditText EditPwdConfirm = (EditText)findViewById(R.id.register_password_confirm_edit);
				String ConfirmPassword = EditPwdConfirm.getText().toString();
				TvPwdConfirm.setVisibility(Validate.validatePasswordConfirm(s.toString(), ConfirmPassword) ?
					View.GONE: View.VISIBLE);
				NewVisibility = TvPwdConfirm.getVisibility();
				if (CurVisibility != NewVisibility)
					updateOKBtn(NewVisibility == View.GONE? -1: 1);
			} break;
				
			case PASSWORD_CONFIRM: {
				TextView TvPwdConfirm = (TextView)findViewById(R.id.register_pwd_confirm_hint_tv);
				CurVisibility = TvPwdConfirm.getVisibility();
				// Checks the confirmation against the password field's current text, so this hint
				// follows edits to either field.
				String Password = _PasswordEdit.getText().toString();
				TvPwdConfirm.setVisibility(Validate.validatePasswordConfirm(s.toString(), Password) ?
					View.GONE: View.VISIBLE);
				NewVisibility = TvPwdConfirm.getVisibility();
				if (CurVisibility != NewVisibility)
					updateOKBtn(NewVisibility == View.GONE? -1: 1);
			} break;
				
			// First name, last name and phone all use the same length check, and each moves the
			// counter on its own.
			case FIRST_NAME: {
				TextView TView = (TextView)findViewById(R.id.register_first_name_hint_tv);
				CurVisibility = TView.getVisibility();
				TView.setVisibility(Validate.validateLength(s.toString()) ?
					View.GONE: View.VISIBLE);
				NewVisibility = TView.getVisibility();
				if (CurVisibility != NewVisibility)
					updateOKBtn(NewVisibility == View.GONE? -1: 1);

			} break;
				
			case LAST_NAME: {
				TextView TView = (TextView)findViewById(R.id.register_last_name_hint_tv);
				CurVisibility = TView.getVisibility();
				TView.setVisibility(Validate.validateLength(s.toString()) ?
					View.GONE: View.VISIBLE);
				NewVisibility = TView.getVisibility();
				if (CurVisibility != NewVisibility)
					updateOKBtn(NewVisibility == View.GONE? -1: 1);

			} break;

			case CONTACT_NO: {
				TextView TView = (TextView)findViewById(R.id.register_phone_hint_tv);
				CurVisibility = TView.getVisibility();
				TView.setVisibility(Validate.validateLength(s.toString()) ?
					View.GONE: View.VISIBLE);
				NewVisibility = TView.getVisibility();
				if (CurVisibility != NewVisibility)
					updateOKBtn(NewVisibility == View.GONE? -1: 1);

			} break;
			}
		}

		/**
		 * Only afterTextChanged does work; the TextWatcher interface requires these two callbacks,
		 * which stay empty.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

}
