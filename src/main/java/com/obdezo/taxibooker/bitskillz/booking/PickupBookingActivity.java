/*
 * Screen for choosing a taxi pickup address, built from an address-entry fragment, recent and
 * quick location lists, and a table of saved favourites. Intent extras set the starting location
 * and creation method, and doOnCreate passes both to the address fragment. onResume shows the
 * favourites table only while no pickup with a suburb is set. Tapping a favourite, tapping a
 * recent or quick cell, choosing a place, or picking a street each fills a BookingRequestInfo with
 * the customer's payment method and vehicle type and opens the booking review screen in the same
 * group. The public *Finish and *FinishWithCode methods are callbacks that start by calling
 * finishExcept or finishCurrent on the group.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.booking.address.AddressFragment;
import com.obdezo.taxibooker.bitskillz.booking.address.AddressType;
import com.obdezo.taxibooker.bitskillz.booking.address.RecentQuickAddressView;
import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IRemoteTask;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.ForwardGeocodeTask;
import com.obdezo.taxibooker.model.Place;
import com.obdezo.taxibooker.model.RecentLocations;
import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.model.StreetEx;
import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.TwoLineTableCell;
import com.obdezo.taxibooker.web.service.customer.GetQuickLocationsResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import roboguice.inject.InjectView;

/**
 * Implements RecentQuickAddressView so that RecentFragment and QuickFragment get their data,
 * header text and click handling from this activity, and IRemoteTask so it receives
 * forward-geocode results.
 */
public class PickupBookingActivity extends ChildTemplateActivity implements RecentQuickAddressView , IRemoteTask {
	/**
	 * Heading and container for the favourites table; updateTable fills them, and onResume hides
	 * them once a usable pickup location is set.
	 */
	@InjectView(tag = "favouritesHeading")
	TextView favouritesHeading;
	@InjectView(tag = "pickupFavourites")
	LinearLayoutEx pickupFavourites;

	@Inject
	TaxiBookerModel taxiBookerModel;

	/**
	 * Starting pickup, taken from the BookingLocation extra; it stays null without that extra, and
	 * onResume treats null as empty and lists favourites.
	 */
	protected BookingDirectoryAddress pickupBookingLocation;
	/**
	 * How the booking began; it defaults to EnterAddress when the extras lack it, and it is passed
	 * to the address fragment.
	 */
	protected BookingCreationMethod bookingCreationMethod;
	/**
	 * Created in doOnCreate and used by every finish callback below, so none of those callbacks
	 * may run before doOnCreate.
	 */
	protected AddressFragment addressFragment;

    private RecentFragment recentFragment;
    private QuickFragment quickFragment;

	@Override
	protected int getContentView() {
		return R.layout.activity_pickup_booking;
	}

	@Override
	protected void initialiseUsingIntent(Intent intent) {
		// With no extras at all, neither field is touched, so bookingCreationMethod stays null
		// instead of taking the EnterAddress default.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			BookingLocation bookingLocation = (BookingLocation) extras
					.get("BookingLocation");
			if (bookingLocation != null) {
				pickupBookingLocation = bookingLocation.directoryAddress();
			}

			bookingCreationMethod = (BookingCreationMethod) extras
					.get("BookingCreationMethod");
			if (bookingCreationMethod == null) {
				bookingCreationMethod = BookingCreationMethod.EnterAddress;
			}
		}
	}

	@Override
	protected void doOnCreate() {
        // The fragments read pickupBookingLocation and bookingCreationMethod, so
        // initialiseUsingIntent must already have set them.
        hideDoneButton();
		initAddressFragment();
        initRecentFragment();
        initQuickFragment();
	}

    @Override
    public void onResume(){
        super.onResume();
        // Favourites are listed only while there is no pickup or the pickup lacks a suburb; once a
        // usable pickup exists, the favourites, quick and recent sections are all hidden.
        hideSoftKeyboard(null);
        if (emptyBookingLocation()) updateTable();
        else {
            hidePickupFavourites();
            hideQuickPickups();
            hideRecentPickups();
        }
    }

	@Override
	protected void handleDoneClicked(View clickedView, Method onFinishHandler,
			Activity activityCallback) throws Exception {
		// The finish handler takes no arguments here; PickupEditActivity overrides both buttons to
		// pass a done flag and the address.
		onFinishHandler.invoke(activityCallback);
	}

	@Override
	protected void handleCancelClicked(View clickedView, Method onFinishHandler,
			Activity activityCallback) throws Exception {
		onFinishHandler.invoke(activityCallback);
	}

    @Override
    public void onAddressClicked(View view) {
        // The tag is the location object that RecentFragment or QuickFragment stored on the cell;
        // both lists record QuickLocation as the creation method.
        IAddressDetails selectedAddress = (IAddressDetails) view.getTag();
        BookingRequestInfo bookingRequestInfo = createBookingRequestInfo(selectedAddress);
        bookingRequestInfo.setBookingCreationMethod(BookingCreationMethod.QuickLocation);
        moveToBookingReview(bookingRequestInfo);
    }

    /**
     * Starts from a new BookingRequestInfo, not from getBlankPreBookingInfo as the other paths do,
     * and sets the customer defaults before the pickup.
     */
    protected BookingRequestInfo createBookingRequestInfo(IAddressDetails selectedAddress) {
        BookingRequestInfo bookingRequestInfo = new BookingRequestInfo();
        setDefaultVehicleAndPaymentTypes(bookingRequestInfo);
        bookingRequestInfo.setPickupAddress(selectedAddress);
        return bookingRequestInfo;
    }

    @Override
    public RecentLocations recentLocations() {
        return taxiBookerModel.recentPickups();
    }

    @Override
    public ArrayList<BookingQuickLocation> quickLocations() {
        // A null response becomes an empty list, so QuickFragment can call isEmpty without a null
        // check.
        GetQuickLocationsResponse locationsResponse = taxiBookerModel.quickLocations();
        return locationsResponse != null ? locationsResponse.list() : new ArrayList<BookingQuickLocation>();
    }

    @Override
    public void setHeader(TextView headerTV, String textTemplate){
        // Fills the fragment's template, such as "Quick %s" or "Recent %s", with the pickups
        // string resource.
        String headerText = String.format(textTemplate, getResources().getString(R.string.pickups));
        headerTV.setText(headerText);
    }

	/**
	 * Empty means either no pickup at all or a pickup without a suburb; for example, an address
	 * with a street but a null suburb still counts as empty.
	 */
	private boolean emptyBookingLocation() {
		return pickupBookingLocation == null
				|| pickupBookingLocation.suburb() == null;
	}

	private void initAddressFragment() {
		addressFragment = AddressFragment.getInstance(
                group(),
                activityId(),
                parentTab(),
                pickupBookingLocation,
                bookingCreationMethod,
                AddressType.PICKUP);

        initFragment(R.id.pickupAddress, addressFragment);
	}

    private void initRecentFragment() {
        recentFragment = RecentFragment.getInstance(
                RecentFragment.RecentType.PICKUP,
                this);
        initFragment(R.id.recentPickups, recentFragment);
    }

    private void initQuickFragment() {
        quickFragment = QuickFragment.getInstance(
                group(),
                activityId(),
                parentTab(),
                this);
        initFragment(R.id.quickPickups, quickFragment);
    }

    private void hideQuickPickups() {
        (findViewById(R.id.quickPickups)).setVisibility(View.GONE);
    }

    private void hideRecentPickups() {
        (findViewById(R.id.recentPickups)).setVisibility(View.GONE);
    }

    private void hidePickupFavourites() {
        favouritesHeading.setVisibility(View.GONE);
        pickupFavourites.setVisibility(View.GONE);
    }

	private void updateTable() {
		// The heading starts hidden and is shown only when at least one favourite exists.
		favouritesHeading.setVisibility(View.GONE);

		// Cleared first because onResume rebuilds the table on every resume; without this, the
		// cells would repeat.
		pickupFavourites.removeAllViews();

		ArrayList<BookingFavourite> favLocations = taxiBookerModel
				.favourites().list();
		if (favLocations != null && !favLocations.isEmpty()){
			favouritesHeading.setVisibility(View.VISIBLE);
		}

		if (favLocations != null) {
			ListIterator<BookingFavourite> favLocationsIntr = favLocations
					.listIterator();
			while (favLocationsIntr.hasNext()) {
				BookingFavourite CurLoc = favLocationsIntr.next();

				TwoLineTableCell favLocationView = new TwoLineTableCell(this);
				favLocationView
						.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);

				favLocationView.setTitle(CurLoc.subtitle());
				favLocationView.setDesc(CurLoc.title());
				favLocationView.setOnClickListener(editFavourite);
				// editFavourite reads this tag back as a BookingFavourite.
				favLocationView.setTag(CurLoc);
				pickupFavourites.addView(favLocationView);
			}
		}

		// Called once after all cells are added, and also when the list is empty or null.
		pickupFavourites.updateTable();
	}

	protected void setDefaultVehicleAndPaymentTypes(
			BookingRequestInfo bookingRequestInfo) {
		// The payment method is copied as is; the vehicle type falls back to the model's
		// anyCarType when the customer has none set.
		Customer customer = taxiBookerModel.customer();
		bookingRequestInfo.setPaymentMethod(customer.paymentMethod);
		bookingRequestInfo
				.setVehicleType(customer.getVehicleType() == null ? taxiBookerModel
						.anyCarType() : customer.getVehicleType());
	}

	/**
	 * Click handler for favourite cells: it builds a blank pre-booking with the favourite's
	 * directory address as the pickup and opens the review screen.
	 */
	public View.OnClickListener editFavourite = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			BookingFavourite selectedFav = (BookingFavourite) view.getTag();
			BookingRequestInfo favBookingRequestInfo = BookingRequestInfo
					.getBlankPreBookingInfo();
			setDefaultVehicleAndPaymentTypes(favBookingRequestInfo);
			favBookingRequestInfo
					.setPickupAddress(selectedFav.directoryAddress());
			moveToBookingReview(favBookingRequestInfo);
		}
	};

	private void moveToBookingReview(BookingRequestInfo bookingRequestInfo) {
		// The review screen is started inside the same activity group, and ParentTab is sent as
		// the enum ordinal.
		Intent nextActivity = new Intent(parentGroup(),
				BookingReviewActivity.class);
		nextActivity.putExtra("ParentTab",
				parentTab().ordinal());
		// Names the public method bookingReviewActivityDone of this class, paired with
		// callbackActivityId, which is this activity's id.
		nextActivity.putExtra("FinishHandler",
				"bookingReviewActivityDone");
		nextActivity.putExtra("BookingRequestInfo", bookingRequestInfo);

		String nextActivityId = "BookingReviewActivity";
		String callbackActivityId = activityId();
		String prevActivityId = group().getCurrentActivityId();
		group().startChildActivity(nextActivityId, getString(R.string.review),
				nextActivity, callbackActivityId, prevActivityId);
	}

	public void bookingReviewActivityDone() {
		// Runs when the review screen's finish handler is called, and passes this activity's id to
		// finishExcept.
		group().finishExcept(activityId());
	}

	/**
	 * When the street-number editor closes with done, the street editor opens next, but only if
	 * the default address now has a non-empty street number.
	 */
	public void streetNumberFinish(boolean isDone) {
		group().finishExcept(activityId());
		if (isDone) {
			BookingDirectoryAddress defaultBookingAddress = addressFragment
					.getDefaultBookingAddress();
			if (!TextUtils.isEmpty(defaultBookingAddress.streetNumber())) {
				addressFragment.editStreet(null);
			}
		}
	}

	/**
	 * After the house-name editor closes, the fragment's house name is set to null whenever the
	 * default address holds a non-empty one.
	 */
	public void houseNameFinish() {
		group().finishExcept(activityId());
		BookingDirectoryAddress defaultBookingAddress = addressFragment
				.getDefaultBookingAddress();
		if (!TextUtils.isEmpty(defaultBookingAddress.houseName())) {
			addressFragment.setHouseName(null);
		}
	}

	/**
	 * On done with a street, the address fragment is reset to that street, a forward geocode
	 * starts, and the review screen opens at once without waiting for the result; otherwise
	 * finishExcept is called a second time, with prevActivityId.
	 */
	public void streetFinishWithCode(boolean isDone, StreetEx street, String prevActivityId) {
        group().finishExcept(activityId());
		if (isDone && street != null) {
			// Clears the place and business name so that values from an earlier place selection do
			// not mix with the new street.
			addressFragment.emptyPlace();
			addressFragment.setBusinessName("");
			addressFragment.setStreet(street.street());
			addressFragment.setSuburb(street.suburb());
			// A missing post code becomes an empty string.
			String postCode = street.postCode() == null ? "" : street.postCode();
			addressFragment.setPostCode(postCode);
			ForwardGeocodeTask fwdGeocodeTask = addressFragment
					.getDefaultBookingAddress().forwardGeoCode();
			// The listener is registered before the request so the Finished state is not missed;
			// the request is sent only from Reset, so a task already running or finished is not
			// restarted.
			fwdGeocodeTask.addRemoteTaskListener(this);
			if (fwdGeocodeTask.remoteTaskState() == RemoteTaskState.Reset) {
				fwdGeocodeTask.remoteTaskRequest();
			}

			// only move to booking review if someone has selected the street
			BookingRequestInfo bookingRequestInfo = BookingRequestInfo
					.getBlankPreBookingInfo();
			// The pickup is the fragment's address as it stands before the geocode result arrives;
			// OnRemoteTask later sets the place on the address fragment.
			bookingRequestInfo.setPickupAddress(addressFragment
					.getDefaultBookingAddress());
			setDefaultVehicleAndPaymentTypes(bookingRequestInfo);
			moveToBookingReview(bookingRequestInfo);
		}
        else{
            group().finishExcept(prevActivityId);
        }
	}

	@Override
	public void OnRemoteTask(RemoteTask remoteTask,
			RemoteTaskState newRemoteTaskState) {
		// Only Finished is acted on and other states are ignored; the result is read as a
		// BookingDirectoryAddress, and its place goes into the fragment.
		if (newRemoteTaskState == RemoteTaskState.Finished) {
			BookingDirectoryAddress result = (BookingDirectoryAddress) remoteTask
					.remoteTaskResult();
			addressFragment.setPlace(result.place());
		}
	}

	public void suburbFinishWithCode(boolean isDone, Suburb suburb) {
		group().finishExcept(activityId());
		if (isDone) {
			// After a suburb is chosen, the street-number editor opens next.
			addressFragment.updateUsing(suburb);
			addressFragment.editStreetNumber(null);
		}
	}

	public void placeFinishWithCode(boolean isDone, BookingPlace bookingPlace) {
		group().finishExcept(activityId());
		if (isDone) {
			addressFragment.updateUsing(bookingPlace);

			// move to review screen
			BookingRequestInfo bookingRequestInfo = BookingRequestInfo
					.getBlankPreBookingInfo();
			BookingDirectoryAddress pickupAddress = bookingPlace
					.directoryAddress();
			// The place is built from the booking place's id and name and attached to its
			// directory address, and the creation method is recorded as Place.
			Place place = new Place(bookingPlace.id(), bookingPlace.name());
			pickupAddress.setPlace(place);
			bookingRequestInfo.setPickupAddress(pickupAddress);
			setDefaultVehicleAndPaymentTypes(bookingRequestInfo);
			bookingRequestInfo.setBookingCreationMethod(BookingCreationMethod.Place);
			moveToBookingReview(bookingRequestInfo);
		}
	}

	public void fieldFinish() {
		group().finishExcept(activityId());
	}

	public void mapFinish() {
		// Unlike the other callbacks, this one calls finishCurrent instead of finishExcept.
		group().finishCurrent();
	}

}
