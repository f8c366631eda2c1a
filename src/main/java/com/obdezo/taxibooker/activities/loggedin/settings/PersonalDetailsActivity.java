/*
 * Lets the signed-in customer edit their first name, last name and contact number, then submit
 * them to the model. A CustomerDetails copy is built from the model's customer, shown in three
 * edit fields, and updated by one text watcher per field as the user types. Each watcher also
 * shows or hides that field's hint and adjusts a shared count of visible hints, and the change
 * button and done button are usable only when that count is zero. On done, the model's reply
 * message is shown in a dialog, and closing the dialog invokes the caller's finish handler.
 */
package com.obdezo.taxibooker.activities.loggedin.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.AbstractTextWatcher;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IChangeDetailsResult;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.CustomerDetails;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.utils.Validate;

import java.lang.reflect.Method;

import roboguice.inject.InjectView;

public class PersonalDetailsActivity extends ChildTemplateActivity 
{	
	
	public static final String TAG = PersonalDetailsActivity.class.getSimpleName();

	@InjectView(tag="titleBarDone")
	Button doneButton;
	
	@InjectView(tag="fistNameEdit")
	EditText _FirstNameEdit;
	
	@InjectView(tag="lastNameEdit")
	EditText _LastNameEdit;

	@InjectView(tag="phoneEdit")
	EditText _PhoneEdit;
	
	@InjectView(tag="changeDetailsBtn")
	Button changeDetailsBtn;
	
	@Inject
	TaxiBookerModel taxiBookerModel;
	
	/**
	 * Working copy that the watchers edit and handleDoneClicked submits; the model's customer is
	 * not changed directly here.
	 */
	private CustomerDetails _Details;
	
	private enum EditType
	{
		FIRST_NAME,
		LAST_NAME,
		CONTACT_NO
	}
	
	/**
	 * Number of field hints currently shown, starting at one per field. If setText in onResume
	 * fills all three fields with valid text, each hint is hidden in turn and the count goes 3, 2,
	 * 1, 0, which enables done.
	 */
	private int _HintCount = 3;
	/**
	 * Written by the change-details callback just before the dialog is queued, and read when the
	 * dialog is built.
	 */
	private String _ResponseMsg = "";
	
	@Override
	protected void initialiseUsingIntent(Intent intent) {
		
	}

	@Override
	protected int getContentView() {
		
		return R.layout.activity_personal_details;
		
	}

	@Override
	protected void doOnCreate() {
		
		initialiseCustomerDetails();
		
	}

	@Override
	protected void handleDoneClicked(View view, final Method onFinishHandler, final Activity activityCallback) throws Exception {
		
		// change detals of the customer
		taxiBookerModel.changeCustomerDetails(_Details, new IChangeDetailsResult()
		{

			@Override
			public void onChangeDetails(boolean success, String message)
			{
				
				// A dialog appears only for a non-empty message, whatever the success flag says;
				// with a null or empty message the finish handler is never invoked.
				if(message != null && !TextUtils.isEmpty(message))
				{
				
					setMsg(message);
					showChangeDetailsDialog(onFinishHandler, activityCallback);
					
				}
				
			}
			
		});
		
	}
	
	/**
	 * Builds the dialog inside runOnUiThread, so the UI work happens on the main thread whichever
	 * thread delivers the model's result.
	 */
	private void showChangeDetailsDialog(final Method onFinishHandler, final Activity activityCallback)
	{
		
		Runnable displayDialog = new Runnable()
		{
			public void run()
			{
				
				showCustomDialog(getString(R.string.change_details), _ResponseMsg, new GenericCallback()
				{

					@Override
					public void execute()
					{
						
						try {
							// The caller's finish handler runs only after the user closes the
							// dialog; a failure is logged, not rethrown.
							onFinishHandler.invoke(activityCallback);
						} catch (Exception e)
						{
							Log.w(TAG, "Error handleDoneClicked.", e);
						}
						
					}
					
				});

			}
		};
		
		runOnUiThread(displayDialog);			
		
	}
		
	@Override
	protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
		
		// selecting cancel invokes the finish handler
		onFinishHandler.invoke(activityCallback);
		
	}
	
	@Override
	public void onResume()
	{
		
		super.onResume();
		
		// watch the fields for changes
		_FirstNameEdit.addTextChangedListener(new DetailsTextWatcher(EditType.FIRST_NAME));
		_LastNameEdit.addTextChangedListener(new DetailsTextWatcher(EditType.LAST_NAME));
		_PhoneEdit.addTextChangedListener(new DetailsTextWatcher(EditType.CONTACT_NO));
		
		// display the details
		_FirstNameEdit.setText(_Details.firstName());
		_LastNameEdit.setText(_Details.lastName());
		_PhoneEdit.setText(_Details.contactNumber());
		
		// Focus is requested 200 ms later rather than at once.
		_FirstNameEdit.postDelayed(new Runnable()
		{
		    public void run()
		    {
		        _FirstNameEdit.requestFocus();
		    }
		}, 200);
		
		// The keyboard call is posted to run after the focus change has been handled; losing focus
		// shows nothing.
		_FirstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(final View v, final boolean hasFocus)
			{
				_FirstNameEdit.post( new Runnable()
				{
					
					@Override
					public void run()
					{
						if(hasFocus)
						{
							InputMethodManager keyboard = (InputMethodManager) getSystemService(
								      INPUT_METHOD_SERVICE);
							// showSoftInput only shows the keyboard, so a focus change followed
							// by a touch leaves it showing.
							keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
						}
					}
				});
			
			}
		});
		
		_FirstNameEdit.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(final View view, MotionEvent event)
		    {
		        view.post( new Runnable()
		        {
		        	
		            @Override
		            public void run()
		            {
		                InputMethodManager keyboard = (InputMethodManager) getSystemService(
		                        INPUT_METHOD_SERVICE);
		                keyboard.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		            }
		        });
		        // Returning false leaves the touch to the EditText, so normal cursor placement and
		        // focus still happen.
		        return false;
		    }
		});
		
		_LastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(final View v, final boolean hasFocus)
			{
				_LastNameEdit.post( new Runnable()
				{
					
					@Override
					public void run()
					{
						if(hasFocus)
						{
							InputMethodManager keyboard = (InputMethodManager) getSystemService(
								      INPUT_METHOD_SERVICE);
							keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
						}
					}
				});
			
			}
		});
		
		_LastNameEdit.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(final View view, MotionEvent event)
		    {
		        view.post( new Runnable()
		        {
		        	
		            @Override
		            public void run()
		            {
		                InputMethodManager keyboard = (InputMethodManager) getSystemService(
		                        INPUT_METHOD_SERVICE);
		                keyboard.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		            }
		        });
		        return false;
		    }
		});
		
		_PhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(final View v, final boolean hasFocus)
			{
				_PhoneEdit.post( new Runnable()
				{
					
					@Override
					public void run()
					{
						if(hasFocus)
						{
							InputMethodManager keyboard = (InputMethodManager) getSystemService(
								      INPUT_METHOD_SERVICE);
							keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
						}
					}
				});
			
			}
		});
		
		_PhoneEdit.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(final View view, MotionEvent event)
		    {
		        view.post( new Runnable()
		        {
		        	
		            @Override
		            public void run()
		            {
		                InputMethodManager keyboard = (InputMethodManager) getSystemService(
		                        INPUT_METHOD_SERVICE);
		                keyboard.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		            }
		        });
		        return false;
		    }
		});
		
	}
	
	/**
	 * One instance per field; the EditType chosen at construction decides which detail setter and
	 * which hint view each text change affects.
	 */
	private class DetailsTextWatcher extends AbstractTextWatcher
	{

		private EditType mEditType;
		
		public DetailsTextWatcher(EditType editType)
		{
			
			// cache the edit type
			mEditType = editType;
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			
			switch(mEditType)
			{
				case FIRST_NAME:
				{
					
					_Details.setFirstName(s.toString());
					
					TextView TView = (TextView)findViewById(R.id.first_name_hint_tv);
					int CurVisibility = TView.getVisibility();
					// The hint is hidden when Validate.validateLength accepts the text and shown
					// otherwise.
					int HintVis = Validate.validateLength(s.toString()) ? View.GONE : View.VISIBLE;
					TView.setVisibility(HintVis);
					int NewVisibility = TView.getVisibility();
					// Only a real change in visibility moves the count, so typing more valid text
					// into a field whose hint is already hidden leaves it unchanged.
					if(CurVisibility != NewVisibility)
					{
						
						// A hidden hint subtracts one and a newly shown hint adds one. For
						// example, clearing a valid first name shows its hint and takes the count
						// from 0 to 1.
						updateOKBtn((NewVisibility == View.GONE) ? -1 : 1);
						
					}
					
					break;
					
				}
				case LAST_NAME:
				{
					
					_Details.setLastName(s.toString());
					
					TextView TView = (TextView)findViewById(R.id.last_name_hint_tv);
					int CurVisibility = TView.getVisibility();
					int HintVis = Validate.validateLength(s.toString()) ? View.GONE : View.VISIBLE;
					TView.setVisibility(HintVis);
					int NewVisibility = TView.getVisibility();
					if(CurVisibility != NewVisibility)
					{
						
						updateOKBtn((NewVisibility == View.GONE) ? -1 : 1);
						
					}
					
					break;
					
				}
				case CONTACT_NO:
				{
					
					_Details.setContactNumber(s.toString());
					
					TextView TView = (TextView)findViewById(R.id.phone_hint_tv);
					int CurVisibility = TView.getVisibility();
					int HintVis = Validate.validateLength(s.toString()) ? View.GONE : View.VISIBLE;
					TView.setVisibility(HintVis);
					int NewVisibility = TView.getVisibility();
					if(CurVisibility != NewVisibility)
					{
						
						updateOKBtn((NewVisibility == View.GONE) ? -1 : 1);
						
					}
					
					break;
					
				}
			}
			
		}
		
	}
		
	private void initialiseCustomerDetails()
	{
		
		// Email is copied from the customer even though no field here edits it, so it is submitted
		// unchanged.
		_Details = new CustomerDetails();
		
		Customer customer = taxiBookerModel.customer();
		
		_Details.setFirstName(customer.firstName());
		_Details.setLastName(customer.lastName());
		_Details.setEmail(customer.email());
		_Details.setContactNumber(customer.contactNumber());
		
	}
	
	public void changeDetailsClicked(View view)
	{

		// Goes through the inherited doneClicked, which is shared with the title bar's done
		// button.
		doneClicked(view);
		
	}
	
	public void editSettings(View view)
	{
		
		// put back to the settings screen
		cancelClicked(view);
		
	}

	private void setMsg(String msg)
	{
		
		_ResponseMsg = msg;
		
	}
	/**
	 * Public, but it is called only from the watchers here. The change button is visible, and done
	 * is enabled, only when no hint is showing.
	 */
	public void updateOKBtn(int val)
	{

		_HintCount += val;
		changeDetailsBtn.setVisibility((_HintCount == 0) ? View.VISIBLE : View.GONE);		
		doneButton.setEnabled((_HintCount == 0));
		
	}
	
}
