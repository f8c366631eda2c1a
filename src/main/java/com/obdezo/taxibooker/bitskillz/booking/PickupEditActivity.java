/*
 * Reuses the pickup screen to edit an existing pickup. Done and Cancel hand the current pickup
 * back through a finish handler that takes a done flag and a BookingDirectoryAddress, and in
 * edit-location mode Done passes it to the model's hailBookingLocationDone instead. Choosing a
 * place stores it as the pickup rather than opening the review screen.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;
import com.obdezo.taxibooker.bitskillz.booking.address.AddressFragment;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.Place;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import java.lang.reflect.Method;

public class PickupEditActivity extends PickupBookingActivity implements AddressFragment.OnClearBookingAddressListener {
    /**
     * Read from the IsEditLocation extra and false when that extra is absent; it switches Done to
     * the model call and hides the clear button and the place panel.
     */
    private boolean isEditLocationMode;

    /**
     * Declared again here, hiding the parent's field; the methods of this class read this injected
     * copy.
     */
    @Inject
    TaxiBookerModel taxiBookerModel;

	@Override
	protected void initialiseUsingIntent(Intent intent) {
		super.initialiseUsingIntent(intent);

        isEditLocationMode = intent.getBooleanExtra("IsEditLocation", false);
	}

    @Override
    protected void doOnCreate() {
        // perform same steps as for the base class
        super.doOnCreate();

        // add extra steps
        showDoneButton();
        addressFragment.setOnClearBookingAddressListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Applied on every resume while in edit-location mode.
        if (isEditLocationMode) {
            hideClearPickupButton();
            hidePlacePanel();
        }
    }

    private void hidePlacePanel() {
        addressFragment.hidePlacePanel();
    }

    protected void hideClearPickupButton() {
        addressFragment.hideClearBookingAddressButton();
    }

    @Override
    protected Method getHandlerMethod(Activity activityCallback, String finishHandlerName, Method defaultHandlerMethod) throws NoSuchMethodException {
        // Ignores the default and looks up a public method of that name taking (boolean,
        // BookingDirectoryAddress); it throws NoSuchMethodException if the callback has no such
        // method.
        return activityCallback.getClass().getMethod(finishHandlerName, boolean.class, BookingDirectoryAddress.class);
    }

    @Override
    protected void handleDoneClicked(View clickedView, Method onFinishHandler, Activity activityCallback) throws Exception {
        if (isEditLocationMode) {
            taxiBookerModel.hailBookingLocationDone(createBookingRequestInfo(pickupBookingLocation));
        } else {
            onFinishHandler.invoke(activityCallback, true, pickupBookingLocation);
        }
    }

    @Override
    protected void handleCancelClicked(View clickedView, Method onFinishHandler, Activity activityCallback) throws Exception {
        // Cancel still passes the current pickup, with false as the done flag.
        onFinishHandler.invoke(activityCallback, false, pickupBookingLocation);
    }

    @Override
    public void placeFinishWithCode(boolean isDone, BookingPlace bookingPlace) {
        group().finishExcept(activityId());
        if (isDone) {
            addressFragment.updateUsing(bookingPlace);
            // Keeps the chosen place as the pickup so that Done returns it; no review screen is
            // opened here.
            pickupBookingLocation = bookingPlace.directoryAddress();
            pickupBookingLocation.setPlace(new Place(bookingPlace.id(), bookingPlace.name()));
        }
    }

    @Override
    protected String getPreviousActivityTitle() {
        return group().getPreviosActivityTitle();
    }

    @Override
    public void onClearBookingAddressClick() {
        // The pickup becomes the fragment's default address before finishAllExceptRoot is called.
        pickupBookingLocation = addressFragment.getDefaultBookingAddress();
        group().finishAllExceptRoot();
    }

    public void mapFinish() {
        group().finishCurrent();
    }
}
