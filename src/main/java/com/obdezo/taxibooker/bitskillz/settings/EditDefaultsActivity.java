/*
 * Lets the customer edit their booking defaults: payment method, car type and fleet, and four
 * notification switches. On create, the customer's stored values are copied into a
 * CustomerDefaults working copy, and that copy is shown on two toggle bars and four switches.
 * Listeners write each user change back into the copy. Done sends the copy to the server through
 * AuthenticationService and, on success, copies the server's reply into the shared Customer. Some
 * choices open a child activity instead of setting a value. Those screens report back by calling
 * one of the public methods named in their "FinishHandler" extra, which are invoked by reflection.
 */
package com.obdezo.taxibooker.bitskillz.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.booking.AccountActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.VehicleActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditCreditCardDetailsActivity;
import com.obdezo.taxibooker.activities.loggedin.common.PartialCreditCardDetailsActivity;
import com.obdezo.taxibooker.bitskillz.acl.Acl;
import com.obdezo.taxibooker.bitskillz.gui.ToggleButtonBar;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.bitskillz.rest.AuthenticationService;
import com.obdezo.taxibooker.bitskillz.rest.MTDataApi;
import com.obdezo.taxibooker.interfaces.IValidateRCCIResult;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.CarType;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.CustomerDefaults;
import com.obdezo.taxibooker.model.Fleet;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.web.service.customer.GetFleetsResponse;
import com.obdezo.taxibooker.web.service.payment.TruncatedCreditCardDetails;
import com.obdezo.taxibooker.web.service.payment.ValidateRCCIResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;

import me.imid.view.SwitchButton;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class EditDefaultsActivity extends ChildTemplateActivity {
    /**
     * Log tag used for the warning, info and error entries written by this screen.
     */
    private static final String TAG = EditDefaultsActivity.class.getSimpleName();

    /**
     * RoboGuice fills each of these views by finding the view whose tag matches the annotation, so
     * the strings must match the tags in activity_edit_defaults.
     */
    @InjectView(tag = "paymentTypeToggle")
    ToggleButtonBar paymentTypesButtonBar;

    @InjectView(tag = "cartTypeToggle")
    ToggleButtonBar carTypeButtonBar;

    @InjectView(tag = "bookingAcceptSwitch")
    SwitchButton bookingAcceptSoundSwitch;

    @InjectView(tag = "carOnApproachSwitch")
    SwitchButton onApproachSoundSwitch;

    @InjectView(tag = "emailOnApproachSwitch")
    SwitchButton emailOnApproachSwitch;

    @InjectView(tag = "smsOnApproachSwitch")
    SwitchButton smsOnApproachSwitch;

    @InjectView(tag = "emailOnApproachPanel")
    View emailOnApproachPanel;

    @InjectView(tag = "smsOnApproachPanel")
    View smsOnApproachPanel;

    /**
     * Shared model that holds the Customer, the fleet list and the ACL flags that decide which
     * options this screen offers.
     */
    @Inject
    TaxiBookerModel taxiBookerModel;

    /**
     * Working copy that the listeners edit; nothing reaches the server until Done. It is created
     * in updateCustomerDefaults, so listeners only have something to write to after doOnCreate has
     * run that call.
     */
    private CustomerDefaults customerDefaults;
    /**
     * First car type flagged as nominated, searching fleet by fleet; null when none exists. It
     * decides the car-type bar's display mode and what toggle position 1 selects.
     */
    private CarType nominatedCarType;
    /**
     * Message for dialog 53; it must be set before that dialog is built, because the builder reads
     * it only at creation.
     */
    private String _PopupDialogMsg;

    /**
     * Nothing is read from the launching intent; all state comes from the shared model.
     */
    @Override
    protected void initialiseUsingIntent(Intent intent) {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_defaults;
    }

    /**
     * Order matters here: the nominated car type must be found before the car-type bar is set up,
     * because getCarTypeDisplayMode reads it. The working copy is filled and shown last, after
     * every listener is attached.
     */
    @Override
    protected void doOnCreate() {
        nominatedCarType = findNominatedCarType();
        initialisePaymentTypeToggleBar();
        initialiseDefaultCarTypeToggleBar();
        initialiseOnApproachSwitches();
        Customer customer = taxiBookerModel.customer();
        updateCustomerDefaults(customer);
    }

    /**
     * Both sound switches always get listeners. The email and SMS switches get one only when the
     * ACL enables them; otherwise their panel is hidden and the remaining visible panel is given
     * the table_cell background. A hidden switch is still set from the stored value, and that
     * value is still sent unchanged on Done.
     */
    private void initialiseOnApproachSwitches() {
        bookingAcceptSoundSwitch.setOnCheckedChangeListener(getOnAcceptCheckedListener());
        onApproachSoundSwitch.setOnCheckedChangeListener(getOnApproachCheckedListener());
        Acl acl = taxiBookerModel.getAcl();
        if(acl.emailOnApproachEnabled()) {
            emailOnApproachSwitch.setOnCheckedChangeListener(getEmailOnApproachCheckedListener());
        } else {
            emailOnApproachPanel.setVisibility(View.GONE);
            smsOnApproachPanel.setBackgroundResource(R.drawable.table_cell);
        }

        if(acl.smsOnApproachEnabled()) {
            smsOnApproachSwitch.setOnCheckedChangeListener(getSmsOnApproachCheckedListener());
        } else {
            smsOnApproachPanel.setVisibility(View.GONE);
            // When both features are disabled, the email panel is already GONE, so this check
            // leaves its background alone.
            if(emailOnApproachPanel.getVisibility() == View.VISIBLE) {
                emailOnApproachPanel.setBackgroundResource(R.drawable.table_cell);
            }
        }
    }

    private void initialiseDefaultCarTypeToggleBar() {
        carTypeButtonBar.setOnToggleButtonClickedListener(getCarTypeClickedListener());
        carTypeButtonBar.setDisplayMode(getCarTypeDisplayMode());
    }

    private void initialisePaymentTypeToggleBar() {
        paymentTypesButtonBar.setOnToggleButtonClickedListener(getPaymentTypeClickedListener());
        paymentTypesButtonBar.setDisplayMode(getPaymentTypeDisplayMode());
    }

    /**
     * Returns 111 when a nominated car type exists, and labels button two with that type's name.
     * Returns 101 otherwise. ToggleButtonBar interprets both codes.
     */
    private int getCarTypeDisplayMode() {
        int displayMode = 111;
        if (nominatedCarType != null) {
            carTypeButtonBar.setButtonTwoText(nominatedCarType.name());
        } else {
            displayMode = 101;
        }
        return displayMode;
    }

    /**
     * Linear search over every fleet's car types; the first match in list order wins. It returns
     * null when no car type is nominated.
     */
    private CarType findNominatedCarType() {
        ArrayList<Fleet> fleets = taxiBookerModel.fleets().list();
        for (Fleet fleet : fleets) {
            ArrayList<CarType> carTypes = fleet.carTypes();
            for (CarType carType : carTypes) {
                if(carType.isNominated()) return carType;
            }
        }
        return null;
    }

    /**
     * Traced through both checks. Both bookings allowed gives 111. Account off and card on gives
     * 101, and the second block is skipped. Account on and card off skips the first block and
     * gives 110. Both off gives 100 from either block.
     */
    private int getPaymentTypeDisplayMode() {
        Acl acl = taxiBookerModel.getAcl();
        int displayMode = 111;
        if (!acl.accountBookingsEnabled()) {
            if (acl.creditCardBookingsEnabled()) {
                displayMode = 101;
            } else {
                displayMode = 100;
            }
        }

        if (!acl.creditCardBookingsEnabled()) {
            if (acl.accountBookingsEnabled()) {
                displayMode = 110;
            } else {
                displayMode = 100;
            }
        }
        return displayMode;
    }

    /**
     * Only delegates to the superclass; the widgets are not refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reuses the existing working copy if there is one, overwrites all seven fields from the
     * Customer, then pushes them into the widgets.
     */
    private void updateCustomerDefaults(Customer customer) {
        if(customerDefaults == null) {
            customerDefaults = new CustomerDefaults();
        }
        customerDefaults.setCarTypeId(customer.getCarTypeId());
        customerDefaults.setPaymentTypeId(customer.getPaymentTypeId());
        customerDefaults.setFleetId(customer.getFleetId());
        customerDefaults.setSoundOnAccept(customer.isSoundOnAccept());
        customerDefaults.setSoundOnApproach(customer.isSoundOnApproach());
        customerDefaults.setEmailOnApproach(customer.emailOnApproach());
        customerDefaults.setSmsOnApproach(customer.smsOnApproach());
        setDefaults();
    }

    /**
     * Saves first. The confirmation dialog and then the reflective finish handler run only after a
     * successful server reply that contains defaults. On failure, only a log entry is written and
     * this screen stays open.
     */
    @Override
    protected void handleDoneClicked(View v, final Method onFinishHandler, final Activity activityCallback) throws Exception {
        saveCustomerDefaults(new GenericCallback() {
            @Override
            public void execute() {
                showCustomDialog("Customer Defaults", "Changed Successfully", new GenericCallback() {
                    @Override
                    public void execute() {
                        // The finish handler is invoked by reflection inside a dialog callback.
                        // Any exception it throws is logged here instead of propagating out of the
                        // click handler.
                        try {
                            onFinishHandler.invoke(activityCallback);
                        } catch (Exception e) {
                            Log.e(TAG, "Error saving defaults and returning to parent activity.", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancel discards the working copy; nothing is sent and the Customer is unchanged.
     */
    @Override
    protected void handleCancelClicked(View v, Method onFinishHandler, Activity activityCallback) throws Exception {
        onFinishHandler.invoke(activityCallback);
    }

    /**
     * Builds dialogs by id for the activity's managed-dialog API. Ids 53 and 54 are handled here;
     * every other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The message comes from _PopupDialogMsg, which is read only when this dialog is
            // built. That is why the caller removes the dialog before showing it again, forcing a
            // rebuild with the current message.
            case 53: {
                CustomDialog.Builder CustomBuilder =
                        new CustomDialog.Builder(currentContext(this));
                CustomBuilder.setTitle(R.string.card_verification_failed)
                        .setMessage(_PopupDialogMsg)
                        .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // OK opens the card editor as a child of the group; the
                                // "FinishHandler" extra names the method that screen will call on
                                // return.
                                Intent NextActivity = new Intent(parentGroup(), EditCreditCardDetailsActivity.class);
                                NextActivity.putExtra("ParentTab", parentTab().ordinal());
                                NextActivity.putExtra("FinishHandler", "CardDetailsFinish");
                                group().startChildActivity("EditCreditCardDetailsActivity", getString(R.string.title_activity_edit_credit_card_details),
                                        NextActivity, activityId(), group().getCurrentActivityId());
                            }

                        });
                dialog = CustomBuilder.create();
            }
            break;

            // Generic card failure: a fixed "try again later" message whose OK button only
            // dismisses.
            case 54: {
                CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(currentContext(this));
                CustomBuilder.setTitle(R.string.card_verification_failed)
                        .setMessage(R.string.please_try_again_later)
                        .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = CustomBuilder.create();
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The progress dialog is shown first and is cancelled by the request callback. The sound flags
     * are written to the local notification settings and applied immediately, before the server
     * answers, so they take effect even if the request fails.
     */
    private void saveCustomerDefaults(GenericCallback doneHandler) {
        showProgressDialog(null, "Saving defaults");

        // Update sound notifications
        taxiBookerModel.soundNotifications().setSoundOnApproach(customerDefaults.isSoundOnApproach());
        taxiBookerModel.soundNotifications().setSoundOnAccept(customerDefaults.isSoundOnAccept());
        taxiBookerModel.updateNotifications();

        // Both services are taken from the application injector. If either is null, no request is
        // sent, so the done handler never runs.
        Injector baseApplicationInjector = RoboGuice.getBaseApplicationInjector(getApplication());
        AuthenticationService authenticationService = baseApplicationInjector.getInstance(AuthenticationService.class);
        MTDataApi.SessionTokenProvider provider = baseApplicationInjector.getInstance(MTDataApi.SessionTokenProvider.class);
        if (authenticationService != null && provider != null) {
            AuthenticationService.ChangeCustomerDefaultsRequest request = new AuthenticationService.ChangeCustomerDefaultsRequest();
            // The request carries the provider's session token alongside every editable field of
            // the working copy.
            request.SToken = provider.sessionToken();
            request.defaults.CarTypeId = customerDefaults.getCarTypeId();
            request.defaults.FleetId = customerDefaults.getFleetId();
            request.defaults.PaymentTypeId = customerDefaults.getPaymentTypeId();
            request.defaults.EmailOnApproach = customerDefaults.isEmailOnApproach();
            request.defaults.SoundOnAccept = customerDefaults.isSoundOnAccept();
            request.defaults.SoundOnApproach = customerDefaults.isSoundOnApproach();
            request.defaults.SMSOnApproach = customerDefaults.isSmsOnApproach();

            // The call is asynchronous, and the result arrives in the callback wrapped around
            // doneHandler.
            authenticationService.changeCustomerDefaults(taxiBookerModel.mobileAppPath(), request, handleChangeCustDefaultsResponse(doneHandler));
        }
    }

    /**
     * On success, the server's returned defaults, not the local copy, are written into the shared
     * Customer, including AccountAvailable, which the request never sends. doneHandler is then run
     * on the UI thread.
     */
    private retrofit.Callback<AuthenticationService.CustomerDefaultsResponse> handleChangeCustDefaultsResponse(final GenericCallback doneHandler) {
        return new retrofit.Callback<AuthenticationService.CustomerDefaultsResponse>() {
            @Override
            public void success(AuthenticationService.CustomerDefaultsResponse customerDefaultsResponse, Response response) {
                cancelProgressDialog();
                Customer customer = taxiBookerModel.customer();
                AuthenticationService.CustomerDefaultsResponse.Defaults defaults = customerDefaultsResponse.getDefaults();
                // A reply without defaults cancels the progress dialog but updates nothing and
                // never calls doneHandler.
                if (defaults != null) {
                    customer.setCarTypeId(defaults.CarTypeId);
                    int fleetId = defaults.FleetId;
                    customer.setFleetId(fleetId);

                    taxiBookerModel.fleets().findFleetById(fleetId);

                    customer.setPaymentTypeId(defaults.PaymentTypeId);
                    customer.setAccountAvailable(defaults.AccountAvailable);
                    customer.setSoundOnApproach(defaults.SoundOnApproach);
                    customer.setSoundOnAccept(defaults.SoundOnAccept);
                    customer.setEmailOnApproach(defaults.EmailOnApproach);
                    customer.setSmsOnApproach(defaults.SMSOnApproach);
                    // runOnUiThread posts the handler to the UI thread, or runs it at once if
                    // already there, because it shows a dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doneHandler.execute();
                        }
                    });
                }
            }

            // A failed request only dismisses the progress dialog and logs; the user sees no error
            // dialog.
            @Override
            public void failure(RetrofitError retrofitError) {
                cancelProgressDialog();
                Log.w(TAG, "Error updating customer defaults.", retrofitError);
            }
        };
    }

    /**
     * The car-type selection is computed from the Customer's vehicle type and fleet. The payment
     * selection and the switches come from the working copy.
     */
    private void setDefaults() {
        carTypeButtonBar.initialSelected(getSelectedCarTypeButtonPosition());
        int paymentTypeId = customerDefaults.getPaymentTypeId();
        paymentTypesButtonBar.initialSelected(getPaymentTypeButtonPosition(paymentTypeId));
        bookingAcceptSoundSwitch.setChecked(customerDefaults.isSoundOnAccept());
        onApproachSoundSwitch.setChecked(customerDefaults.isSoundOnApproach());
        emailOnApproachSwitch.setChecked(customerDefaults.isEmailOnApproach());
        smsOnApproachSwitch.setChecked(customerDefaults.isSmsOnApproach());
    }

    private int getPaymentTypeButtonPosition(int paymentTypeId) {
        // Maps a payment type id to its toggle button; anything unknown selects the first button.
        int position = 0;
        // Examples: id 2 selects button 1 and id 3 selects button 2; ids 0, 1 or any other value
        // fall through to button 0.
        switch (paymentTypeId) {
            case 2:
                position = 1;
                break;
            case 3:
                position = 2;
                break;
        }
        return position;
    }

    /**
     * Stores BookingPaymentMethod ordinals as payment type ids. Position 0 sets Cash at once.
     * Position 1 sets Account only when the ACL reports an account is available; otherwise it
     * opens the account screen, whose result arrives in accountFinishedWithCode. Position 2 defers
     * to showEditCreditCard.
     */
    private ToggleButtonBar.OnToggleButtonClickedListener getPaymentTypeClickedListener() {
        return new ToggleButtonBar.OnToggleButtonClickedListener() {
            @Override
            public void onToggleButton(int position) {
                switch (position) {
                    case 0:
                        customerDefaults.setPaymentTypeId(BookingPaymentMethod.Cash.ordinal());
                        break;
                    case 1:
                        if (taxiBookerModel.getAcl().customerAccountAvailable()) {
                            customerDefaults.setPaymentTypeId(BookingPaymentMethod.Account.ordinal());
                        } else {
                            showAccountDetails();
                        }
                        break;
                    case 2:
                        showEditCreditCard();
                        break;
                }
            }
        };
    }

    /**
     * Position 0 picks the "any" car type with the first fleet. Position 2 opens the vehicle
     * picker, whose result arrives in vehicleFinishedWithCode.
     */
    private ToggleButtonBar.OnToggleButtonClickedListener getCarTypeClickedListener() {
        return new ToggleButtonBar.OnToggleButtonClickedListener() {
            @Override
            public void onToggleButton(int position) {
                switch (position) {
                    case 0:
                        customerDefaults.setCarTypeId(getCarTypeAny());
                        customerDefaults.setFleetId(getDefaultFleetId());
                        break;

                    case 1:
                        // Position 1 dereferences nominatedCarType and the fleet found for its id
                        // without null checks. It depends on findNominatedCarType having returned
                        // a type, and on a fleet containing it.
                        customerDefaults.setCarTypeId(nominatedCarType.id());
                        Fleet nominatedFleet = taxiBookerModel.findFleetContaining(nominatedCarType.id());
                        customerDefaults.setFleetId(nominatedFleet.id());
                        Log.i(TAG, String.format("nominatedCarTypeId: %s nominatedCarTypeFleetId: %s", nominatedCarType.id(), nominatedFleet.id()));
                        break;

                    case 2:
                        showOtherCarTypesInFleet();
                        break;
                }
            }
        };
    }

    private int getCarTypeWChair() {
        ArrayList<Fleet> fleets = getTaxiFleets();
        if((fleets != null) && (fleets.size() > 0)) {
            Fleet fleet = fleets.get(0);
            ArrayList<CarType> carTypes = fleet.carTypes();
            for (CarType carType : carTypes) {
                if(carType.name().toLowerCase().contains("wchair")) {
                    return carType.id();
                }
            }
        }
        return -1;
    }

    /**
     * Scans the first fleet's car types for a lowercase name containing "any"; for example, "Any
     * Car" matches. When there are no fleets or no match, it falls back to the id of the model's
     * anyCarType.
     */
    private int getCarTypeAny() {
        ArrayList<Fleet> fleets = getTaxiFleets();
        if((fleets != null) && (fleets.size() > 0)) {
            Fleet fleet = fleets.get(0);
            ArrayList<CarType> carTypes = fleet.carTypes();
            for (CarType carType : carTypes) {
                if(carType.name().toLowerCase().contains("any")) {
                    return carType.id();
                }
            }
        }
        return TaxiBookerModel.instance().anyCarType().id();
    }


    /**
     * Passes the working copy's fleet and car type so the picker can start from them;
     * "vehicleFinishedWithCode" names the method the picker calls back.
     */
    private void showOtherCarTypesInFleet() {
        Intent NextActivity = new Intent(parentGroup(), VehicleActivity.class);
        NextActivity.putExtra("ParentTab", parentTab().ordinal());
        NextActivity.putExtra("FleetId", customerDefaults.getFleetId());
        NextActivity.putExtra("CarTypeId", customerDefaults.getCarTypeId());
        NextActivity.putExtra("FinishHandler", "vehicleFinishedWithCode");
        group().startChildActivity("VehicleActivity", getString(R.string.title_activity_vehicle),
                NextActivity, activityId(), group().getCurrentActivityId());
    }

    /**
     * With a registered card id, Card is selected immediately. Otherwise the card editor opens,
     * and the choice completes only through cardDetailsFinish and then
     * partialCreditCardDetailsActivityDone.
     */
    private void showEditCreditCard() {
        TaxiBookerModel model = TaxiBookerModel.instance();

        if(!TextUtils.isEmpty(model.customer().registeredCreditCardId())) {
            customerDefaults.setPaymentTypeId(BookingPaymentMethod.Card.ordinal());
        } else {
            Intent NextActivity = new Intent(parentGroup(), EditCreditCardDetailsActivity.class);
            NextActivity.putExtra("ParentTab", parentTab().ordinal());
            NextActivity.putExtra("FinishHandler", "cardDetailsFinish");
            group().startChildActivity("EditCreditCardDetailsActivity", getString(R.string.title_activity_edit_credit_card_details),
                    NextActivity, activityId(), group().getCurrentActivityId());
        }
    }

    private IValidateRCCIResult getOnUpdateCreditCardResult() {
        return new IValidateRCCIResult() {
            @Override
            public void OnSuccess(final ValidateRCCIResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        if (response.getCreditCardStatus(null).getIsValid(true)) {
                            Intent NextActivity = new Intent(parentGroup(), PartialCreditCardDetailsActivity.class);
                            NextActivity.putExtra("ParentTab", parentTab().ordinal());
                            NextActivity.putExtra("TruncatedCardDetails", response.getTruncatedCreditCardDetails(null));
                            NextActivity.putExtra("FinishHandler", "partialCreditCardDetailsActivityDone");
                            group().startChildActivity("PartialCreditCardDetailsActivity", getString(R.string.title_activity_partial_credit_card_details),
                                    NextActivity, activityId(), group().getCurrentActivityId());
                        }
                        else {
                            if (!TextUtils.isEmpty(response.getCreditCardStatus(null).getStatusDescription(null))) {
                                _PopupDialogMsg = response.getCreditCardStatus(null)
                                        .getStatusDescription(null);
                            }
                            else {
                                _PopupDialogMsg = getString(R.string.please_update_your_card_details);
                            }
                            removeDialog(53);
                            showDialog(53);
                        }
                    }
                });
            }

            @Override
            public void OnError(String errorMessage) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        showDialog(54);
                    }
                };
                runOnUiThread(runnable);
            }
        };
    }

    /**
     * Opens the account screen with an empty BookingAccount and IsChangeAccount false. This uses
     * this activity's own startChildActivity rather than the group's.
     */
    private void showAccountDetails() {
        Intent nextActivity = new Intent(parentGroup(), AccountActivity.class);
        nextActivity.putExtra("ParentTab", parentTab().ordinal());
        nextActivity.putExtra("Account", new BookingAccount());
        nextActivity.putExtra("FinishHandler", "accountFinishedWithCode");
        nextActivity.putExtra("IsChangeAccount", false);
        startChildActivity("AccountActivity", getString(R.string.title_activity_account), nextActivity);
    }

    /**
     * Reads the Customer model, not the working copy, so it reflects the last saved or loaded
     * values.
     */
    private int getSelectedCarTypeButtonPosition() {
        Customer customer = taxiBookerModel.customer();
        return getCarTypeButtonPositionFrom(customer.getVehicleType(), customer.fleet);
    }

    /**
     * Examples with default fleet id 3: "Any" in fleet 7 gives 2, and "Any" in fleet 3 gives 0.
     * "Silver Sedan" with nominated "Silver" gives 1, and any other name gives 2. A null car type
     * gives 0. fleet must be non-null whenever the name starts with "any".
     */
    private int getCarTypeButtonPositionFrom(CarType carType, Fleet fleet) {
        int defaultFleetId = getDefaultFleetId();
        int position = 0;
        if (carType != null) {
            String carTypeName = carType.name().toLowerCase();
            boolean isNomated = false;
            if (carTypeName.startsWith("any")) {
                if (fleet.id() != defaultFleetId) {
                    position = 2;
                }
            } else {
                if(nominatedCarType != null) {
                    isNomated = carTypeName.startsWith(nominatedCarType.name().toLowerCase());
                }

                position = isNomated ? 1 : 2;
            }
        }
        return position;
    }

    /**
     * Returns the id of the first fleet, or -1 when the fleet response is null or its list is
     * empty.
     */
    private int getDefaultFleetId() {
        GetFleetsResponse fleets = taxiBookerModel.fleets();
        return ((fleets != null) && (!fleets.list().isEmpty())) ? fleets.list().get(0).id() : -1;
    }

    /**
     * Reads through TaxiBookerModel.instance() rather than the injected field. Callers treat a
     * null list as having no fleets.
     */
    private ArrayList<Fleet> getTaxiFleets() {
        TaxiBookerModel model = TaxiBookerModel.instance();
        return model.fleets().list();
    }

    /**
     * Each of the four checked-change listeners writes one flag into the working copy; nothing is
     * saved until Done.
     */
    public CompoundButton.OnCheckedChangeListener getOnApproachCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customerDefaults.setSoundOnApproach(isChecked);
            }
        };
    }

    public CompoundButton.OnCheckedChangeListener getOnAcceptCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customerDefaults.setSoundOnAccept(isChecked);
            }
        };
    }

    public CompoundButton.OnCheckedChangeListener getEmailOnApproachCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customerDefaults.setEmailOnApproach(isChecked);
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener getSmsOnApproachCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customerDefaults.setSmsOnApproach(isChecked);
            }
        };
    }

    // ================================================================================================================
    // Accessed via Reflection!
    // ================================================================================================================
    public void accountFinishedWithCode(boolean isDone, BookingAccount account) {
        // Called by name when the account screen finishes; it first asks the group to finish the
        // activities other than this one. If the user completed the screen and an account is now
        // available, Account is selected. Otherwise the bar reverts to the button for the stored
        // payment type.
        group().finishExcept(activityId());
        if (isDone && taxiBookerModel.getAcl().customerAccountAvailable()) {
            customerDefaults.setPaymentTypeId(BookingPaymentMethod.Account.ordinal());
        }
        else {
            paymentTypesButtonBar.initialSelected(getPaymentTypeButtonPosition(customerDefaults.getPaymentTypeId()));
        }
    }

    // ================================================================================================================
    // Accessed via Reflection!
    // ================================================================================================================
    public void cardDetailsFinish(TruncatedCreditCardDetails details) {
        // Called by name from the card editor. Non-null details lead to the partial card details
        // screen, and only its completion selects Card. With null details, the payment type is
        // left as it was.
        group().finishExcept(activityId());
        if (details != null) {
            Intent NextActivity = new Intent(parentGroup(), PartialCreditCardDetailsActivity.class);
            NextActivity.putExtra("ParentTab", parentTab().ordinal());
            NextActivity.putExtra("TruncatedCardDetails", details);
            NextActivity.putExtra("FinishHandler", "partialCreditCardDetailsActivityDone");
            group().startChildActivity("PartialCreditCardDetailsActivity", getString(R.string.title_activity_partial_credit_card_details),
                    NextActivity, activityId(), group().getCurrentActivityId());
        }
    }

    // ================================================================================================================
    // Accessed via Reflection!
    // ================================================================================================================
    public void partialCreditCardDetailsActivityDone() {
        // Final step of the card flow: once the partial details screen returns, Card becomes the
        // working copy's payment type.
        group().finishExcept(activityId());
        customerDefaults.setPaymentTypeId(BookingPaymentMethod.Card.ordinal());
    }

    // ================================================================================================================
    // Accessed via Reflection!
    // ================================================================================================================
    public void vehicleFinishedWithCode(boolean done, Fleet fleet, CarType carType) {
        // When the picker completes, its fleet and car type replace the working copy's values.
        // Either way, the bar is then reselected from the working copy, looking up the car type by
        // id and the fleet by id.
        group().finishExcept(activityId());
        if (done) {
            customerDefaults.setFleetId(fleet.id());
            customerDefaults.setCarTypeId(carType.id());
        }

        carTypeButtonBar.initialSelected(getCarTypeButtonPositionFrom(CustomerDefaults.getDefaultCarType(customerDefaults.getCarTypeId()),
                taxiBookerModel.fleets().findFleetById(customerDefaults.getFleetId())));
    }
}
