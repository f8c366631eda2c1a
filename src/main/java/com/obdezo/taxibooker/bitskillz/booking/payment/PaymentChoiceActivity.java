/*
 * Lets the user pick how a booking is paid for (cash, customer account or credit card) and hands
 * the choice back to the screen that opened it. The incoming intent may carry the current method,
 * which is pre-ticked after the access-control flags have hidden any disabled options. Cash
 * finishes at once. Account and card first check, against the server or the access-control flags,
 * whether a usable account or registered card exists; if not, they open a child screen whose
 * result comes back by name through accountFinishedWithCode or cardDetailsFinishWithCode. Results
 * reach the caller through its handler method, which is looked up by reflection with the signature
 * (boolean, BookingPaymentMethod).
 */
package com.obdezo.taxibooker.bitskillz.booking.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.booking.AccountActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditCreditCardDetailsActivity;
import com.obdezo.taxibooker.bitskillz.acl.Acl;
import com.obdezo.taxibooker.bitskillz.rest.AuthenticationService;
import com.obdezo.taxibooker.bitskillz.rest.TaxiRestAPI;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.CheckBoxTableCell;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.Position;
import com.obdezo.taxibooker.web.service.payment.TruncatedCreditCardDetails;

import java.lang.reflect.Method;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class PaymentChoiceActivity extends ChildTemplateActivity {

    @Inject
    TaxiBookerModel taxiBookerModel;

    @Inject
    AuthenticationService authenticationService;

    @Inject
    TaxiRestAPI taxiBookerApi;

    /**
     * Fetched once in doOnCreate; the click handlers and the account-details callback read this
     * same object, so they rely on doOnCreate having run first.
     */
    private Acl acl;

    /**
     * The selected method: null until the intent supplies one or an option is chosen, and the
     * value passed to the caller on done.
     */
    private BookingPaymentMethod paymentMethod;

    @InjectView(tag = "cashPaymentType")
    CheckBoxTableCell cashPaymentType;

    @InjectView(tag = "creditCardPaymentType")
    CheckBoxTableCell creditCardPaymentType;

    @InjectView(tag = "accountPaymentType")
    CheckBoxTableCell accountPaymentType;

    @Override
    protected void initialiseUsingIntent(Intent intent) {
        // The intent must have extras, but the PaymentMethod entry may be absent, which leaves the
        // field null and no option ticked.
        paymentMethod = (BookingPaymentMethod) intent.getExtras().get("PaymentMethod");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_payment_choice;
    }

    @Override
    protected void doOnCreate() {
        hideDoneButton();
        acl = taxiBookerModel.getAcl();
        // Hiding the card cell also gives the account cell the Bottom position, so it is drawn as
        // the last cell of the group in place of the missing card cell.
        hideCreditCardPaymentOption(acl.creditCardBookingsEnabled());
        hideAccountPaymentOption(acl.accountBookingsEnabled());
        // A switch on a null enum throws NullPointerException, so pre-ticking only happens when a
        // method was passed in.
        if(paymentMethod != null) {
            checkSelectedPaymentMethod();
        }
    }

    private void hideAccountPaymentOption(boolean accountBookingsEnabled) {
        if(accountBookingsEnabled == false)
            accountPaymentType.setVisibility(View.GONE);
    }

    private void hideCreditCardPaymentOption(boolean creditCardBookingsEnabled) {
        if(creditCardBookingsEnabled == false) {
            creditCardPaymentType.setVisibility(View.GONE);
            accountPaymentType.setPosition(Position.Bottom);
        }
    }

    @Override
    protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        // Passes true and the current method to the caller's handler, e.g. Card after
        // onCreditCardClicked found a registered card.
        onFinishHandler.invoke(activityCallback, true, paymentMethod);
    }

    @Override
    protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        // Cancel always reports false with no method, whatever was ticked.
        onFinishHandler.invoke(activityCallback, false, null);
    }

    @Override
    protected Method getHandlerMethod(Activity activityCallback, String handlerName, Method handlerMethod) throws NoSuchMethodException {
        // getMethod only finds public methods, so the caller must declare a public method named
        // handlerName taking (boolean, BookingPaymentMethod), or NoSuchMethodException is thrown.
        return activityCallback.getClass().getMethod(handlerName, boolean.class, BookingPaymentMethod.class);
    }

    /**
     * Ticks exactly one cell and clears the other two, so a pre-selection behaves like a radio
     * group.
     */
    private void checkSelectedPaymentMethod() {
        switch(paymentMethod) {
            case Cash:
                checkCashPaymentType();
                break;
            case Account:
                checkAccountPaymentType();
                break;
            case Card:
                checkCreditCardPaymentType();
                break;
        }
    }

    private void checkCreditCardPaymentType() {
        creditCardPaymentType.setChecked(true);
        cashPaymentType.setChecked(false);
        accountPaymentType.setChecked(false);
    }

    private void checkAccountPaymentType() {
        accountPaymentType.setChecked(true);
        cashPaymentType.setChecked(false);
        creditCardPaymentType.setChecked(false);
    }

    private void checkCashPaymentType() {
        cashPaymentType.setChecked(true);
        accountPaymentType.setChecked(false);
        creditCardPaymentType.setChecked(false);
    }

    private void moveToEnterAccountNumber() {
        // Opens the account screen with a new, empty BookingAccount; the FinishHandler extra names
        // the public method here that receives its result, so renaming accountFinishedWithCode
        // breaks the return path.
        BookingAccount bookingAccount = new BookingAccount();

        Intent nextActivity = new Intent(parentGroup(), AccountActivity.class);
        nextActivity.putExtra("ParentTab", parentTab().ordinal());
        nextActivity.putExtra("Account", bookingAccount);

        nextActivity.putExtra("FinishHandler", "accountFinishedWithCode");
        group().startChildActivity("AccountActivity", getString(R.string.title_activity_account), nextActivity, activityId(), group().getCurrentActivityId());
    }

    private void moveToEnterCreditCardDetails() {
        // Same pattern as the account screen; the result returns through
        // cardDetailsFinishWithCode, named in the FinishHandler extra.
        final Intent nextActivity = new Intent(parentGroup(), EditCreditCardDetailsActivity.class);
        nextActivity.putExtra("ParentTab", parentTab().ordinal());
        nextActivity.putExtra("FinishHandler", "cardDetailsFinishWithCode");
        group().startChildActivity("EditCreditCardDetailsActivity", getString(R.string.title_activity_edit_credit_card_details), nextActivity, activityId(), group().getCurrentActivityId());
    }

    private void finishWithPaymentMethodAccount(View view) {
        paymentMethod = BookingPaymentMethod.Account;
        doneClicked(view);
    }

    private void finishWithPaymentMethodCreditCard(View view) {
        paymentMethod = BookingPaymentMethod.Card;
        doneClicked(view);
    }

    private void finishWithPaymentMethodCash(View view) {
        paymentMethod = BookingPaymentMethod.Cash;
        doneClicked(view);
    }

    /**
     * Called back by name from the account screen. The child screen is closed first; a cancelled
     * or null result leaves this screen open with the previous choice, otherwise Account is
     * reported as done. The returned account itself is not kept here.
     */
    public void accountFinishedWithCode(boolean isDone, BookingAccount account) {
        this.group().finishCurrent();
        if(isDone == false || account == null) {
            return;
        }

        paymentMethod = BookingPaymentMethod.Account;

        doneClicked(null);
    }

    /**
     * A null result means no card was entered, and unlike the account path this cancels the whole
     * choice, reporting false to the caller.
     */
    public void cardDetailsFinishWithCode(TruncatedCreditCardDetails truncatedCreditCardDetails) {
        this.group().finishCurrent();
        if (truncatedCreditCardDetails != null) {
            paymentMethod = BookingPaymentMethod.Card;
            doneClicked(null);
            return;
        }
        cancelClicked(null);
    }

    public void onCashClicked(View view) {
        this.finishWithPaymentMethodCash(view);
    }

    /**
     * Shows a progress dialog while the server is asked whether the user already has an account;
     * the callback below dismisses it on both success and failure.
     */
    public void onAccountClicked(final View view) {
        showProgressDialog("", "Checking account details...");

        authenticationService.getAccountDetails(taxiBookerModel.mobileAppPath(), taxiBookerApi.emptyStampedRequest(), handleAccountDetailsResponse(view));
    }

    private Callback<AuthenticationService.GetAccountDetailsResponse> handleAccountDetailsResponse(final View view)
    {
        return new Callback<AuthenticationService.GetAccountDetailsResponse>() {
            @Override
            public void success(AuthenticationService.GetAccountDetailsResponse accountDetails, Response response) {
                cancelProgressDialog();
                BookingAccount bookingAccount = accountDetails.getBookingAccount();
                // A missing account or either disabled account flag sends the user to enter an
                // account number instead of finishing.
                if (bookingAccount == null || acl.accountBookingsEnabled() == false || acl.customerAccountAvailable() == false) {
                    moveToEnterAccountNumber();
                    return;
                }

                // Only an active account finishes straight away with Account; an inactive one
                // falls through to account entry.
                if (bookingAccount.active()) {
                    finishWithPaymentMethodAccount(view);
                    return;
                }

                moveToEnterAccountNumber();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                cancelProgressDialog();
                // A failed request is treated like having no account.
                moveToEnterAccountNumber();
            }
        };
    }

    public void onCreditCardClicked(View view) {
        // Finishes directly only when card bookings are enabled and a card is registered; e.g.
        // enabled but with no card registered, it opens the card entry screen.
        if(acl.creditCardBookingsEnabled() == false || acl.hasRegisteredCreditCard() == false) {
            moveToEnterCreditCardDetails();
            return;
        }

        finishWithPaymentMethodCreditCard(view);
    }
}
