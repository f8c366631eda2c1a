/*
 * Handles the Done action of the shared text-edit screen. It builds a callback that calls setField
 * and then invokes the caller's finish handler by reflection. When finishHandlerWithCode is
 * non-empty, the handler also gets a true argument. For the account number field, that callback
 * waits on an asynchronous model lookup. The lookup's success and error callbacks move to the UI
 * thread, close the progress dialog, and then either run the callback for an active account or
 * show a message dialog.
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.EditTextActivity;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IGetAccountRequiredDetailsResultListener;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.web.service.booking.GetAccountRequiredDetailsResponse;

import java.lang.reflect.Method;

public class AccountEditTextActivity extends EditTextActivity
{

	private static final String TAG = AccountEditTextActivity.class.getSimpleName();
	/**
	 * Field name that triggers the account lookup; it is compared against the inherited _FieldName
	 * with equals.
	 */
	private final static String ACCOUNT_NUMBER_FIELD = "accountNumber";
	@Inject
	TaxiBookerModel taxiBookerModel;

	@Override
	protected void handleDoneClicked(final View view, final Method onFinishHandler, final Activity activityCallback) throws Exception
	{
		// The callback calls setField before invoking the handler, so the field update happens
		// before control returns to the calling activity.
		final GenericCallback callBack = new GenericCallback()
			{
				@Override
				public void execute()
				{
					setField();
					try
					{
						// An empty finishHandlerWithCode selects the no-argument handler form; any
						// other value selects the form that takes a boolean.
						if (TextUtils.isEmpty(finishHandlerWithCode))
						{
							onFinishHandler.invoke(activityCallback);
						}
						else
						{
							onFinishHandler.invoke(activityCallback, true);
						}
					}
					catch (Exception e)
					{
						// A reflection failure is logged and not rethrown, so the screen stays
						// open.
						Log.e(TAG, "Error on done clicked for account field update", e);
					}

				}
			};
			// The account number is committed only on a successful lookup; other fields at once.
			validFieldValue(callBack);
	
	}
	

	private boolean validFieldValue(final GenericCallback successCallback)
	{
		// Fields other than the account number run the callback straight away, with no lookup.
		if(ACCOUNT_NUMBER_FIELD.equals(_FieldName))
		{
			showProgressDialog("Retrieving Account Details", "Please Wait...");
			// The typed text is trimmed before the lookup, so "  1234 " is sent as "1234".
			final String accountNumber = editTextField.getText().toString().trim();
			// The progress dialog opened above stays open until one of the listener's callbacks
			// closes it on the UI thread.
			taxiBookerModel.retrieveRequiredDetailsForAccount(accountNumber, handleRequiredAccountDetails(successCallback));
		} 
		else
		{
			successCallback.execute();
		}
		return false;
	}
	
	
	private IGetAccountRequiredDetailsResultListener handleRequiredAccountDetails(final GenericCallback successCallback)
	{
		
		final IGetAccountRequiredDetailsResultListener resultListener = new IGetAccountRequiredDetailsResultListener()
			{
				
				@Override
				public void onSuccess(final GetAccountRequiredDetailsResponse accountInfo)
				{
					// The model may call back off the main thread, so dialog and view work is
					// posted to the UI thread.
					AccountEditTextActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								cancelProgressDialog();
								// An inactive account shows a dialog and skips the callback, so
								// neither the field nor the caller is updated.
								if(!accountInfo.active())
								{
									showCustomDialog("Account Number", "Inactive Account");
								}
								else
								{
									successCallback.execute();
								}
							}
						});
					
				}
				
				@Override
				public void onError(final String errorMsg)
				{
					AccountEditTextActivity.this.runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								cancelProgressDialog();
								// A null or empty server message falls back to the account_error
								// string resource.
								showCustomDialog("Account Number", ( errorMsg != null && !TextUtils.isEmpty(errorMsg)) ? errorMsg : getString(R.string.account_error));
							}
						});
					
				}
			};
		
			return resultListener;

	}

}
