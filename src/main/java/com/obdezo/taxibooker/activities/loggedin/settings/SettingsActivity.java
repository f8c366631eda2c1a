/*
 * Settings screen shown as a child inside a tabbed activity group. It shows the credit card and
 * account rows only when remote settings enable them, displays the app version, and opens a child
 * screen for each tapped row through startChildActivity. Each child gets the parent tab ordinal
 * and a "FinishHandler" method name, which a child such as SoundsActivity looks up by reflection
 * so it can call back one of the public handler methods here. _PopupDialogMsg must be set before
 * showDialog, because onCreateDialog reads it when it builds a dialog. Logout runs from a
 * confirmation context menu on the title bar button.
 */
package com.obdezo.taxibooker.activities.loggedin.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.booking.AccountActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditCreditCardDetailsActivity;
import com.obdezo.taxibooker.activities.loggedin.common.PartialCreditCardDetailsActivity;
import com.obdezo.taxibooker.bitskillz.misc.IAppPreferences;
import com.obdezo.taxibooker.bitskillz.rest.AuthenticationService;
import com.obdezo.taxibooker.bitskillz.rest.TaxiRestAPI;
import com.obdezo.taxibooker.bitskillz.settings.EditDefaultsActivity;
import com.obdezo.taxibooker.interfaces.ICaptureCreditCardDetailsListener;
import com.obdezo.taxibooker.interfaces.IValidateRCCIResult;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.web.service.payment.TruncatedCreditCardDetails;
import com.obdezo.taxibooker.web.service.payment.ValidateRCCIResponse;

import java.lang.reflect.Method;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class SettingsActivity extends ChildTemplateActivity implements ICaptureCreditCardDetailsListener{
	
	/**
	 * The title bar's "titleBarDone" button, which initialiseLogoutBtn turns into the logout
	 * button.
	 */
	@InjectView(tag = "titleBarDone") Button logoutBtn;
	@Inject TaxiBookerModel taxiBookerModel;
	@Inject IAppPreferences		appPreferences;
	@Inject TaxiRestAPI taxiBookerApi;
	@Inject AuthenticationService authenticationService;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog. The two RCCI ids are public,
	 * while the disclaimer and terms ids stay private.
	 */
	private static final int DISCLAIMER_DIALOG = 51;
	private static final int TERMSANDCONDITION_DIALOG = 52;
	public static final int INVALID_RCCI = 53;
	public static final int RCCI_VARIFICATION_ERROR = 54;
	/**
	 * Text for the next disclaimer, terms or INVALID_RCCI dialog; onCreateDialog reads it only
	 * when it builds that dialog.
	 */
	private String _PopupDialogMsg;
	
	@Override
	protected void initialiseUsingIntent(Intent intent) {
		
	}

	@Override
	protected ActivityTabType getParentTab(Intent intent) {
		return ActivityTabType.Settings;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_settings;
	}

	@Override
	protected void doOnCreate() {
		// Registers this activity with the shared model as its card-details capture listener.
		taxiBookerModel.setCaptureCreditCardDetailsListener(this);;
		hideCancelButton();
		enableButtons();
		initialiseLogoutBtn();
		displayAppVersion();
		registerForContextDialog();
	}
	
    private void initialiseLogoutBtn() {
    	// Gives the done button its own background and "logout" text.
    	logoutBtn.setBackgroundResource(R.drawable.black_white_gradient);
    	logoutBtn.setText(getString(R.string.logout));
    	logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the confirmation context menu rather than logging out straight away;
				// onContextItemSelected does the logout.
				onLogoutClick(v);
			}
		});
    }
   
	@Override
	protected void handleDoneClicked(View view, Method onFinishHandler, Activity callBackActivity) throws Exception {
			
	}

	@Override
	protected void handleCancelClicked(View view, Method onFinishHandler, Activity callBackActivity) throws Exception {
	
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume(){
		super.onResume();
		hideSoftKeyboard(logoutBtn);
	}
	
	@Override
	public void onPause(){
		// Dismisses any progress dialog still shown from the account lookup, card validation or
		// logout before the activity pauses.
		cancelProgressDialog();
		super.onPause();
	}

	private void displayAppVersion() {
		TextView VersionTV = (TextView)findViewById(R.id.version_info_tv);
		// Stays as the label if the package lookup throws NameNotFoundException.
		String VersionString = "Cannot find version";
		try{
			PackageInfo TBPackageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String Version = TBPackageInfo.versionName;
			int VersionCode = TBPackageInfo.versionCode;
			// The version_s format gets the version name first and the integer code second, for
			// example "2.1" and 21.
			VersionString = String.format(this.getString(R.string.version_s), Version, VersionCode);
		}catch(PackageManager.NameNotFoundException nnfe){};
		
		VersionTV.setText(VersionString);
	}

	private void enableButtons() {
		LinearLayoutEx AuthenticationDetailsListView;
		Boolean updateTable = false;
		View v;
		
		// Each optional row is made visible only when its remote flag is on; otherwise it keeps
		// the visibility the layout gives it.
		if(taxiBookerModel.remoteSettings().paymentGatewayEnabled()){
			v = findViewById(R.id.credit_card_details);
			v.setVisibility(View.VISIBLE);
			updateTable = true;
		}
		if(taxiBookerModel.remoteSettings().accountBookingsEnabled()){
			v = findViewById(R.id.account_details);
			v.setVisibility(View.VISIBLE);
			updateTable = true;
		}
		// The LinearLayoutEx table is refreshed only if at least one row was made visible above.
		if(updateTable){
			AuthenticationDetailsListView = (LinearLayoutEx)findViewById(R.id.authentication_details_lv);
			AuthenticationDetailsListView.updateTable();
		}
			
	}

	public void onBackPressed(){
		// Back does not return to an earlier screen; it hands the preferences to the model's
		// closeApp.
		taxiBookerModel.closeApp(appPreferences); 
	}
	
	
	/**
	 * Builds a managed dialog for the given id. Only the INVALID_RCCI OK button does more than
	 * dismiss. RCCI_VARIFICATION_ERROR uses a fixed string instead of _PopupDialogMsg, and unknown
	 * ids go to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		CustomDialog.Builder CustomBuilder ;
		switch(id) {
		    case DISCLAIMER_DIALOG:
		    	CustomBuilder = new CustomDialog.Builder(currentContext(this));
		    	CustomBuilder.setTitle(R.string.disclaimer_title)
		    		.setMessage(_PopupDialogMsg)
		    		.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});
		    	dialog = CustomBuilder.create();
				break;
		    case TERMSANDCONDITION_DIALOG:
		    	CustomBuilder = new CustomDialog.Builder(currentContext(this));
		    	CustomBuilder.setTitle(R.string.termsandcond_title)
		    		.setMessage(_PopupDialogMsg)
		    		.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});
		    	dialog = CustomBuilder.create();
		    	break;
		    case INVALID_RCCI:
		    	CustomBuilder = new CustomDialog.Builder(currentContext(this));
		    	CustomBuilder.setTitle(R.string.card_verification_failed)
		    		.setMessage(_PopupDialogMsg)
		    		.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				// After a failed card check, OK takes the user to re-enter the card
		    				// details.
		    				moveToEditCreditCardDetailsScreen();
		    				dialog.dismiss();
		    			}
		    		});
		    	dialog = CustomBuilder.create();
		    	break;
		    case RCCI_VARIFICATION_ERROR:
		    	CustomBuilder = new CustomDialog.Builder(currentContext(this));
		    	CustomBuilder.setTitle(R.string.card_verification_failed)
		    		.setMessage(R.string.please_try_again_later)
		    		.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});
		    	dialog = CustomBuilder.create();
		    	break;
		    default:
		        dialog = super.onCreateDialog(id);
		        break;
		}
		return dialog;

	}
	/**
	 * Passes the truncated card as an extra; the child's finish handler is
	 * PartialCreditCardDetailsActivityDone.
	 */
	private void moveToPartialCreditCardDetails(TruncatedCreditCardDetails truncatedCC) {
		Intent nextActivity = new Intent(parentGroup(), PartialCreditCardDetailsActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("TruncatedCardDetails", truncatedCC);
		nextActivity.putExtra("FinishHandler", "PartialCreditCardDetailsActivityDone");
		startChildActivity(PartialCreditCardDetailsActivity.class.getSimpleName(), getString(R.string.title_activity_partial_credit_card_details), nextActivity);
	}
	
	/**
	 * Public because the INVALID_RCCI dialog and onEditCreditCardClick both call it. Its finish
	 * handler, CardDetailsFinishWithCode, receives the captured card.
	 */
	public void moveToEditCreditCardDetailsScreen() {
		Intent nextActivity = new Intent(parentGroup(), EditCreditCardDetailsActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("FinishHandler", "CardDetailsFinishWithCode");
		startChildActivity("EditCreditCardDetailsActivity",getString(R.string.title_activity_edit_credit_card_details), nextActivity);
	}

	/**
	 * With a null account, an empty BookingAccount is sent and IsChangeAccount is false, so the
	 * screen opens for a new account. With a fetched account, that account is sent and the flag is
	 * true.
	 */
	private void moveToAccountScreen(BookingAccount bookingAccount) {
		boolean isChangeAccount = false;
		if(bookingAccount == null){
			bookingAccount = new BookingAccount();
		}else{
			isChangeAccount = true;
		}

		Intent nextActivity = new Intent(parentGroup(), AccountActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("Account", bookingAccount);
		nextActivity.putExtra("FinishHandler", "accountFinishedWithCode");
		nextActivity.putExtra("IsChangeAccount", isChangeAccount);
		startChildActivity("AccountActivity", getString(R.string.title_activity_account), nextActivity);
	}
	
	private void moveToPersonalDetailsScreen() {
		Intent nextActivity = new Intent(parentGroup(), PersonalDetailsActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("FinishHandler", "DetailsActivityDone");
		startChildActivity("DetailsActivity", getString(R.string.details), nextActivity);
	}
	
	private void moveToChangePasswordScreen() {
		Intent nextActivity = new Intent(parentGroup(), ChangePasswordActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("FinishHandler", "ChangePasswordActivityDone");
		startChildActivity("ChangePasswordActivity", getString(R.string.password), nextActivity);
	}
	
	private void moveToEditDefaultsScreen() {
		Intent nextActivity = new Intent(parentGroup(), EditDefaultsActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("FinishHandler", "EditDefaultsActivityDone");
		startChildActivity("EditDefaultsActivity", getString(R.string.edit_defaults_child), nextActivity);
	}
	
	private void moveToEditFavouritesScreen() {
		Intent nextActivity = new Intent(parentGroup(), FavouritesActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("FinishHandler", "FavouritesActivityDone");
		startChildActivity("FavouritesActivity", getString(R.string.favourites), nextActivity);
	}
	
	/**
	 * Closes only the current child; both arguments are ignored.
	 */
	public void accountFinishedWithCode(boolean isChangeMade, BookingAccount bookingAccount){
		group().finishCurrent();
	}
	/**
	 * Closes every child except this one; when a card came back, the partial card details screen
	 * opens next.
	 */
	public void CardDetailsFinishWithCode(TruncatedCreditCardDetails truncatedCC) {
		group().finishExcept(activityId());
		if(truncatedCC != null){
			moveToPartialCreditCardDetails(truncatedCC);
		}
	}
	
	public void FavouritesActivityDone() {
		activityDone();
	}
	
	public void DetailsActivityDone() {
		activityDone();
	}
	
	public void SoundsActivityDone() {
		activityDone();
	}
	
	public void ChangePasswordActivityDone() {
		activityDone();
	}
	
	public void AccountDetailsActivityDone() {
		activityDone();
	}
	
	public void EditDefaultsActivityDone() {
		activityDone();
	}
	
	public void PartialCreditCardDetailsActivityDone() {
		activityDone();
	}
	
	public void CardDetailsFinish() {
		activityDone();
	}
		
	/**
	 * Each no-argument *Done handler ends here: every activity in the group except this settings
	 * screen is finished, which returns the user to it.
	 */
	public void activityDone() {
		group().finishExcept(activityId());
	}
	
	public void onLogoutClick(View v) {
		openContextDialog();
	}
	
	public void onEditPersonalDetailsClick(View view) {
		moveToPersonalDetailsScreen();
	}
	
	public void onEditChangePasswordClick(View view) {
		moveToChangePasswordScreen();
	}
	
	public void onChangeAccountDetailsClick(View view) {
		// The progress dialog stays up until handleAccountDetailsResponse's callback cancels it.
		showProgressDialog("","Check account details...");
		authenticationService.getAccountDetails(taxiBookerModel.mobileAppPath(), taxiBookerApi.emptyStampedRequest(), 
				handleAccountDetailsResponse());
	}
	
	 /**
	  * Both outcomes open the account screen. On failure it passes null, so the screen opens as a
	  * new account instead of an error being shown.
	  */
	 private retrofit.Callback<AuthenticationService.GetAccountDetailsResponse> handleAccountDetailsResponse() {
	        return new retrofit.Callback<AuthenticationService.GetAccountDetailsResponse>() {
	            @Override
	            public void success(AuthenticationService.GetAccountDetailsResponse accountDetails, Response response) {
	            	cancelProgressDialog();
	            	moveToAccountScreen(accountDetails.getBookingAccount());
	            }

	            @Override
	            public void failure(RetrofitError retrofitError) {
	                cancelProgressDialog();
	                moveToAccountScreen(null);
	            }
	        };
	    }
	
	public void onEditDefaultsClick(View view) {
		moveToEditDefaultsScreen();
	}
	
	public void onEditCreditCardClick(View view) {
		// With no registered card the user goes straight to card entry; otherwise the stored card
		// is validated first.
		if(hasRegisteredCreditCard())
		{
			_ProgressDialog = ProgressDialog.show(currentContext(SettingsActivity.this), "Validating Card Details", "Please Wait...");
			// Both result callbacks post their work with runOnUiThread before they dismiss dialogs
			// or start screens.
			taxiBookerModel.verifyRCCI(new IValidateRCCIResult() {
				@Override
				public void OnSuccess(final ValidateRCCIResponse response) {
					  runOnUiThread(new Runnable() 
					  {
					  public void run() {
						  cancelProgressDialog();
						  if(response.getCreditCardStatus(null).getIsValid(true))
						  {
							  moveToPartialCreditCardDetails(response.getTruncatedCreditCardDetails(null));
							  
						  }
						  else
						  {
							  // Uses the server's status description when it is non-empty;
							  // otherwise a generic "update your card" string.
							  if(!TextUtils.isEmpty(response.getCreditCardStatus(null).getStatusDescription(null)))
							  {
								  _PopupDialogMsg = response.getCreditCardStatus(null).getStatusDescription(null);
							  }
							  else
							  {
								  _PopupDialogMsg = getString(R.string.please_update_your_card_details); 
							  }
							  // Managed dialogs are cached after their first build, so removing it
							  // makes onCreateDialog rebuild it with the new _PopupDialogMsg.
							  removeDialog(INVALID_RCCI);
							  showDialog(INVALID_RCCI);
						  }
					  }
					});
				}

				@Override
				public void OnError(String errorMessage) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							cancelProgressDialog();
							showDialog(RCCI_VARIFICATION_ERROR);
						}
					});
				}
			});
		}
		else
		{
			moveToEditCreditCardDetailsScreen();
		}
	}
	
	private boolean hasRegisteredCreditCard() {
		// A null or empty registered card id means no registered card.
		return !TextUtils.isEmpty(taxiBookerModel.customer().registeredCreditCardId());
	}

	public void onEditFavouritesClick(View view) {
		moveToEditFavouritesScreen();
	}

	public void onShowDisclaimerClick(View view) {
		// The message is set before showDialog because onCreateDialog reads it.
		_PopupDialogMsg = TaxiBookerModel.instance().disclaimer();
		showDialog(DISCLAIMER_DIALOG);
	}
	
	public void onShowTermsAndConditionsClick(View view) {
		_PopupDialogMsg = TaxiBookerModel.instance().termsAndConditions();
		showDialog(TERMSANDCONDITION_DIALOG);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater LogoutInflater;
		// Only the title bar view gets the logout menu; the menu is cleared first and then filled
		// from logout_context_menu.
		if(contextViewIsTitleBar(v)){
			menu.clear();
			menu.setHeaderTitle(R.string.logout_are_you_sure_);
			LogoutInflater = getMenuInflater();
			LogoutInflater.inflate(R.menu.logout_context_menu, menu);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item){
		// Only the "yes" item logs out: it shows progress, calls the model's logout and then
		// removes the stored account. Every item returns true, marking the selection as handled.
		if(item.getItemId() == R.id.yes_logout_item){
			showProgressDialog(getString(R.string.logging_out), getString(R.string.please_wait_));
			taxiBookerModel.logout();
			appPreferences.removeAccount();
		}
		return true;
	}
	

}
