/*
 * Lets the user view, enter or change a booking account's details on a draft BookingAccount, check
 * them with the server and save them. initialiseUsingIntent builds the draft and reads the mode
 * flags. doOnCreate then chooses a read-only view of an existing account or edit mode. updateTable
 * shows or hides each field cell from the draft and the flags inEditMode and orderNumberOnly.
 * Tapping a cell starts a child editor, which reports back through a public *FinishWithCode method
 * named in its intent; each of those opens the next required editor that still has no value. Done
 * authenticates the account, uploads the details and reports (true, draft) to the caller's handler
 * through reflection. Delete, from a context menu, resets the customer's payment type to cash.
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.EditTextActivity;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.bitskillz.misc.MonadCallback;
import com.obdezo.taxibooker.bitskillz.rest.AuthenticationService;
import com.obdezo.taxibooker.bitskillz.rest.MTDataApi;
import com.obdezo.taxibooker.interfaces.IAuthenticateAccountResultListener;
import com.obdezo.taxibooker.interfaces.IGetAccountRequiredDetailsResultListener;
import com.obdezo.taxibooker.model.AccountCostCentre;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.TwoColsTableCell;
import com.obdezo.taxibooker.web.service.booking.GetAccountRequiredDetailsResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Child screen whose field editors are started as further child activities; each editor names, in
 * its intent, the public method of this class that receives its result.
 */
public class AccountActivity extends ChildTemplateActivity
{
	private static final String _TAG = AccountActivity.class.getSimpleName();
	/**
	 * Id passed to showDialog when fetching account requirements fails or the account is inactive;
	 * the message comes from _PopupDialogMsg.
	 */
	private static final int _ACCOUNT_ERROR_DIALOG = 1;
	/**
	 * Id passed to showDialog when authentication fails; it builds the same dialog as
	 * _ACCOUNT_ERROR_DIALOG.
	 */
	private static final int _ACCOUNT_AUTHENTICATE_ERROR_DIALOG = 2;

	@InjectView(tag = "titleBarDone") Button _DoneBtn;
	@InjectView(tag = "accountTableLayout") LinearLayoutEx _AccountTable;
	@InjectView(tag = "accountNumberCell") TwoColsTableCell _AccountNumberTableCell;
	@InjectView(tag = "pinCell") TwoColsTableCell _PinTableCell;
	@InjectView(tag = "userNumberCell") TwoColsTableCell _UserNumberTableCell;
	@InjectView(tag = "userPinCell") TwoColsTableCell _UserPinTableCell;
	@InjectView(tag = "orderNumberCell") TwoColsTableCell _OrderNumberTableCell;
	@InjectView(tag = "costCentreCell") TwoColsTableCell _CostCentreTableCell;
	@InjectView(tag = "deleteAccountBtn") Button deleteAccountBtn;

	/**
	 * The account being edited; every editor gets it as the "Object" extra,
	 * handleSuccessfulAccountNumberUpdate replaces it with a new object, and the finish handler
	 * receives it.
	 */
	private BookingAccount _DraftAccount;
	/**
	 * User number as it was before the user-number editor opened; userNumberFinishWithCode
	 * compares against it to detect a change.
	 */
	private String _previousUserNumber;
	/**
	 * True makes the cells clickable and shows disclosure indicators; false is the read-only view
	 * of an existing account, with the title button reading "Edit".
	 */
	private boolean inEditMode = true;
	/**
	 * Set from the intent; with valid account info it opens the read-only view and enables the
	 * delete menu item.
	 */
	private boolean isChangeAccount;
	/**
	 * Written just before each showDialog call and read by onPrepareDialog, so it must be set
	 * first.
	 */
	private String _PopupDialogMsg;
	/**
	 * When true, only the order-number cell is shown and Done hands back the draft without
	 * contacting the server.
	 */
	private boolean orderNumberOnly;
	/**
	 * Cost centres returned by the advanced account info call; passed on to the cost centre
	 * screen.
	 */
	private ArrayList<AccountCostCentre> _DraftCostCentres;

	@Inject AuthenticationService authenticationService;
	@Inject TaxiBookerModel taxiBookerModel;
	@Inject MTDataApi.SessionTokenProvider provider;

	/**
	 * Precondition: the intent must carry extras that include an "Account" entry, because
	 * getExtras() is dereferenced directly. Both boolean flags fall back to false when absent.
	 */
	protected void initialiseUsingIntent(Intent intent)
	{
		final BookingAccount OrignalAccount = (BookingAccount) intent.getExtras().get("Account");
		_DraftAccount = new BookingAccount(OrignalAccount); // Draft object for editing
		orderNumberOnly = intent.getBooleanExtra("IsOrderNumberOnly", false);
		isChangeAccount = intent.getBooleanExtra("IsChangeAccount", false);
	}

	protected int getContentView()
	{
		return R.layout.activity_account;
	}

	protected void doOnCreate()
	{
		// Edit mode is the default on each create; showCurrentAccountDetails may switch it off.
		inEditMode = true;
		// Only a change request for an account that already has valid info opens in read-only
		// view; a new or incomplete account goes straight to editing.
		if (isChangeAccount && _DraftAccount.isValidAccountInfo())
		{
			showCurrentAccountDetails();
		}
		else
		{
			hideDeleteButton();
		}
	}

	private void showCurrentAccountDetails()
	{
        showDeleteButton();
		setDoneButtonText("Edit");
		inEditMode = false;
		if (!(TextUtils.isEmpty(_DraftAccount.userNumber()))) // If the user number of the current account is not null or empty, then set "user number required" to true.
			_DraftAccount.setUserNumberRequired(true);
		// Pairs with deleteAccountClicked, which opens the context dialog whose menu
		// onCreateContextMenu builds.
		registerForContextDialog();
	}

    private void hideDeleteButton()
    {
        deleteAccountBtn.setVisibility(View.GONE);
    }

    private void showDeleteButton()
    {
        deleteAccountBtn.setVisibility(View.VISIBLE);
    }

	/**
	 * Done acts in two stages. In view mode the first press only switches to edit mode. In edit
	 * mode an order-number-only screen hands back the draft at once. Otherwise the account is
	 * authenticated, and only on success is the change request sent. onFinishHandler is invoked as
	 * (activityCallback, boolean, BookingAccount), matching the signature getHandlerMethod looks
	 * up.
	 */
	protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception
	{
		if (! inEditMode)
		{
			inEditMode = true;
			// Runs after inEditMode flips, because the cells' visibility, clickability and
			// indicators all read that flag.
			updateTable();
			setDoneButtonText("Done");
            hideDeleteButton();
		}
		else
		{
			if (orderNumberOnly)
			{
				onFinishHandler.invoke(activityCallback, true, _DraftAccount);
			}
			else
			{
				// The upload step is built first because the authenticate step wraps it and calls
				// it on success.
				final MonadCallback<Boolean> changeAccountDetails = createChangeAccountDetailsProcessor(onFinishHandler, activityCallback);
				final GenericCallback authenticate = createAuthenticateAccountProcessor(changeAccountDetails);
				authenticate.execute();
			}
		}
	}

	protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception
	{
		// Cancel always reports false with no account.
		onFinishHandler.invoke(activityCallback, false, null);
	}

	/**
	 * The handlerMethod argument is not used. The method is looked up by name as a public method
	 * taking (boolean, BookingAccount), and NoSuchMethodException is thrown when no such method
	 * exists.
	 */
	protected Method getHandlerMethod(Activity activityCallback, String handlerName, Method handlerMethod) throws NoSuchMethodException
	{
		return activityCallback.getClass().getMethod(handlerName, boolean.class, BookingAccount.class);
	}

	public void onResume()
	{
		super.onResume();
		// Refreshing on every resume keeps the cells and the Done button in step with the draft
		// each time this screen returns to the front.
		updateTable();
		enableButtons();
	}

	/**
	 * Both ids build the same OK-only dialog titled account_error. No message is set here: managed
	 * dialogs are created once and reused, so the message is applied in onPrepareDialog instead.
	 */
	protected Dialog onCreateDialog(int id)
	{
		CustomDialog.Builder CustomBuilder;
		String TitleStr;
		Dialog result;
		switch (id)
		{
			case _ACCOUNT_ERROR_DIALOG:
				CustomBuilder = new CustomDialog.Builder(currentContext(this));
				TitleStr = getString(R.string.account_error);
				CustomBuilder.setTitle(TitleStr).setOkButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss(); // Close the dialog
					}
				});
				result = CustomBuilder.create();
				break;
			case _ACCOUNT_AUTHENTICATE_ERROR_DIALOG:
				CustomBuilder = new CustomDialog.Builder(currentContext(this));
				TitleStr = getString(R.string.account_error);
				CustomBuilder.setTitle(TitleStr).setOkButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss(); // Close the dialog
					}
				});
				result = CustomBuilder.create();
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Called before every show, so the cached dialog picks up the latest _PopupDialogMsg
		// rather than the message it showed last time.
		super.onPrepareDialog(id, dialog);
		((CustomDialog) dialog).setMessage(_PopupDialogMsg);
	}

	/**
	 * Returns a deferred step. When executed, it authenticates the draft and, on success, closes
	 * the progress dialog and runs the change step with true. On failure authenticateAccountNumber
	 * shows the error dialog and the change step never runs.
	 */
	private GenericCallback createAuthenticateAccountProcessor(final MonadCallback<Boolean> changeAccountDetails)
	{
		return new GenericCallback()
		{
			@Override
			public void execute()
			{
				authenticateAccountNumber(new GenericCallback()
				{
					@Override
					public void execute()
					{
						try
						{
							cancelProgressDialog();
							changeAccountDetails.execute(true);
						}
						catch (Exception e)
						{
							// A failure in the change step is only logged, so the user sees no
							// error for it.
							Log.e(_TAG, "Failed to invoke callback.", e);
						}
					}
				});
			}
		};
	}

	/**
	 * doNext gates the upload; with false no request is built or sent.
	 */
	private MonadCallback<Boolean> createChangeAccountDetailsProcessor(final Method onFinishHandler, final Activity activityCallback)
	{
		return new MonadCallback<Boolean>()
		{
			@Override
			public void execute(Boolean doNext)
			{
				showProgressDialog("", "Updating Account");
				if (doNext)
				{
					cancelProgressDialog();
					AuthenticationService.ChangeAccountDetailsRequest request = new AuthenticationService.ChangeAccountDetailsRequest();
					request.SToken = provider.sessionToken();
					request.details.AccountNumber = _DraftAccount.accountNumber();
					request.details.OrderNumberRequired = _DraftAccount.orderNumberRequired();
					request.details.AllowFreeFormCostCentre = _DraftAccount.allowFreeFormCostCentre();
					request.details.UserPin = _DraftAccount.userPin();
					request.details.AccountPin = _DraftAccount.accountPin();
					request.details.UserNumber = _DraftAccount.userNumber();
					// The cost centre name and id are filled only when the draft has a cost
					// centre; otherwise they keep the request's defaults.
					if (null != _DraftAccount.costCentre())
					{
						request.details.CostCentreName = _DraftAccount.costCentre().name();
						request.details.CostCentreId = _DraftAccount.costCentre().id();
					}
					authenticationService.changeAccountDetails(taxiBookerModel.mobileAppPath(), request, new retrofit.Callback<AuthenticationService.ChangeAccountDetailsResponse>()
					{
						@Override
						public void success(final AuthenticationService.ChangeAccountDetailsResponse changeAccountDetailsResponse, Response response)
						{
							cancelProgressDialog();
							// An empty ErrMsg means success; only then is the customer's account
							// availability taken from the returned customer data.
							if (TextUtils.isEmpty(changeAccountDetailsResponse.d.ErrMsg))
							{
								AuthenticationService.ChangeAccountDetailsResponse.DSection.CustomerData customerData = changeAccountDetailsResponse.getCustomerData();
								taxiBookerModel.customer().setAccountAvailable(customerData.AccountAvailable);
							}
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										// For example, ErrMsg "" shows "Changed successfully" and
										// ErrMsg "Bad PIN" shows "Bad PIN". The finish handler
										// then receives true and the draft in both cases.
										String Msg = TextUtils.isEmpty(changeAccountDetailsResponse.d.ErrMsg) ? "Changed successfully" : changeAccountDetailsResponse.d.ErrMsg;
										showCustomDialog("Account Details", Msg);
										onFinishHandler.invoke(activityCallback, true, _DraftAccount);
									}
									catch (Exception e)
									{
										Log.e(_TAG, "Failed to add account parameters.", e);
									}
								}
							});
						}

						@Override
						public void failure(RetrofitError retrofitError)
						{
							// A network failure is only logged and the progress dialog closed; the
							// finish handler is not called, so the screen stays open.
							Log.i(_TAG, retrofitError.getMessage());
							cancelProgressDialog();
						}
					});
				}
			}
		};
	}

	/**
	 * Shows a progress dialog and asks the model to authenticate the draft. On success it stores
	 * the returned user name and the authenticated flag on the draft, then runs the callback. On
	 * error it stores the message and shows the authentication error dialog.
	 */
	public void authenticateAccountNumber(final GenericCallback callback)
	{
		showProgressDialog("Authenticating Account Details", "Please Wait...");
		taxiBookerModel.authenticateAccount(_DraftAccount, new IAuthenticateAccountResultListener()
		{
			public void onSuccess(final String uerName)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						cancelProgressDialog();
						_DraftAccount.setUserName(uerName);
						_DraftAccount.setAutheticated(true);
						// This already runs on the UI thread, so runOnUiThread executes the
						// callback at once, after the draft fields above have been set.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								callback.execute();
							}
						});
					}
				});
			}

			public void onError(final String errorMsg)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						cancelProgressDialog();
						_PopupDialogMsg = errorMsg;
						showDialog(_ACCOUNT_AUTHENTICATE_ERROR_DIALOG); // Pops up a dialog box if the request was unsuccessful
					}
				});
			}
		});
	}

	private void enableButtons()
	{
		// Done is enabled exactly when the draft reports valid account info.
		boolean Valid = _DraftAccount.isValidAccountInfo();
		if (!Valid)
			_DoneBtn.setEnabled(false);
		else
			_DoneBtn.setEnabled(true);
	}


	/**
	 * Recomputes the visibility of all six cells from the current draft and flags, then has the
	 * table layout refresh. The account-number cell is shown whenever the screen is not
	 * order-number-only.
	 */
	private void updateTable()
	{
		if (!orderNumberOnly)
		{
			boolean ShowAccountNumberCell = true;
			if (ShowAccountNumberCell)
				showAccountNumberCell();
			else
				hideCell(_AccountNumberTableCell);
		}
		else
			hideCell(_AccountNumberTableCell);
		if (shouldShowPin())
			showPinCell();
		else
			hideCell(_PinTableCell);
		if (shouldShowUserNumber())
			showUserNumberCell();
		else
			hideCell(_UserNumberTableCell);
		if (shouldShowUserPin())
			showUserPinCell();
		else
			hideCell(_UserPinTableCell);
		if (shouldShowOrderNumber())
			showOrderNumberCell();
		else
			hideCell(_OrderNumberTableCell);
		if (shouldShowCostCentre())
			showCostCentreCell();
		else
			hideCell(_CostCentreTableCell);
		_AccountTable.updateTable();
	}

	private void hideCell(TwoColsTableCell cellToHide)
	{
		// Hidden cells are also cleared of text and accessory, so stale values do not remain in
		// them.
		cellToHide.update(View.GONE, "", "", AccessaryType.NONE, null);
	}

	/**
	 * && binds tighter than ||, so there are two routes. The first is edit mode with a pin already
	 * entered. The second is not order-only, with a valid, non-empty account number whose account
	 * needs a pin. For example, view mode with pin "1234" but pinRequired false hides the cell.
	 */
	private boolean shouldShowPin()
	{
		return inEditMode && !TextUtils.isEmpty(_DraftAccount.accountPin())
				|| !orderNumberOnly && _DraftAccount.isValidAccountNum() && _DraftAccount.accountNumber() != null
						&& !TextUtils.isEmpty(_DraftAccount.accountNumber()) && _DraftAccount.pinRequired();
	}

	private boolean shouldShowUserNumber()
	{
		// Same two routes as shouldShowPin, keyed on the user number and userNumberRequired.
		return inEditMode && !TextUtils.isEmpty(_DraftAccount.userNumber())
				|| !orderNumberOnly && _DraftAccount.isValidAccountNum() && _DraftAccount.accountNumber() != null
						&& !TextUtils.isEmpty(_DraftAccount.accountNumber()) && _DraftAccount.userNumberRequired();
	}

	private boolean shouldShowUserPin()
	{
		// Same two routes as shouldShowPin, keyed on the user pin and userPinRequired.
		return inEditMode && !TextUtils.isEmpty(_DraftAccount.userPin())
				|| !orderNumberOnly && _DraftAccount.isValidAccountNum() && _DraftAccount.accountNumber() != null
						&& !TextUtils.isEmpty(_DraftAccount.accountNumber()) && _DraftAccount.userPinRequired();
	}

	private boolean shouldShowOrderNumber()
	{
		return orderNumberOnly;
	}

	private boolean shouldShowCostCentre()
	{
		// Needs a valid, non-empty account number and either a required cost centre or one that
		// already has a non-empty name; unlike the pin checks it does not depend on edit mode.
		return !orderNumberOnly && _DraftAccount.isValidAccountNum() && _DraftAccount.accountNumber() != null
				&& !TextUtils.isEmpty(_DraftAccount.accountNumber()) && (_DraftAccount.costCentreRequired() || (_DraftAccount.costCentre() != null && !TextUtils.isEmpty(_DraftAccount.costCentre().name())));
	}

	private void showCostCentreCell()
	{
		// Reads costCentre().id() directly, so the draft must hold a cost centre object whenever
		// this cell is shown. The id is passed as the cell's extra value.
		_CostCentreTableCell.update(View.VISIBLE, getCostCentre(), "", getIndicatorForEditMode(), _DraftAccount.costCentre().id());
		_CostCentreTableCell.setClickable(inEditMode);
		// A cost centre with no object, no name or an empty name is flagged as required.
		if (costCentreMissing())
		{
			_CostCentreTableCell.setRequired(getString(R.string.required));
		}
	}

	private void showOrderNumberCell()
	{
		showCell(_OrderNumberTableCell, getOrderNumber());
		if (orderNumberMissing())
		{
			_OrderNumberTableCell.setRequired(getString(R.string.required));
		}
	}

	private void showUserPinCell()
	{
		showCell(_UserPinTableCell, getUserPin());
		if (userPinMissing())
		{
			_UserPinTableCell.setRequired(getString(R.string.required));
		}
	}

	private void showPinCell()
	{
		showCell(_PinTableCell, getAccountPin());
		if (accountPinMissing())
		{
			_PinTableCell.setRequired(getString(R.string.required));
		}
	}

	private void showAccountNumberCell()
	{
		showCell(_AccountNumberTableCell, getAccountNumber());
		if (accountNumberMissing())
		{
			_AccountNumberTableCell.setRequired(getString(R.string.required));
		}
	}

	private void showUserNumberCell()
	{
		showCell(_UserNumberTableCell, getUserNumber());
		if (userNumberMissing())
		{
			_UserNumberTableCell.setRequired(getString(R.string.required));
		}
	}

	private void showCell(TwoColsTableCell cell, String value)
	{
		// Shared by the five text cells; clickable only in edit mode, so the cell responds to taps
		// only while editing.
		cell.update(View.VISIBLE, value, "", getIndicatorForEditMode(), null);
		cell.setClickable(inEditMode);
	}

	private AccessaryType getIndicatorForEditMode()
	{
		return inEditMode ? AccessaryType.DISCLOSURE_INDICATOR : AccessaryType.NONE;
	}

	private String getAccountNumber()
	{
		// These getters map a null draft value to "", so a cell never shows a missing value as
		// text.
		return _DraftAccount.accountNumber() == null ? "" : _DraftAccount.accountNumber();
	}

	private String getUserNumber()
	{
		return _DraftAccount.userNumber() == null ? "" : _DraftAccount.userNumber();
	}

	private String getAccountPin()
	{
		return _DraftAccount.accountPin() == null ? "" : _DraftAccount.accountPin();
	}

	private String getUserPin()
	{
		return _DraftAccount.userPin() == null ? "" : _DraftAccount.userPin();
	}

	private String getCostCentre()
	{
		return (_DraftAccount.costCentre() == null) ? "" : _DraftAccount.costCentre().name();
	}

	private String getOrderNumber()
	{
		return _DraftAccount.orderNumber() == null ? "" : _DraftAccount.orderNumber();
	}

	private boolean userNumberMissing()
	{
		// Missing means null or zero length; a value made of spaces counts as present.
		return _DraftAccount.userNumber() == null || TextUtils.isEmpty(_DraftAccount.userNumber());
	}

	private boolean userPinMissing()
	{
		return _DraftAccount.userPin() == null || TextUtils.isEmpty(_DraftAccount.userPin());
	}

	private boolean accountPinMissing()
	{
		return _DraftAccount.accountPin() == null || TextUtils.isEmpty(_DraftAccount.accountPin());
	}

	private boolean costCentreMissing()
	{
		// Checks the object, then the name, so a cost centre with an empty name counts as missing.
		return _DraftAccount.costCentre() == null || _DraftAccount.costCentre().name() == null || TextUtils.isEmpty(_DraftAccount.costCentre().name());
	}

	private boolean orderNumberMissing()
	{
		return _DraftAccount.orderNumber() == null || TextUtils.isEmpty(_DraftAccount.orderNumber());
	}

	private boolean accountNumberMissing()
	{
		return _DraftAccount.accountNumber() == null || TextUtils.isEmpty(_DraftAccount.accountNumber());
	}

	private boolean accountNumberExists()
	{
		// Inverse of accountNumberMissing; gates the server lookup in accountNumberFinishWithCode.
		return _DraftAccount.accountNumber() != null && !TextUtils.isEmpty(_DraftAccount.accountNumber());
	}


	/**
	 * Captures the account number that was looked up. Both callbacks move to the UI thread and
	 * close the progress dialog before acting.
	 */
	private IGetAccountRequiredDetailsResultListener handleRequiredAccountDetails(final String accountNumber)
	{
		return new IGetAccountRequiredDetailsResultListener()
		{
			public void onSuccess(final GetAccountRequiredDetailsResponse accountInfo)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						cancelProgressDialog();
						handleSuccessfulAccountNumberUpdate(accountNumber, accountInfo);
					}
				});
			}

			public void onError(final String errorMsg)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						cancelProgressDialog();
						_PopupDialogMsg = errorMsg;
						showDialog(_ACCOUNT_ERROR_DIALOG); // Pops up a dialog box if the request was unsuccessful
					}
				});
			}
		};
	}

	/**
	 * Replaces the draft with a new account holding only the number and the server's
	 * required-field data, so any pins, user number or cost centre entered earlier are dropped. At
	 * most one editor opens, in the order pin, user number, cost centre; later fields are reached
	 * through the finish handlers. The inactive check runs regardless of that choice.
	 */
	private void handleSuccessfulAccountNumberUpdate(final String accountNumber, final GetAccountRequiredDetailsResponse accountInfo)
	{
		_DraftAccount = new BookingAccount();
		_DraftAccount.setAccountNumber(accountNumber);
		_DraftAccount.updateRequiredData(accountInfo);
		// Closes the account-number editor and any other child screen before the next editor is
		// started.
		group().finishExcept(activityId());
		if (_DraftAccount.pinRequired() && accountPinMissing())
		{
			pinClicked(null);
		}
		else if (_DraftAccount.userNumberRequired() && userNumberMissing())
		{
			userNumberClicked(null);
		}
		else if (_DraftAccount.costCentreRequired() && costCentreMissing())
		{
			costCentreClicked(_CostCentreTableCell);
		}
		// For an inactive account, display an error dialog
		if (!_DraftAccount.active())
		{
			_PopupDialogMsg = "Inactive Account";
			showDialog(_ACCOUNT_ERROR_DIALOG);
		}
	}

	/**
	 * Called by the account-number editor. On done with a number it fetches that account's
	 * requirements; the editor is closed later, in handleSuccessfulAccountNumberUpdate, and stays
	 * open if the lookup fails.
	 */
	public void accountNumberFinishWithCode(boolean isDone)
	{
		if (isDone)
		{
			if (accountNumberExists())
			{
				showProgressDialog("Retrieving Account Details", "Please Wait...");
				taxiBookerModel.retrieveRequiredDetailsForAccount(_DraftAccount.accountNumber(), handleRequiredAccountDetails(_DraftAccount.accountNumber()));
			}
			else
			{
				// With no number there is nothing to look up, so null is passed as the required
				// data.
				_DraftAccount.updateRequiredData(null);
			}
		}
		else
		{
			group().finishExcept(activityId());
		}
	}

	/**
	 * After the pin, the user number comes next if it is required and missing, otherwise the cost
	 * centre.
	 */
	public void pinFinishWithCode(boolean isDone)
	{
		group().finishExcept(activityId());
		if (isDone)
		{
			if (_DraftAccount.userNumberRequired() && userNumberMissing())
			{
				userNumberClicked(null);
			}
			else if (_DraftAccount.costCentreRequired() && costCentreMissing())
			{
				costCentreClicked(_CostCentreTableCell);
			}
		}
	}

	public void userNumberFinishWithCode(boolean isDone)
	{
		group().finishExcept(activityId());
		if (isDone)
		{
			// If the user number changed, clear the current cost centre and
			// mark it required so the user has to select one for the new user
			if (null == _previousUserNumber || !_DraftAccount.userNumber().equals(_previousUserNumber))
			{
				_DraftAccount.costCentre().setId(-1);
				_DraftAccount.costCentre().setName("");
				_DraftAccount.setCostCentreRequired();
				_CostCentreTableCell.setRequired();
			}
			// Stored so that a later pass with the same user number keeps the selected cost
			// centre.
			_previousUserNumber = _DraftAccount.userNumber();

			// Continues to the user pin, then the cost centre; when neither is needed Done is
			// enabled directly, without the isValidAccountInfo check.
			if (_DraftAccount.userPinRequired() && userPinMissing())
			{
				userPinClicked(null);
			}
			else if (_DraftAccount.costCentreRequired() && costCentreMissing())
			{
				costCentreClicked(_CostCentreTableCell);
			}
			else
			{
				_DoneBtn.setEnabled(true);
			}
		}
	}

	public void userPinFinishWithCode(boolean isDone)
	{
		group().finishExcept(activityId());
		if (isDone)
		{
			// Unlike the other handlers, this opens the cost centre step whenever one is required,
			// even if one is already selected.
			if (_DraftAccount.costCentreRequired())
			{
				costCentreClicked(_CostCentreTableCell);
			}
		}
	}

	public void orderNumberFinishWithCode(boolean isDone)
	{
		group().finishExcept(activityId());
		if (isDone)
		{
			if (_DraftAccount.costCentreRequired() && costCentreMissing())
			{
				costCentreClicked(_CostCentreTableCell);
			}
			// Done is enabled here only on an order-number-only screen, where no other field is
			// needed.
			if (orderNumberOnly)
			{
				_DoneBtn.setEnabled(true);
			}
		}
	}

	public void costCentreFinishWithCode(boolean isDone, AccountCostCentre costCentre)
	{
		group().finishExcept(activityId());
		if (isDone)
		{
			// A null cost centre leaves the draft unchanged. Otherwise its id and name are copied
			// into the draft's existing cost centre object, the cell text is updated and Done is
			// rechecked.
			if (costCentre != null)
			{
				_DraftAccount.costCentre().setId(costCentre.id());
				_DraftAccount.costCentre().setName(costCentre.name());
				_CostCentreTableCell.setLine1(costCentre.name());
				enableButtons();
			}
		}
	}

	public void accountNumberClicked(View view)
	{
		// The "FinishHandlerWithCode" extra carries the name of the public method here that
		// receives the editor's done or cancel result, so renaming one of those methods requires
		// changing the matching string.
		Intent nextActivity = new Intent(parentGroup(), AccountEditTextActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("Object", _DraftAccount);
		nextActivity.putExtra("IsRequired", true);
		nextActivity.putExtra("FieldName", "accountNumber");
		nextActivity.putExtra("HintText", "Enter account number");
		nextActivity.putExtra("FinishHandlerWithCode", "accountNumberFinishWithCode");
		group().startChildActivity("AccountNumberActivity", getString(R.string.account_number), nextActivity, activityId(), group().getCurrentActivityId());
	}

	public void pinClicked(View view)
	{
		Intent NextActivity = new Intent(parentGroup(), EditTextActivity.class);
		NextActivity.putExtra("ParentTab", parentTab().ordinal());
		NextActivity.putExtra("Object", _DraftAccount);
		NextActivity.putExtra("IsRequired", true);
		NextActivity.putExtra("FieldName", "accountPin");
		NextActivity.putExtra("IsPassword", true);
		NextActivity.putExtra("FinishHandlerWithCode", "pinFinishWithCode");
		// Numeric password input, so the pin is masked while typed.
		NextActivity.putExtra("InputType", EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
		group().startChildActivity("PinActivity", getString(R.string.pin), NextActivity, activityId(), group().getCurrentActivityId());
	}

	public void userNumberClicked(View view)
	{
		// Recorded before the editor opens so userNumberFinishWithCode can tell whether the number
		// changed.
		_previousUserNumber = _DraftAccount.userNumber();

		Intent nextActivity = new Intent(parentGroup(), EditTextActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("Object", _DraftAccount);
		nextActivity.putExtra("IsRequired", true);
		nextActivity.putExtra("FieldName", "userNumber");
		nextActivity.putExtra("FinishHandlerWithCode", "userNumberFinishWithCode");
		// Numeric keyboard that also allows a decimal point.
		nextActivity.putExtra("InputType", EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
		group().startChildActivity("UserNumberActivity", getString(R.string.user_number), nextActivity, activityId(), group().getCurrentActivityId());
	}

	public void userPinClicked(View view)
	{
		Intent NextActivity = new Intent(parentGroup(), EditTextActivity.class);
		NextActivity.putExtra("ParentTab", parentTab().ordinal());
		NextActivity.putExtra("Object", _DraftAccount);
		NextActivity.putExtra("IsRequired", true);
		NextActivity.putExtra("FieldName", "userPin");
		NextActivity.putExtra("IsPassword", true);
		NextActivity.putExtra("FinishHandlerWithCode", "userPinFinishWithCode");
		NextActivity.putExtra("InputType", EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
		group().startChildActivity("UserPinActivity", getString(R.string.user_pin), NextActivity, activityId(), group().getCurrentActivityId());
	}

	public void orderNumberClicked(View view)
	{
		Intent NextActivity = new Intent(parentGroup(), EditTextActivity.class);
		NextActivity.putExtra("ParentTab", parentTab().ordinal());
		NextActivity.putExtra("Object", _DraftAccount);
		NextActivity.putExtra("IsRequired", true);
		NextActivity.putExtra("FieldName", "orderNumber");
		NextActivity.putExtra("FinishHandlerWithCode", "orderNumberFinishWithCode");
		// Free text with suggestions turned off.
		NextActivity.putExtra("InputType", EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		group().startChildActivity("OrderNumberActivity", getString(R.string.order_number), NextActivity, activityId(), group().getCurrentActivityId());
	}

	/**
	 * Checks the current credentials with the server before listing cost centres. Valid details
	 * store the list and open the cost centre screen, invalid ones show the server's message, and
	 * a network failure shows a generic error. The view argument is not read.
	 */
	public void costCentreClicked(View view)
	{
		showProgressDialog("", "Validating account details");
		AuthenticationService.GetAdvancedAccountInfoRequest request = new AuthenticationService.GetAdvancedAccountInfoRequest();
		request.SToken = provider.sessionToken();
		request.parameters.AccountPin = _DraftAccount.accountPin();
		request.parameters.UserNumber = _DraftAccount.userNumber();
		request.parameters.AllowFreeFormCostCentre = _DraftAccount.allowFreeFormCostCentre();
		request.parameters.AccountNumber = _DraftAccount.accountNumber();
		request.parameters.UserPin = _DraftAccount.userPin();
		authenticationService.getAdvancedAccountInfo(taxiBookerModel.mobileAppPath(), request, new retrofit.Callback<AuthenticationService.GetAdvancedAccountInfoResponse>()
		{
			@Override
			public void success(final AuthenticationService.GetAdvancedAccountInfoResponse advancedAccountInfoResponse, Response response)
			{
				cancelProgressDialog();
				if (advancedAccountInfoResponse.accountDetailsAreValid())
				{
					_DraftCostCentres = advancedAccountInfoResponse.getAccountCostCentre();
					advancedAccountInfoResponse.getAccountFixedRun();
					moveToCostCentreScreen();
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showCustomDialog("Account", advancedAccountInfoResponse.getErrorMessage());
						}
					});
				}
			}

			@Override
			public void failure(RetrofitError retrofitError)
			{
				cancelProgressDialog();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showCustomDialog("Account", "Network error occurred.");
					}
				});
			}
		});
	}

	private void moveToCostCentreScreen()
	{
		// Uses the "FinishHandler" key rather than "FinishHandlerWithCode", and this activity's
		// own startChildActivity rather than the group's; the result arrives at
		// costCentreFinishWithCode with the chosen cost centre.
		Intent nextActivity = new Intent(parentGroup(), CostCentreActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("Account", _DraftAccount);
		nextActivity.putExtra("AccountCostCentres", _DraftCostCentres);
		nextActivity.putExtra("IsRequired", true);
		nextActivity.putExtra("FinishHandler", "costCentreFinishWithCode");
		startChildActivity(CostCentreActivity.class.getSimpleName(), getString(R.string.cost_centres), nextActivity);
	}

	public void deleteAccountClicked(View view)
	{
		openContextDialog();
	}

	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Only the title-bar view gets a custom menu: it is cleared, and the delete item is added
		// only when changing an existing account. super is called in every case.
		if (contextViewIsTitleBar(view))
		{
			contextMenu.clear();
			MenuInflater menuInflater = getMenuInflater();
			if (isChangeAccount)
			{
				menuInflater.inflate(R.menu.activity_account_delete_menu, contextMenu);
			}
		}
		super.onCreateContextMenu(contextMenu, view, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem menuItem)
	{
		if (menuItem.getItemId() == R.id.delete_account)
		{
			deleteAccount(null);
		}
		// Returns true for every item, so each selection counts as handled here.
		return true;
	}

	/**
	 * Sends a change-details request with only the session token set. Success goes on to reset the
	 * customer's defaults; failure shows the error text. Called with a null view from the context
	 * menu.
	 */
	private void deleteAccount(final View view)
	{
		AuthenticationService.ChangeAccountDetailsRequest request = new AuthenticationService.ChangeAccountDetailsRequest();
		request.SToken = provider.sessionToken();
		showProgressDialog("", "Deleting Account");
		authenticationService.changeAccountDetails(taxiBookerModel.mobileAppPath(), request, new retrofit.Callback<AuthenticationService.ChangeAccountDetailsResponse>()
		{
			@Override
			public void success(AuthenticationService.ChangeAccountDetailsResponse changeAccountDetailsResponse, Response response)
			{
				cancelProgressDialog();
				setDefaultPaymentTypeToCashAndCustomerAccountToUnavailable(view);
			}

			@Override
			public void failure(RetrofitError retrofitError)
			{
				cancelProgressDialog();
				showCustomDialog("Delete Account Error", retrofitError.getMessage());
			}
		});
	}

	/**
	 * The local customer is switched to cash and marked as having no account before any server
	 * call. If the service or the token provider is null, nothing is sent and the screen stays
	 * open.
	 */
	private void setDefaultPaymentTypeToCashAndCustomerAccountToUnavailable(final View view)
	{
		Customer customer = taxiBookerModel.customer();
		// The payment type id is the ordinal of BookingPaymentMethod.Cash.
		customer.setPaymentTypeId(BookingPaymentMethod.Cash.ordinal());
		customer.setAccountAvailable(false);

		if (authenticationService != null && provider != null)
		{

			AuthenticationService.ChangeCustomerDefaultsRequest request = new AuthenticationService.ChangeCustomerDefaultsRequest();
			request.SToken = provider.sessionToken();
			request.defaults.PaymentTypeId = customer.getPaymentTypeId();
			authenticationService.changeCustomerDefaults(taxiBookerModel.mobileAppPath(), request, new retrofit.Callback<AuthenticationService.CustomerDefaultsResponse>()
			{
				@Override
				public void success(AuthenticationService.CustomerDefaultsResponse customerDefaultsResponse, Response response)
				{
					// Success and failure both close the screen through cancelClicked, so the
					// outcome of the server call is not shown.
					cancelClicked(view);
				}

				@Override
				public void failure(RetrofitError retrofitError)
				{
					cancelClicked(view);
				}
			});
		}

	}
}
