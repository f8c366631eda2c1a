/*
 * Lets the user pick a trip destination inside a tab's activity group. It reports the choice to
 * the launching activity through a reflected callback that takes a success flag and the chosen
 * address details. The incoming BookingLocation decides the layout: a valid address with a
 * directory address shows only the address fragment, otherwise recent and quick destination lists
 * are added. The public finish methods close child activities in the group, update the address
 * fragment and record destinationAddressDetails. Done sends that field; cancel sends false and
 * null.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.booking.address.AddressFragment;
import com.obdezo.taxibooker.bitskillz.booking.address.AddressType;
import com.obdezo.taxibooker.bitskillz.booking.address.RecentQuickAddressView;
import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.CustomerDefaults;
import com.obdezo.taxibooker.model.RecentLocations;
import com.obdezo.taxibooker.model.StreetEx;
import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DestinationActivity extends ChildTemplateActivity implements RecentQuickAddressView, AddressFragment.OnClearBookingAddressListener {
	private AddressFragment addressFragment;
	private QuickFragment quickFragment;
	private RecentFragment recentFragment;
	private BookingDirectoryAddress defaultBookingAddress;
	private boolean showAddressOnly;
	@Inject
	TaxiBookerModel taxiBookerModel;
	private IAddressDetails destinationAddressDetails;

	@Override
	protected void initialiseUsingIntent(Intent data) {
		// If the extra is absent, get returns null and the null check below treats it like an
		// invalid address.
		BookingLocation destination = (BookingLocation) data.getExtras().get("BookingLocation");
		if(destination != null && destination.isValidAddress()) {
			defaultBookingAddress = destination.directoryAddress();
			// A valid location without a directory address still keeps its details as the result,
			// but the recent and quick lists are shown.
			if(defaultBookingAddress != null) {
				showAddressOnly = true;
			} else {
				showAddressOnly = false;
			}
			destinationAddressDetails = destination.details();
		} else {
			showAddressOnly = false;
		}
	}

	@Override
	protected void doOnCreate() {
		initAddressFragment();
		initRecentFragment();
		initQuickFragment();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_destination;
	}

	@Override
	protected Method getHandlerMethod(Activity activityCallback, String handler, Method finishHandler) throws NoSuchMethodException {
		Class<? extends Activity> c = activityCallback.getClass();
		// The callback activity's class must declare a public method with this name taking
		// (boolean, IAddressDetails); otherwise NoSuchMethodException is thrown to the caller.
		return c.getMethod(handler, boolean.class, IAddressDetails.class);
	}

	@Override
	protected void handleDoneClicked(View v, Method finishHandler, Activity activityCallback) throws Exception {
		// Sends whatever destination was last recorded, which stays null if nothing was chosen and
		// no valid one was passed in.
		finishHandler.invoke(activityCallback, true, destinationAddressDetails);
	}

	@Override
	protected void handleCancelClicked(View v, Method finishHandler, Activity activityCallback) throws Exception {
		finishHandler.invoke(activityCallback, false, null);
	}

	private void initAddressFragment() {
		// The fragment is pre-filled with the incoming directory address, or null when there was
		// none.
		addressFragment = AddressFragment.getInstance(group(), activityId(), parentTab(), defaultBookingAddress, BookingCreationMethod.EnterAddress, AddressType.DESTINATION);
		addressFragment.setOnClearBookingAddressListener(this);
		initFragment(R.id.destinationAddress, addressFragment);
	}

	private void initRecentFragment() {
		if(!showAddressOnly)
		{
			// The entries come from this activity's recentLocations(), which returns recent
			// destinations.
			recentFragment = RecentFragment.getInstance(RecentFragment.RecentType.PICKUP, this);
			initFragment(R.id.recentDestinations, recentFragment);
		}
	}

	private void initQuickFragment() {
		if(!showAddressOnly)
		{
			quickFragment = QuickFragment.getInstance(group(), activityId(), parentTab(), this);
			initFragment(R.id.quickDestinations, quickFragment);
		}
	}

	@Override
	public RecentLocations recentLocations() {
		return TaxiBookerModel.instance().recentDestinations();
	}

	@Override
	public ArrayList<BookingQuickLocation> quickLocations() {
		return TaxiBookerModel.instance().quickDestinations().list();
	}

	@Override
	public void setHeader(TextView view, String template){
		// The template takes one string argument. For example, "Recent %s" becomes "Recent "
		// followed by the destination resource text.
		String header = String.format(template, getResources().getString(R.string.destination));
		view.setText(header);
	}

	public void placeFinishWithCode(boolean errorCode, BookingPlace place) {
		// The place screen is closed first, whether or not a place was chosen.
		group().finishCurrent();

		// Only when errorCode is true is the place applied to the fragment and kept as the
		// destination.
		if (errorCode){
			addressFragment.updateUsing(place);
			BookingRequestInfo info = BookingRequestInfo.getBlankPreBookingInfo();
			info.setPickupAddress(place.directoryAddress());

			TaxiBookerModel model = TaxiBookerModel.instance();
			Customer customer = model.customer();

			info.setPaymentMethod(customer.paymentMethod);
			info.setVehicleType(CustomerDefaults.getDefaultCarType(customer.getCarTypeId()));
			destinationAddressDetails = place;
		}
	}

	public void suburbFinishWithCode(boolean errorCode, Suburb data) {
		group().finishExcept(activityId());
		if (errorCode){
			addressFragment.updateUsing(data);
			destinationAddressDetails = addressFragment.getDefaultBookingAddress();
			// When the ACL requires a full destination, entry continues to the street number.
			// streetNumberFinish then opens street editing, so suburb, street number and street
			// follow in turn.
			if (taxiBookerModel.getAcl().fullDestinationRequired()) {
				addressFragment.editStreetNumber(null);
			}
		}
	}

	public void streetNumberFinish(boolean errorCode) {
		group().finishExcept(activityId());
		if (errorCode){
			addressFragment.editStreet(null);
		}
	}

	public void streetFinishWithCode(boolean errorCode, StreetEx data, String prevActivityId) {
		group().finishExcept(activityId());
		// Both a true flag and a street are needed to apply it; otherwise the screen for
		// prevActivityId is also kept.
		if (errorCode && data != null){
			// The place and business name are cleared so the street address replaces any earlier
			// place.
			addressFragment.emptyPlace();
			addressFragment.setBusinessName("");
			addressFragment.setStreet(data.street());
			addressFragment.setSuburb(data.suburb());
			// A missing post code is shown as an empty string.
			addressFragment.setPostCode(data.postCode() == null ? "" : data.postCode());
			destinationAddressDetails = addressFragment.getDefaultBookingAddress();
		}
		else{
			group().finishExcept(prevActivityId);
		}
	}

	public void mapFinish() {
		group().finishCurrent();
	}

	public void houseNameFinish() {
		group().finishExcept(activityId());
		// Passing null to setHeader's neighbour here re-reads the house name after its editor
		// closes; no destination is recorded.
		addressFragment.setHouseName(null);
	}

	public void fieldFinish() {
		group().finishExcept(activityId());
	}

	@Override
	public void onClearBookingAddressClick() {
		// After the address is cleared, the fragment's current default address becomes the result
		// and is sent at once as if done were pressed.
		destinationAddressDetails = addressFragment.getDefaultBookingAddress();
		doneClicked(null);
	}

	@Override
	public void onAddressClicked(View view) {
		// The tapped view's tag must hold an IAddressDetails or the cast throws; choosing one
		// finishes immediately with it.
		destinationAddressDetails = (IAddressDetails) view.getTag();
		doneClicked(view);
	}
}
