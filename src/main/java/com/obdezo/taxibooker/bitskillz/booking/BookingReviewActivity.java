/*
 * Builds and submits one taxi booking from a review screen. The booking starts from the
 * "BookingRequestInfo" intent extra, or from the customer's defaults when that extra is absent.
 * Each row of the screen (pickup, destination, time, payment, remark, promo code, vehicle) opens a
 * child activity through the activity group and names one of the public ...DoneWithCode methods
 * below as its "FinishHandler". That method writes the result into the shared unconfirmedBooking
 * and refreshes the row. Booking goes through taxiBookerModel.submitBooking, with an
 * account-details lookup first when paying by account. Fare estimates and quotes run as a remote
 * task whose state changes arrive in OnRemoteTask.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.booking.AccountActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.RemarksActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.VehicleActivity;
import com.obdezo.taxibooker.bitskillz.acl.Acl;
import com.obdezo.taxibooker.bitskillz.booking.payment.PaymentChoiceActivity;
import com.obdezo.taxibooker.bitskillz.gui.TimePickerDialog;
import com.obdezo.taxibooker.bitskillz.gui.WhenView;
import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.bitskillz.rest.AuthenticationService;
import com.obdezo.taxibooker.bitskillz.rest.TaxiRestAPI;
import com.obdezo.taxibooker.bitskillz.social.PromoCodesActivity;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IBookingResult;
import com.obdezo.taxibooker.interfaces.IRemoteTask;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.BookingRemark;
import com.obdezo.taxibooker.model.BookingWhen;
import com.obdezo.taxibooker.model.CarType;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.FareEstimateTask;
import com.obdezo.taxibooker.model.Fleet;
import com.obdezo.taxibooker.model.Place;
import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.web.service.booking.CancelBookingResponse;
import com.obdezo.taxibooker.web.service.booking.CreateBookingResponse;
import com.obdezo.taxibooker.web.service.booking.GetFareEstimateResponse;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Acts as the time picker's WhenView through onNowSelected and onDateTimeSelected, and as the
 * fare-estimate task's IRemoteTask listener through OnRemoteTask.
 */
public class BookingReviewActivity extends ChildTemplateActivity implements WhenView, IRemoteTask  {

    /**
     * Tag for the warning logged when a fare estimate response reports an error.
     */
    private final static String TAG = BookingReviewActivity.class.getSimpleName();

    /**
     * Wraps the booking buttons; shown only while the booking can be made, or while the
     * destination is optional after being cleared.
     */
    @InjectView(tag="bookTaxiBar")
    View bookTaxiBar;

    /**
     * Panel holding the estimate or quote button next to the book button; shown instead of
     * bookTaxiOnlyBtn when the ACL enables fare estimates.
     */
    @InjectView(tag="fareAndTaxiBtnPanel")
    View fareAndTaxiBtnPanel;

    @InjectView(tag="bookTaxiOnlyBtn")
    Button bookTaxiOnlyBtn;

    /**
     * Clickable estimate or quote button; its listener is set by
     * initialiseQuoteFareEstimateButton.
     */
    @InjectView(tag="estimateFareBtn")
    ViewGroup estimateFareBtn;

    /**
     * Shows the button label, then the fare without tolls (or the single fare) after a successful
     * estimate.
     */
    @InjectView(tag="estimateFareBtnText")
    TextView estimateFareBtnText;

    /**
     * Shows the fare including tolls, and only when it differs from the fare without tolls.
     */
    @InjectView(tag="estimateFareWithTollBtnText")
    TextView estimateFareWithTollBtnText;

    @InjectView(tag="bookTaxiBtn")
    Button bookTaxiBtn;

    @InjectView(tag="destinationPanel")
    View destinationPanel;

    @InjectView(tag="pickupPanel")
    View pickupPanel;

    /**
     * Marker shown when a destination is required but not set.
     */
    @InjectView(tag="destRequired")
    View destRequired;

    @InjectView(tag="whenPanel")
    View whenPanel;

    @InjectView(tag="paymentPanel")
    View paymentPanel;

    @InjectView(tag="paymentValue")
    TextView paymentValue;

    @InjectView(tag="remarkPanel")
    View remarkPanel;

    @InjectView(tag="remark")
    TextView remark;

    @InjectView(tag="promoCodePanel")
    View promoCodePanel;

    @InjectView(tag="promoCodeText")
    TextView promoCodeText;

    @InjectView(tag="vehicleTypePanel")
    View vehicleTypePanel;

    @InjectView(tag="pickupDateTime")
    TextView pickupDateTime;

    @InjectView(tag="vehicleType")
    TextView vehicleType;

    @InjectView(tag="destinationStreet")
    TextView destinationStreet;

    @InjectView(tag="destinationSuburb")
    TextView destinationSuburb;

    @InjectView(tag="pickupSuburb")
    TextView pickupSuburb;

    @InjectView(tag="pickupStreet")
    TextView pickupStreet;

    @InjectView(tag="destName")
    TextView destName;

    @InjectView(tag="pickupName")
    TextView pickupName;

    /**
     * The field name differs from its view tag destAddressInfo; it holds the street and suburb
     * rows of the destination.
     */
    @InjectView(tag="destAddressInfo")
    View destAddress;

    @InjectView(tag="pickupAddress")
    View pickupAddressView;

    @Inject
    AuthenticationService authenticationService;

    @Inject
    TaxiBookerModel taxiBookerModel;

    @Inject
    TaxiRestAPI taxiBookerApi;

    /**
     * Chooses between a plain fare estimate and a price quote. It is set from the booking fleet
     * each time the booking bar is shown, and read when the estimate result arrives or a
     * destination is missing.
     */
    private EstimateType estimateType = EstimateType.ESTIMATE;

    @Inject
    BookingDialogs dialogs;

    @Override
    protected void initialiseUsingIntent(Intent intent) {
        // Leaves bookingRequestInfo null when the extra is missing, which sends initialiseBooking
        // down the customer-defaults path.
        bookingRequestInfo = (BookingRequestInfo)intent.getExtras().get("BookingRequestInfo");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_booking_review;
    }

    @Override
    protected void doOnCreate() {
        // The done button is hidden, so handleDoneClicked is never triggered from it.
        hideDoneButton();
        // Listeners are wired before the booking exists; they only read unconfirmedBooking once
        // clicked.
        initialiseBookingReviewFields();
        initialiseBooking();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Decides on every resume, since child screens may have changed the destination or other
        // fields while this activity was paused.
        if (canMakeBooking()) {
            showTaxiBookerBar();
            // Moves any existing fare estimate task to Reset. OnRemoteTask answers Reset by
            // dropping this listener, and estimateFareClicked only requests again when the task
            // state is not Finished.
            if(unconfirmedBooking != null && unconfirmedBooking.fareEstimate() != null) {
                unconfirmedBooking.fareEstimate().remoteTaskStateChangedTo(RemoteTaskState.Reset);
            }
        } else {
            hideTaxiBookerBar();
        }

        // Switches the vehicle-type row between the middle-cell and bottom-cell background, to
        // match whether the promo-code row is shown below it.
        if(taxiBookerModel.getAcl().promotionCodesEnabled()) {
            promoCodePanel.setOnClickListener(onPromoCodePanelClicked());
            promoCodePanel.setVisibility(View.VISIBLE);
            vehicleTypePanel.setBackgroundResource(R.drawable.table_middle_cell);
        } else {
            promoCodePanel.setVisibility(View.GONE);
            vehicleTypePanel.setBackgroundResource(R.drawable.table_bottom_cell);
        }
    }

    /**
     * Returns false when no booking exists yet; otherwise the booking's own canBook decides.
     */
    private boolean canMakeBooking() {
      if(unconfirmedBooking == null) {
        return false;
      }

        return unconfirmedBooking.canBook();
    }

    /**
     * Hides the booking bar and shows the destination-required marker only when the destination is
     * what is missing.
     */
    private void hideTaxiBookerBar() {
        bookTaxiBar.setVisibility(View.GONE);
        if(unconfirmedBooking.destination() == null) {
            destRequired.setVisibility(View.VISIBLE);
        }
    }

    private void showTaxiBookerBar() {
        // The ACL flag picks between the estimate-plus-book panel and the single book button.
        showTaxiBookerBarConfiguredFor(taxiBookerModel.getAcl().estimateFareEnabled());
        bookTaxiBar.setVisibility(View.VISIBLE);
        destRequired.setVisibility(View.GONE);
    }

    /**
     * With estimates enabled, a fleet that has price quotes turns the button into "request quote"
     * and sets estimateType to QUOTE. Otherwise it stays a fare estimate. The mode is read again
     * when the result arrives.
     */
    private void showTaxiBookerBarConfiguredFor(boolean estimateFareEnabled) {
        if(estimateFareEnabled) {
            bookTaxiOnlyBtn.setVisibility(View.GONE);
            fareAndTaxiBtnPanel.setVisibility(View.VISIBLE);
            Fleet bookingFleet = unconfirmedBooking.fleet();
            if(bookingFleet != null && bookingFleet.isPriceQuoteEnabled()) {
                estimateType = EstimateType.QUOTE;
                estimateFareBtnText.setText(getString(R.string.request_quote));
            } else {
                estimateType = EstimateType.ESTIMATE;
                estimateFareBtnText.setText(getString(R.string.estimate_fare_));
            }
            // Setting the listener again replaces the one set in initialiseBookingReviewFields, so
            // a click still runs estimateFareClicked only once.
            initialiseQuoteFareEstimateButton();
        } else {
            fareAndTaxiBtnPanel.setVisibility(View.GONE);
            bookTaxiOnlyBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initialiseQuoteFareEstimateButton() {
        estimateFareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estimateFareClicked();
            }
        });
    }

    /**
     * Left empty because doOnCreate hides the done button.
     */
    @Override
    protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) {

    }

    @Override
    protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        // Closes every child activity of the group down to its root, discarding the unconfirmed
        // booking screen and any screens opened from it.
        group().finishAllExceptRoot();
    }

    @Override
    protected String getPreviousActivityTitle() {
        return getResources().getString(R.string.ihail);
    }

    @Override
    public Context getContext() {
        // Returns the parent activity, the one hosting this activity within its group.
        return getParent();
    }

    @Override
    public void onNowSelected() {
        // The booking time is not written here; bookTaxiAndFinish sets it when the booking is
        // submitted while bookForNow is still true.
        bookForNow = true;
        pickupDateTime.setText(getResources().getString(R.string.now));
    }

    @Override
    public void onDateTimeSelected(BookingWhen bookingWhen) {
        // A chosen date and time goes straight onto the booking and clears bookForNow, so
        // submission keeps it.
        bookForNow = false;
        unconfirmedBooking.setWhen(bookingWhen);
        String timeTitle = bookingWhen.toStringEx();
        pickupDateTime.setText(timeTitle);
    }

    /**
     * True until a date and time are chosen; onNowSelected sets it back to true.
     */
    private boolean bookForNow = true;

    /**
     * With request info, setPickupDetails must run first because it creates unconfirmedBooking;
     * the later setters dereference it. Without request info, an empty booking takes payment
     * method, vehicle type and fleet from the customer, and is marked as created by entering an
     * address.
     */
    private void initialiseBooking() {
        Customer customer = taxiBookerModel.customer();
        if(bookingRequestInfo != null) {
            setPickupDetails();
            setDestinationDetails();
            setVehicleType();
            setPaymentMethod();
            unconfirmedBooking.setBookingCreationMethod(bookingRequestInfo.getBookingCreationMethod());
        } else {
            unconfirmedBooking = new Booking();
            unconfirmedBooking.setPaymentMethod(customer.paymentMethod);
            unconfirmedBooking.setVehicleType(customer.getVehicleType());
            unconfirmedBooking.setFleet(customer.fleet);
            unconfirmedBooking.setBookingCreationMethod(BookingCreationMethod.EnterAddress);
        }
    }

    private void setDestinationDetails() {
        IAddressDetails destinationAddress = bookingRequestInfo.getDestinationAddress();
        if(destinationAddress != null) {
            // The cast requires the request's destination to already be a BookingLocation; unlike
            // the pickup, it is not wrapped in a new one.
            unconfirmedBooking.setDestination((BookingLocation)destinationAddress);
            displayDestination(destinationAddress);
        }
    }

    private void setPickupDetails() {
        IAddressDetails pickupAddress = bookingRequestInfo.getPickupAddress();
        BookingLocation pickup;
        // A directory address, when present, is preferred as the pickup source over the raw
        // address details.
        if(pickupAddress.directoryAddress() != null) {
            pickup = new BookingLocation(pickupAddress.directoryAddress());
        } else {
            pickup = new BookingLocation(pickupAddress);
        }
        displayPickup(pickupAddress);

        // On first use the model builds the booking from the pickup. Otherwise only the pickup
        // changes, and the time goes back to a default BookingWhen.
        if(unconfirmedBooking == null) {
            unconfirmedBooking = taxiBookerModel.createBookingFromLocation(pickup);
        } else {
            unconfirmedBooking.setPickup(pickup);
            unconfirmedBooking.setWhen(new BookingWhen());
        }

        unconfirmedBooking.setBookingCreationMethod(bookingRequestInfo.getBookingCreationMethod());
    }

    private void setVehicleType() {
        Customer customer = taxiBookerModel.customer();
        // Without a requested vehicle type, the customer's vehicle type and the fleet with the
        // customer's fleet id are used.
        if (bookingRequestInfo.getVehicleType() == null) {
            unconfirmedBooking.setVehicleType(customer.getVehicleType());
            unconfirmedBooking.setFleet(taxiBookerModel.fleets().findFleetById(customer.getFleetId()));
        } else {
            // The request's vehicle type (a duplicated booking's) goes with the fleet holding it.
            unconfirmedBooking.setVehicleType(bookingRequestInfo.getVehicleType());
            // The fleet is looked up by the vehicle type's id, so a vehicle type that no fleet
            // contains leaves the booking's fleet as the model returns it.
            unconfirmedBooking.setFleet(taxiBookerModel.findFleetContaining(bookingRequestInfo.getVehicleType().id()));
        }
        // Requires a non-null vehicle type on the booking after either branch.
        vehicleType.setText(unconfirmedBooking.vehicleType().name());
    }

    private void setPaymentMethod() {
        Customer customer = taxiBookerModel.customer();
        // A payment method in the request overrides the customer's default.
        if(bookingRequestInfo.getPaymentMethod() == null) {
            unconfirmedBooking.setPaymentMethod(customer.paymentMethod);
        } else {
            unconfirmedBooking.setPaymentMethod(bookingRequestInfo.getPaymentMethod());
        }
        paymentValue.setText(unconfirmedBooking.paymentMethod().name());
    }

    private void initialiseBookingReviewFields() {
        Acl acl = taxiBookerModel.getAcl();
        // Payment can only be changed when account or credit-card bookings are enabled; otherwise
        // the row is hidden.
        if (acl.accountBookingsEnabled() || acl.creditCardBookingsEnabled()) {
            paymentPanel.setOnClickListener(onPaymentPanelClicked());
        } else {
            paymentPanel.setVisibility(View.GONE);
        }

        destinationPanel.setOnClickListener(onDestinationPanelClicked());
        pickupPanel.setOnClickListener(onPickupPanelClicked());
        whenPanel.setOnClickListener(onWhenPanelClicked());
        remarkPanel.setOnClickListener(onRemarkPanelClicked());
        vehicleTypePanel.setOnClickListener(onVehicleTypePanelClicked());
        // Both book buttons share one listener, so account handling applies whichever panel is
        // showing.
        bookTaxiBtn.setOnClickListener(onBookTaxiClicked());
        bookTaxiOnlyBtn.setOnClickListener(onBookTaxiClicked());
        initialiseQuoteFareEstimateButton();
    }

    private View.OnClickListener onWhenPanelClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        };
    }

    private void showDateTimePicker() {
        // Opens a non-cancelable picker seeded with a fresh BookingWhen, so the user must pick a
        // value. This activity is passed as the picker's WhenView.
        final TimePickerDialog tpd = new TimePickerDialog(this, new BookingWhen(), R.style.DialogSlideAnim);
        tpd.setCancelable(false);
        tpd.show();
    }

    private void displayPickup(IAddressDetails pickupAddress)
    {
        // Without a valid suburb or a directory address, only the address name is shown, and the
        // street and suburb rows are hidden.
        if (!pickupAddress.isValidSuburb() || pickupAddress.directoryAddress() == null) {
            pickupSuburb.setText("");
            pickupStreet.setText("");
            pickupAddressView.setVisibility(View.INVISIBLE);
            pickupName.setVisibility(View.VISIBLE);
            pickupName.setText(pickupAddress.name());
        } else{
            BookingDirectoryAddress directoryAddress = pickupAddress.directoryAddress();
            Place place = directoryAddress.place();
            // A named place shows its name on the street row and the directory's second address
            // line on the suburb row. This branch does not change which of the address and name
            // views is visible.
            if (place != null && !TextUtils.isEmpty(place.name())) {
                pickupStreet.setText(place.name());
                pickupSuburb.setText(directoryAddress.addressLine2());
            } else {
                // In this branch the place has no name, so the suburb name is used, the street
                // address goes on the street row, and the address view replaces the name view.
                final String s = (place != null && !TextUtils.isEmpty(place.name())) ? place.name() : directoryAddress.suburb().name();
                String streetAddress = directoryAddress.streetAddress();
                pickupSuburb.setText(s);
                pickupStreet.setText(streetAddress);
                pickupAddressView.setVisibility(View.VISIBLE);
                pickupName.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View.OnClickListener onPaymentPanelClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPaymentChoiceScreen();
            }
        };
    }

    private View.OnClickListener onDestinationPanelClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDestinationScreen();
            }
        };
    }

    private View.OnClickListener onPickupPanelClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPickupScreen();
            }
        };
    }

    private View.OnClickListener onRemarkPanelClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToRemarkScreen();
            }
        };
    }

    private View.OnClickListener onVehicleTypePanelClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToVehicleTypesScreen();
            }
        };
    }

    private View.OnClickListener onPromoCodePanelClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPromoCodeScreen();
            }
        };
    }
    /**
     * Account payment first fetches the account details, since an order number may be needed. Any
     * other payment method submits straight away.
     */
    private View.OnClickListener onBookTaxiClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BookingPaymentMethod.Account.equals(unconfirmedBooking.paymentMethod())) {
                    handleBookingWhenOrderNumberRequired();
                } else {
                    bookTaxiAndFinish();
                }
            }
        };
    }

    private void handleBookingWhenOrderNumberRequired() {
        // Asynchronous call; the result lands in handleAccountDetailsResponse's callback.
        authenticationService.getAccountDetails(taxiBookerModel.mobileAppPath(), taxiBookerApi.emptyStampedRequest(), handleAccountDetailsResponse());
    }

    private retrofit.Callback<AuthenticationService.GetAccountDetailsResponse> handleAccountDetailsResponse() {
        return new retrofit.Callback<AuthenticationService.GetAccountDetailsResponse>() {
            @Override
            public void success(AuthenticationService.GetAccountDetailsResponse accountDetails, Response response) {
                BookingAccount bookingAccount = accountDetails.getBookingAccount();
                if(bookingAccount != null ) {
                    // The customer's account goes out with the booking. When an order number is
                    // required, the booking is submitted from accountFinishedWithCode once one is
                    // entered.
                    unconfirmedBooking.setAccount(bookingAccount);
                    if( bookingAccount.orderNumberRequired() ) {
                        moveToOrderNumberScreen();
                    } else {
                        bookTaxiAndFinish();
                    }
                } else {
                    // A response without a booking account is treated like a failed request, and
                    // nothing is submitted.
                    dialogs.showErrorDialog("Failed to get booking info.");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dialogs.showErrorDialog("Failed to get booking info.");
            }
        };
    }

    /**
     * Shows the progress dialog before submitting; both result callbacks cancel it.
     */
    private void bookTaxiAndFinish() {
        showBookingTaxiProgressDialog();
        Log.i("TaxiBooker", "creating booking");
        // For "now" bookings, a default BookingWhen replaces the time at submission.
        if(bookForNow) {
            unconfirmedBooking.setWhen(new BookingWhen());
        }
        taxiBookerModel.submitBooking(unconfirmedBooking, new IBookingResult() {
            @Override
            public void onCreate(CreateBookingResponse response) {
                cancelProgressDialog();
                // A null response, or one without an active booking, gives an error dialog. For
                // the second case the dialog shows the server's error message.
                if(response == null) {
                    dialogs.showErrorDialog("No response from server.");
                } else {
                    Booking booking = response.booking();
                    if(booking != null && booking.status().isActive()) {
                        showBookingSuccessDialog(booking);
                    } else {
                        dialogs.showErrorDialog(response.errorMessage());
                    }
                }
            }

            @Override
            public void onCancel(CancelBookingResponse response) {
                // Cancellation of the submitted booking dismisses progress and shows the
                // cancelled-booking dialog for the unconfirmed booking.
                cancelProgressDialog();
                Log.w("TaxiBooker", "booking failed!");
                dialogs.showBookingCancelled(unconfirmedBooking);
            }
        });
    }

    private void showBookingSuccessDialog(Booking booking)
    {
        // Builds the confirmation message. For booking id 1234, an empty security code gives
        // "Created booking #1234", and code 99 adds a second line " Security code: 99". OK asks
        // the model to show the booking on the map and to fetch booking history again.
        final CustomDialog.Builder bookingSuccessDialog = new CustomDialog.Builder(this.currentContext(this));
        String title = getString(R.string.booking);
        bookingSuccessDialog.setTitle(title);
        String message;
        if(android.text.TextUtils.isEmpty(booking.securityCode())) {
            message = String.format("Created booking #%s",booking.bookingId());
        } else {
            message = String.format("Created booking #%s\n Security code: %s",booking.bookingId(), booking.securityCode());
        }
        bookingSuccessDialog.setMessage(message);
        bookingSuccessDialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                taxiBookerModel.setShowBookingOnMap(true);
                taxiBookerModel.retrieveBookingHistory(true);
            }
        });
        // Showing the dialog is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bookingSuccessDialog.create().show();
            }
        });
    }

    private void showBookingTaxiProgressDialog() {
        // Stored in _ProgressDialog so that cancelProgressDialog can dismiss it later.
        _ProgressDialog = ProgressDialog.show(this.currentContext(this), null, getString(R.string.booking_taxi)) ;
    }
    /**
     * Cancels any current progress dialog before showing the estimating one, so only one is stored
     * at a time; both steps run on the UI thread.
     */
    private void showQuoteProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                _ProgressDialog =ProgressDialog.show(BookingReviewActivity.this.currentContext(BookingReviewActivity.this), "", BookingReviewActivity.this.getString(R.string.estimating_fare_)) ;
            }
        });
    }

    /**
     * Four cases: null clears the rows; a directory address shows its suburb and street rows; a
     * BookingPlace shows only its name; anything else shows its title as the name. The
     * BookingPlace case leaves the booking bar's visibility unchanged, and the other three show
     * it.
     */
    private void displayDestination(IAddressDetails destinationAddressDetails)
    {
        if(destinationAddressDetails == null) {

            destinationSuburb.setText("");
            destinationStreet.setText("");
            destAddress.setVisibility(View.INVISIBLE);
            destRequired.setVisibility(View.INVISIBLE);
            destName.setVisibility(View.VISIBLE);
            destName.setText("");
            bookTaxiBar.setVisibility(View.VISIBLE);

        } else if (destinationAddressDetails instanceof BookingDirectoryAddress) {

            BookingDirectoryAddress bookingDirectoryAddress = destinationAddressDetails.directoryAddress();
            Place place = bookingDirectoryAddress.place();
            // A place with a name is shown instead of the suburb name.
            String s = (place != null && !TextUtils.isEmpty(place.name())) ? place.name() : bookingDirectoryAddress.suburb().name();
            String streetAddress = formatStreetAddress(bookingDirectoryAddress);
            destinationSuburb.setText(s);
            destinationStreet.setText(streetAddress);
            destAddress.setVisibility(View.VISIBLE);
            destName.setVisibility(View.INVISIBLE);
            destRequired.setVisibility(View.INVISIBLE);
            bookTaxiBar.setVisibility(View.VISIBLE);
        } else if (destinationAddressDetails instanceof BookingPlace) {
            destAddress.setVisibility(View.INVISIBLE);
            destRequired.setVisibility(View.INVISIBLE);
            destName.setText(destinationAddressDetails.name());
            destName.setVisibility(View.VISIBLE);
        } else {
            destinationSuburb.setText("");
            destinationStreet.setText("");
            destAddress.setVisibility(View.INVISIBLE);
            destRequired.setVisibility(View.INVISIBLE);
            destName.setVisibility(View.VISIBLE);
            destName.setText(destinationAddressDetails.title());
            bookTaxiBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins street and suburb, for example "12 Main St" in suburb "Newtown" gives "12 Main St,
     * Newtown". An empty street address gives "", even when the suburb is known.
     */
    private String formatStreetAddress(BookingDirectoryAddress bookingDirectoryAddress) {
        String streetAddress = bookingDirectoryAddress.streetAddress();
        return TextUtils.isEmpty(streetAddress) ? "" : String.format("%s, %s", streetAddress, bookingDirectoryAddress.suburb().name());
    }


    @Override
    public void OnRemoteTask(RemoteTask remoteTask, RemoteTaskState state) {

        // The progress dialog is dismissed for every state, including those the switch below
        // ignores.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
            }
        });
        if(remoteTask == null) {
            return;
        } else {
            // Finished, Reset and Errored each remove this listener, so each estimate click
            // registers afresh. Finished expects the task result to be a GetFareEstimateResponse.
            switch (state) {
                case Finished:
                    handleFareEstimateResponse((GetFareEstimateResponse) remoteTask.remoteTaskResult());
                    remoteTask.removeRemoteTaskListener(this);
                    break;
                case Reset:
                    remoteTask.removeRemoteTaskListener(this);
                    break;
                case Errored:
                    showErrorDialog(-1, getString(R.string.estimate_fare_error));
                    remoteTask.removeRemoteTaskListener(this);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleFareEstimateResponse(final GetFareEstimateResponse estimateResponse) {
        // Counts as success only when a response exists and reports success.
        boolean Success = (estimateResponse != null && estimateResponse.success());

        if(Success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch(estimateType) {
                        case ESTIMATE:
                            showFareEstimateOnButton(estimateResponse);
                            break;
                        case QUOTE:
                            // A quote of zero or less counts as failure. For example, 23.5 gives
                            // the message "Quote for trip is " plus the currency symbol and
                            // "23.50".
                            double fareIncludingTolls = estimateResponse.fareIncludingTolls();

                            if(fareIncludingTolls <= 0) {
                                showErrorDialog(-1, BookingReviewActivity.this.getString(R.string.failed_to_get_quote));
                            } else {
                                showQuoteDialog(R.string.created_booking_from_quote_title, createFareEstimateMessage(fareIncludingTolls));
                            }

                            break;
                    }
                }
            });
        } else {
            // On failure the server's message, when there is a response, is only logged; the
            // dialog shows a fixed string chosen by estimateType.
            if(estimateResponse != null) {
                Log.w(TAG,estimateResponse.errorMessage());
            }
            switch (estimateType) {
                case ESTIMATE:
                    showErrorDialog(-1, getString(R.string.estimate_fare_error));
                    break;
                case QUOTE:
                    showErrorDialog(-1, getString(R.string.failed_to_get_quote));
                    break;

            }
        }
    }

    private void showFareEstimateOnButton(GetFareEstimateResponse estimateResponse)
    {
        String CurrencySymbol = getResources().getString(R.string.currency_symbol);
        final DecimalFormat df = new DecimalFormat("0.00");
        double fareIncludingTolls = estimateResponse.fareIncludingTolls();
        // Compares the two doubles exactly. Equal fares show one price and clear the toll text.
        // Otherwise, for example 20.0 without tolls and 24.5 with tolls, the main text shows the
        // symbol and "20.00" and the toll text the symbol and "24.50".
        if(estimateResponse.fareExcludingTolls() == fareIncludingTolls){
            String estimate = String.format("%s%s", CurrencySymbol, df.format(fareIncludingTolls));
            estimateFareBtnText.setText(estimate);
            estimateFareWithTollBtnText.setText("");
        } else {
            String tollEstimate = String.format("%s%s", CurrencySymbol, df.format(fareIncludingTolls));
            String noTollEstimate = String.format("%s%s", CurrencySymbol, df.format(estimateResponse.fareExcludingTolls()));
            estimateFareBtnText.setText(noTollEstimate);
            estimateFareWithTollBtnText.setText(tollEstimate);
        }
    }

    /**
     * A title resource of -1 means no title. Cancel and accept-quote each dismiss the dialog, and
     * the dialog is shown on the UI thread.
     */
    private void showQuoteDialog(int titleResourceId, String message) {
        final CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this.currentContext(this));
        if(titleResourceId > -1) {
            dialogBuilder.setTitle(getString(titleResourceId));
        }
        dialogBuilder.setMessage(String.format(message));
        dialogBuilder.setSecondOtherButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setOkButton(R.string.accept_quote, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogBuilder.create().show();
            }
        });
    }

    /**
     * A title resource of -1 gives an untitled dialog whose single button, labelled with the
     * platform cancel string, dismisses it.
     */
    private void showErrorDialog(int titleResourceId, String message) {
        final CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this.currentContext(this));
        if(titleResourceId > -1) {
            dialogBuilder.setTitle(getString(titleResourceId));
        }
        dialogBuilder.setMessage(String.format(message));
        dialogBuilder.setOkButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogBuilder.create().show();
            }
        });
    }

    private void estimateFareClicked() {
        // Only a new booking can be estimated, and only once it has a destination. Without one, a
        // dialog matching the current estimateType explains that a destination is required.
        if(unconfirmedBooking.isNew()) {
            if(unconfirmedBooking.destination() != null) {
                FareEstimateTask fareEstimateTask = unconfirmedBooking.fareEstimate();
                // A task already Finished is not requested again, and its result stays on the
                // button. The listener is added before the request so that the state change
                // reaches OnRemoteTask.
                if (fareEstimateTask.remoteTaskState() != RemoteTaskState.Finished) {
                    fareEstimateTask.addRemoteTaskListener(this);
                    fareEstimateTask.remoteTaskRequest();
                    showQuoteProgressDialog();
                }
            } else if(EstimateType.ESTIMATE.equals(estimateType)) {
                showCustomDialog(getString(R.string.dlg_estimate_fare_title), getString(R.string.estimate_fare_require_destination));
            } else {
                showCustomDialog(getString(R.string.dlg_request_quote_title), getString(R.string.request_quote_require_destination));
            }
        }
    }

    private void clearDestinationAddress() {
        // The fare estimate depends on the destination, so it is reset together with it.
        unconfirmedBooking.resetFareEstimate();
        unconfirmedBooking.setDestination(null);
        destinationSuburb.setText("");
        destinationStreet.setText("");
        destName.setText("");
        destAddress.setVisibility(View.INVISIBLE);
        // When the ACL makes the destination optional, booking stays possible; otherwise the
        // required marker replaces the booking bar.
        if(taxiBookerModel.getAcl().bookingDestinationOptional()) {
            bookTaxiBar.setVisibility(View.VISIBLE);
        } else {
            destRequired.setVisibility(View.VISIBLE);
            bookTaxiBar.setVisibility(View.GONE);
        }
    }

    private String createFareEstimateMessage(double fareIncludingTolls) {
        String CurrencySymbol = getResources().getString(R.string.currency_symbol);
        // The two-decimal pattern turns 23.5 into "23.50".
        final DecimalFormat df = new DecimalFormat("0.00");

        String estimate = String.format("Quote for trip is %s%s",CurrencySymbol, df.format(fareIncludingTolls));
        return estimate;
    }

    private void moveToOrderNumberScreen() {
        // Only meaningful for account payment; any other method makes this a no-op.
        if(BookingPaymentMethod.Account.equals(unconfirmedBooking.paymentMethod())){
            Intent nextActivity = new Intent(this.parentGroup(), AccountActivity.class);
            nextActivity.putExtra("ParentTab", this.parentTab().ordinal());
            // The booking's account is passed in order-number-only mode; the result comes back
            // in accountFinishedWithCode.
            nextActivity.putExtra("Account", unconfirmedBooking.account());
            nextActivity.putExtra("IsOrderNumberOnly", Boolean.TRUE);
            nextActivity.putExtra("FinishHandler", "accountFinishedWithCode");
            group().startChildActivity("AccountActivity", getString(R.string.title_activity_account), nextActivity, activityId(), group().getCurrentActivityId());
        }
    }

    private void moveToPromoCodeScreen() {
        // Like every child screen here, the intent carries the tab ordinal and, as
        // "FinishHandler", the name of the method in this class that receives the result.
        Intent childActivity = new Intent(this.parentGroup(), PromoCodesActivity.class);
        childActivity.putExtra("ParentTab", this.parentTab().ordinal());
        childActivity.putExtra("FinishHandler", "promoCodesActivityDoneWithCode");
        childActivity.putExtra("SelectPromoCode", true);
        group().startChildActivity("PromoCodesActivity", getString(R.string.text_share_promo_codes), childActivity, activityId(), group().getCurrentActivityId());
    }

    private void moveToPaymentChoiceScreen() {
        Intent childActivity = new Intent(this.parentGroup(), PaymentChoiceActivity.class);
        childActivity.putExtra("ParentTab", this.parentTab().ordinal());
        childActivity.putExtra("FinishHandler", "paymentChoiceActivityDoneWithCode");
        // Passes the current payment method; paymentChoiceActivityDoneWithCode receives the
        // choice.
        childActivity.putExtra("PaymentMethod", unconfirmedBooking.paymentMethod());
        group().startChildActivity("PaymentChoiceActivity", getString(R.string.payment_method), childActivity, activityId(), group().getCurrentActivityId());
    }

    private void moveToPickupScreen() {
        Intent nextActivity = new Intent(this.parentGroup(), PickupEditActivity.class);
        nextActivity.putExtra("ParentTab", this.parentTab().ordinal());
        nextActivity.putExtra("FinishHandler", "pickupActivityDoneWithCode");
        nextActivity.putExtra("BookingLocation", unconfirmedBooking.pickup());
        // Without request info, the pickup editor is told the booking came from entering an
        // address, which matches initialiseBooking's default.
        nextActivity.putExtra("BookingCreationMethod", bookingRequestInfo != null ? bookingRequestInfo.getBookingCreationMethod() : BookingCreationMethod.EnterAddress);
        String nextActivityId = "PickupEditActivity";
        String callbackActivityId = this.activityId();
        String prevActivtyId =  group().getCurrentActivityId();
        group().startChildActivity(nextActivityId, getString(R.string.pickup), nextActivity, callbackActivityId, prevActivtyId);
    }

    private void moveToDestinationScreen() {
        Intent nextActivity = new Intent(this.parentGroup(), DestinationActivity.class);
        nextActivity.putExtra("ParentTab", this.parentTab().ordinal());
        nextActivity.putExtra("FinishHandler", "destinationActivityDoneWithCode");
        // May pass a null destination when none is set yet.
        nextActivity.putExtra("BookingLocation", unconfirmedBooking.destination());
        String nextActivityId = "DestinationActivity";
        String callbackActivityId = this.activityId();
        String prevActivtyId =  group().getCurrentActivityId();
        group().startChildActivity(nextActivityId, getString(R.string.destination), nextActivity, callbackActivityId, prevActivtyId);
    }

    private void moveToRemarkScreen() {
        Intent nextActivity = new Intent(this.parentGroup(), RemarksActivity.class);
        nextActivity.putExtra("ParentTab", this.parentTab().ordinal());
        nextActivity.putExtra("FinishHandler", "remarksActivityDoneWithCode");
        // Remarks belong to the pickup location, not to the booking itself.
        BookingRemark bookingRemark = unconfirmedBooking.pickup().getRemark();
        nextActivity.putExtra("BookingRemark", bookingRemark);
        String nextActivityId = "RemarksActivity";
        String callbackActivityId = this.activityId();
        String prevActivtyId =  group().getCurrentActivityId();
        group().startChildActivity(nextActivityId, getString(R.string.pickup), nextActivity, callbackActivityId, prevActivtyId);
    }

    private void moveToVehicleTypesScreen() {
        // Requires both a vehicle type and a fleet on the booking; their ids preselect the current
        // choice in the vehicle screen.
        int carTypeId = unconfirmedBooking.vehicleType().id();
        int fleetId = unconfirmedBooking.fleet().id();
        Intent nextActivity = new Intent(this.parentGroup(), VehicleActivity.class);
        nextActivity.putExtra("ParentTab", this.parentTab().ordinal());
        nextActivity.putExtra("FleetId", fleetId);
        nextActivity.putExtra("CarTypeId", carTypeId);
        nextActivity.putExtra("FinishHandler", "vehicleFinishedWithCode");
        group().startChildActivity("VehicleActivity", getString(R.string.title_activity_vehicle), nextActivity, activityId(), group().getCurrentActivityId());
    }

    public void destinationActivityDoneWithCode(boolean isDone, IAddressDetails addressDetails) {
        // When done, an address becomes the new destination, and a null address clears it. When
        // cancelled, the destination is cleared only if it is missing or invalid.
        if(isDone) {
            if(addressDetails != null) {
                unconfirmedBooking.setDestination(new BookingLocation(addressDetails));
                displayDestination(addressDetails);
            } else {
                clearDestinationAddress();
            }
        } else {
            if(unconfirmedBooking.destination() == null || !unconfirmedBooking.destination().isValidAddress()) {
                clearDestinationAddress();
            }
        }
        // Unlike the other handlers, this one closes the child screen after updating the views.
        group().finishCurrent();
    }

    public void pickupActivityDoneWithCode(boolean isDone, BookingDirectoryAddress bookingDirectoryAddress) {
        if(isDone) {
            // Any pickup returned is stored. The street and suburb rows are filled only when it
            // has a suburb, and that path requires place() to be non-null.
            if(bookingDirectoryAddress.suburb() != null) {
                unconfirmedBooking.setPickup(new BookingLocation(bookingDirectoryAddress));

                // The suburb name is used when the place has no name; otherwise the place name is
                // shown.
                String s = TextUtils.isEmpty(bookingDirectoryAddress.place().name()) ? bookingDirectoryAddress.suburb().name() : bookingDirectoryAddress.place().name();
                String streetAddress = formatStreetAddress(bookingDirectoryAddress);
                pickupSuburb.setText(s);
                pickupStreet.setText(streetAddress);
            } else {
                unconfirmedBooking.setPickup(new BookingLocation(bookingDirectoryAddress));
                pickupSuburb.setText("");
                pickupStreet.setText("");
            }
        }
        group().finishCurrent();
    }

    public void remarksActivityDoneWithCode(boolean isDone, BookingRemark bookingRemark) {
        group().finishCurrent();
        if(isDone) {
            // An empty or null remark leaves the previous remark and its text in place.
            if(bookingRemark != null && !android.text.TextUtils.isEmpty(bookingRemark.text())) {
                BookingLocation pickup = unconfirmedBooking.pickup();
                pickup.setRemark(bookingRemark);
                remark.setText(bookingRemark.text());
            }
        }
    }

    public void promoCodesActivityDoneWithCode(boolean isDone, String promoCode) {
        group().finishCurrent();
        if(isDone) {
            // An empty code is ignored, so a promo code once set stays on the booking through this
            // path.
            if(!android.text.TextUtils.isEmpty(promoCode)) {
                unconfirmedBooking.setPromoCode(promoCode.toString());
                promoCodeText.setText(promoCode.toString());
            }
        }
    }

    public void vehicleFinishedWithCode(boolean isDone, Fleet selectedFleet, CarType selectedCarType) {
        group().finishCurrent();
        if(isDone) {
            // Both a fleet and a car type are needed; a partial selection changes nothing.
            if(selectedFleet != null && selectedCarType != null) {
                unconfirmedBooking.setVehicleType(selectedCarType);
                unconfirmedBooking.setFleet(selectedFleet);
                vehicleType.setText(selectedCarType.name());
            }
        }
    }

    public void paymentChoiceActivityDoneWithCode(boolean isDone, BookingPaymentMethod paymentMethod) {
        group().finishCurrent();
        if(isDone) {
            // A null method leaves the current payment method unchanged.
            if(paymentMethod != null) {
                unconfirmedBooking.setPaymentMethod(paymentMethod);
                paymentValue.setText(paymentMethod.name());
            }
        }
    }

    public void accountFinishedWithCode(boolean isDone, BookingAccount account) {
        group().finishCurrent();
        if(isDone) {
            if(account != null) {
                // Submits only when an order number was entered. Cancelling, or returning an
                // account without an order number, leaves the booking unsent and no dialog is
                // shown.
                if(!TextUtils.isEmpty(account.orderNumber())) {
                    unconfirmedBooking.setAccount(account);
                    bookTaxiAndFinish();
                }
            }
        }
    }

    /**
     * Null when the intent carried no request info; moveToPickupScreen checks for this.
     */
    private BookingRequestInfo bookingRequestInfo;
    /**
     * The booking shared by all handlers; created in initialiseBooking and null before it runs.
     */
    private Booking unconfirmedBooking;
}
