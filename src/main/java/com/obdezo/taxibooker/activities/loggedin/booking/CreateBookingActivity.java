/*
 * Builds the home screen for starting a taxi booking and sends each choice on to the next screen
 * in the same activity group. A new booking can come from a typed address, a place, a favourite, a
 * quick location, a recent pickup or the GPS-based iHail flow. A call-the-operator shortcut is
 * also offered. The shared TaxiBookerModel singleton pushes list updates and location fixes
 * through listeners. Those listeners are added and removed in step with the activity lifecycle,
 * and their callbacks hop onto the UI thread before touching views. Child screens are started
 * through group() with the name of a handler method here, and each handler closes the children
 * before moving on.
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.AddressActivity;
import com.obdezo.taxibooker.activities.loggedin.common.BookingActivity;
import com.obdezo.taxibooker.activities.loggedin.common.PlacesActivity;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IFavouritesChangedListener;
import com.obdezo.taxibooker.interfaces.ILocationListener;
import com.obdezo.taxibooker.interfaces.IQuickLocationsChangedListener;
import com.obdezo.taxibooker.interfaces.IRecentPickupsChangeListener;
import com.obdezo.taxibooker.interfaces.IReverseGeocodeResult;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.model.BookingRemark;
import com.obdezo.taxibooker.model.Coordinate;
import com.obdezo.taxibooker.model.GpsState;
import com.obdezo.taxibooker.model.RecentLocations;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.GPSDialogActivity;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.TwoLineTableCell;
import com.obdezo.taxibooker.web.mtdata.GeocodeAddressService;
import com.obdezo.taxibooker.web.service.customer.GetFavouritesResponse;
import com.obdezo.taxibooker.web.service.customer.GetQuickLocationsResponse;

import java.util.ListIterator;

/**
 * Hosted inside a group of child activities: every navigation goes through
 * group().startChildActivity, with this screen's activityId() as the parent.
 */
public class CreateBookingActivity extends ActivityEx {

    /**
     * Both ids produce the same dialog from onCreateDialog; they differ only in which failure
     * branch asks for it.
     */
    final private static int _IHAIL_SUBURB_ERROR_DIALOG = 71;
    final private static int _IHAIL_STREET_ERROR_DIALOG = 72;

    /**
     * Null when the device offers no telephony service; onCreate then hides the call button, so
     * makeCall is only reachable when both telephony fields are set.
     */
    private TelephonyManager _TelephonyManager;
    private PhoneStateListener _PhoneStateListener;

    /**
     * Horizontal accuracy of the latest fix, in metres as reported by Location.getAccuracy; it
     * holds 1000 until the first fix arrives and is compared against the remote iHail thresholds
     * in both the click handler and the location listener.
     */
    private float _Accuracy = 1000;
    /**
     * Set by the iHail click to 1 when accuracy is worse than the required threshold, or 2 when it
     * lies between required and ideal; the reverse geocode callbacks read it later to decide how
     * much of the address to keep.
     */
    private int _IHailAccuracy_Level = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The parent tab's ordinal is passed as "ParentTab" to every child screen started from here.
	setParentTab(ActivityTabType.Home);

	setContentView(R.layout.activity_create_booking);

	TaxiBookerModel Model = TaxiBookerModel.instance();

	// Registered here and removed only in onDestroy, so the lists keep updating while the activity
	// is paused; updates arrive on whatever thread the model uses.
	Model.addFavouritesChangeListener(_FavouritesResultListener);
	Model.addQuickLocationsChangeListener(_QuickLocationsResultListener);
	Model.addRecentPickupsChangeListener(_RecentPickupsResultListener);

	_TelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	// The listener is only created when a TelephonyManager exists, matching the guard that hides
	// the call button.
	_PhoneStateListener = _TelephonyManager == null ? null : new CallEndedListener();

	TwoLineTableCell CallButton = (TwoLineTableCell) findViewById(R.id.call_telop_btn);

	// The phone number stored as the tag is what callOperatorClicked checks before opening the
	// confirm menu.
	if (_TelephonyManager != null) {
	    String CallBtnTxt = String.format(getString(R.string.call_now), Model.taxiCompany().getCompanyName());

	    CallButton.setTitle(CallBtnTxt);
	    CallButton.setTag(Model.taxiCompany().getTelopContactNumber());
	    registerForContextMenu(CallButton);
	} else {
	    CallButton.setVisibility(View.GONE);
	}

	// Registering the title view routes its long press to onCreateContextMenu, which does not
	// build anything for it and leaves it to the superclass.
	View TitleView = findViewById(R.id.title_view);
	registerForContextMenu(TitleView);

	TwoLineTableCell CreateBookingButton = (TwoLineTableCell) findViewById(R.id.enter_address);
	CreateBookingButton.setOnClickListener(_OnEnterClick);

	TwoLineTableCell EnterPlaceButton = (TwoLineTableCell) findViewById(R.id.enter_place);
	EnterPlaceButton.setOnClickListener(_OnPlaceClick);

	// Refreshes the static address table's appearance once its rows exist.
	LinearLayoutEx AddressList = (LinearLayoutEx) findViewById(R.id.address_lv);
	AddressList.updateTable();

    }

    @Override
    public void onResume() {
	super.onResume();

	// Re-registered on each resume; the logout confirm items are then handled by the superclass in
	// onContextItemSelected.
	Button LogoutButton = (Button) findViewById(R.id.logout_button);
	registerForContextMenu(LogoutButton);

	Button IHailButton = (Button) findViewById(R.id.ihail_button);

	TaxiBookerModel Model = TaxiBookerModel.instance();

	// The iHail button stays disabled with an explanatory label when the device has no GPS, so the
	// location listener is never added in that case.
	if (Model.gpsAvailable()) {
	    IHailButton.setOnClickListener(_OnIHailClick);

	    // Paired with the removal in onPause, so fixes update the button only while this screen is
	    // in the foreground.
	    Model.addLocationListener(_LocationListener);

	    // With no fix yet the button is disabled until the first onLocationChanged makes it
	    // clickable again.
	    if (Model.lastLocation() == null) {
		IHailButton.setText(getString(R.string.waiting_for_gps_signal));
		IHailButton.setClickable(false);
	    }
	} else {
	    IHailButton.setText(getString(R.string.ihail_not_supported_on_this_device));
	    IHailButton.setClickable(false);
	}

    }

    @Override
    public void onPause() {
	super.onPause();

	TaxiBookerModel Model = TaxiBookerModel.instance();

	// Must mirror onResume: the listener is removed only when gpsAvailable() was true, and so was
	// added.
	if (Model.gpsAvailable()) {
	    Button IHailButton = (Button) findViewById(R.id.ihail_button);
	    IHailButton.setOnClickListener(null);
	    Model.removeLocationListener(_LocationListener);
	}

    }

    @Override
    public void onDestroy() {
	super.onDestroy();

	TaxiBookerModel Model = TaxiBookerModel.instance();

	// Undoes the three registrations from onCreate; without this the model keeps references to
	// this destroyed activity.
	Model.removeFavouritesChangeListener(_FavouritesResultListener);
	Model.removeQuickLocationsChangeListener(_QuickLocationsResultListener);
	Model.removeRecentPickupsChangeListener(_RecentPickupsResultListener);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	// Android caches a dialog per id after the first creation, so the shared message and OK action
	// are built once per id.
	switch (id) {
	case _IHAIL_SUBURB_ERROR_DIALOG:
	case _IHAIL_STREET_ERROR_DIALOG:
	    CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(currentContext(this));

	    String TitleStr = getString(R.string.ihail_error);
	    CustomBuilder
		    .setTitle(TitleStr)
		    .setMessage(
			    R.string.your_gps_does_not_have_a_clear_enough_view_of_the_sky_to_be_accurate_for_use_)
		    .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();

			    BookingDirectoryAddress Addr = new BookingDirectoryAddress();

			    // Pressing OK falls back to the manual address screen with an empty address, so a
			    // failed GPS lookup still leads to a booking path.
			    editPickupAddress(Addr);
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

	// Only the call button is a TwoLineTableCell among the views registered for context menus;
	// title and logout views fall through to the superclass.
	if (v instanceof TwoLineTableCell) {
	    menu.clear();
	    // The header is the call_now string, formatted with the company name, then wrapped in "%s
	    // now?".
	    menu.setHeaderTitle(String.format("%s now?", String.format(getString(R.string.call_now), TaxiBookerModel
		    .instance().taxiCompany().getCompanyName())));

	    MenuInflater SubmitBookingInflater = getMenuInflater();
	    SubmitBookingInflater.inflate(R.menu.call_telop_context_menu, menu);
	}
	// Called for every view so the superclass can add its own menu, such as the logout
	// confirmation.
	super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

	// Yes dials the operator and reports the item handled; both "no" items just close the menu by
	// returning true.
	if (item.getItemId() == R.id.yes_item) {
	    makeCall(TaxiBookerModel.instance().taxiCompany().getTelopContactNumber());
	} else if (item.getItemId() == R.id.no_item) {
	    return true;
	} else if (item.getItemId() == R.id.yes_logout_item) {
	    // Logout confirmation is handled by the superclass; any other item returns false so the
	    // system keeps looking for a handler.
	    return super.onContextItemSelected(item);
	} else if (item.getItemId() == R.id.no_logout_item) {
	    return true;
	} else
	    return false;

	return true;
    }

    // Click Handlers --------------------------------------------------------------

    public void callOperatorClicked(View view) {
	// Wired from the layout; the tag holds the operator number set in onCreate, and an empty
	// number means no confirm menu opens.
	TwoLineTableCell CallButton = (TwoLineTableCell) view;
	String PhoneNumber = CallButton.getTag().toString();
	if (!TextUtils.isEmpty(PhoneNumber)) {
	    openContextMenu(view);
	}
    }

    public void logoutClicked(View view) {
	openContextMenu(view);
    }

    // Activity Switching Methods --------------------------------------------------

    public void editPickupAddress(BookingDirectoryAddress addr) {
	// Opens the address editor for the pickup; the FinishHandler extra names the method here that
	// is expected to receive the result, so that name and pickupFinishWithCode must stay in step.
	Intent NextActivity = new Intent(parentGroup(), AddressActivity.class);
	NextActivity.putExtra("ParentTab", parentTab().ordinal());
	NextActivity.putExtra("Address", addr);
	NextActivity.putExtra("FinishHandler", "pickupFinishWithCode");
	group().startChildActivity("AddressActivity", getString(R.string.pickup_address), NextActivity, activityId(),
		group().getCurrentActivityId());
    }

    public void pickupFinishWithCode(boolean isDone, Object address) {
	// Closes every child above this screen before deciding what to do, so cancelling the editor
	// simply returns here.
	group().finishExcept(activityId());
	if (isDone) {
	    // The result object is cast to IAddressDetails, so the address screen must hand back an
	    // object of that type when isDone is true.
	    Booking NewBooking = TaxiBookerModel.instance().createBookingFromLocation(new BookingLocation((IAddressDetails) address));
	    NewBooking.setBookingCreationMethod(BookingCreationMethod.EnterAddress);

	    Intent NextActivity = new Intent(parentGroup(), BookingActivity.class);
	    NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    NextActivity.putExtra("Booking", NewBooking);
	    NextActivity.putExtra("FinishHandler", "bookingFinished");
	    group().startChildActivity("BookingActivity", getString(R.string.booking), NextActivity, activityId(),
		    group().getCurrentActivityId());
	}
    }

    /**
     * Same flow as pickupFinishWithCode but driven by the places screen, and it also records the
     * booking as EnterAddress.
     */
    public void placeFinishWithCode(boolean isDone, BookingPlace place) {
	group().finishExcept(activityId());
	if (isDone) {
	    Booking NewBooking = TaxiBookerModel.instance().createBookingFromLocation(new BookingLocation(place));
	    NewBooking.setBookingCreationMethod(BookingCreationMethod.EnterAddress);

	    Intent NextActivity = new Intent(parentGroup(), BookingActivity.class);
	    NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    NextActivity.putExtra("Booking", NewBooking);
	    NextActivity.putExtra("FinishHandler", "bookingFinished");
	    group().startChildActivity("BookingActivity", getString(R.string.booking), NextActivity, activityId(),
		    group().getCurrentActivityId());
	}
    }

    /**
     * Used by the iHail screen, through its EditAddressHandler extra, to switch to manual editing;
     * the editor's result then returns through pickupFinishWithCode like a typed address.
     */
    public void editIHailAddress(IAddressDetails addr) {
	Intent NextActivity = new Intent(parentGroup(), AddressActivity.class);
	NextActivity.putExtra("ParentTab", parentTab().ordinal());
	NextActivity.putExtra("Address", addr);
	NextActivity.putExtra("FinishHandler", "pickupFinishWithCode");
	group().startChildActivity("AddressActivity", getString(R.string.pickup_address), NextActivity, activityId(),
		group().getCurrentActivityId());
    }

    /**
     * Only a Booking result opens the booking screen; any other object, or a cancel, just leaves
     * this screen showing after the children are closed.
     */
    public void iHailFinishedWithCode(boolean isDone, Object obj) {
	group().finishExcept(activityId());
	if (isDone) {
	    if (obj instanceof Booking) {
		Intent NextActivity = new Intent(parentGroup(), BookingActivity.class);
		NextActivity.putExtra("ParentTab", parentTab().ordinal());
		NextActivity.putExtra("Booking", (Booking) obj);
		NextActivity.putExtra("FinishHandler", "bookingFinished");
		group().startChildActivity("BookingActivity", getString(R.string.booking), NextActivity, activityId(), group()
			.getCurrentActivityId());
	    }
	}

    }

    /**
     * Set as FinishHandler for each booking screen started here; it closes only the current child.
     */
    public void bookingFinished() {
	group().finishCurrent();
    }

    // Event Handlers
    // -----------------------------------------------------------------

    private OnClickListener _OnEnterClick = new OnClickListener() {
	@Override
	public void onClick(View view) {
	    // A new empty address means the editor opens with blank fields.
	    BookingDirectoryAddress Addr = new BookingDirectoryAddress();

	    editPickupAddress(Addr);
	}
    };

    private OnClickListener _OnPlaceClick = new OnClickListener() {
	@Override
	public void onClick(View view) {
	    // No Address extra is sent; the places screen reports back through placeFinishWithCode.
	    Intent NextActivity = new Intent(parentGroup(), PlacesActivity.class);
	    NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    NextActivity.putExtra("FinishHandler", "placeFinishWithCode");
	    group().startChildActivity("PlacesActivity", getString(R.string.place), NextActivity, activityId(),
		    group().getCurrentActivityId());
	}
    };

    private OnClickListener _OnIHailClick = new OnClickListener() {
	@Override
	public void onClick(View view) {
	    // Any state other than GpsEnabled, including a GpsDisabled click that onGPSStateChanged
	    // allows, goes to the GPS settings prompt at the bottom.
	    if (TaxiBookerModel.instance().gpsState() == GpsState.GpsEnabled) {
		// Accuracy is a radius, so a smaller value is better; at or below the ideal threshold the
		// full iHail screen opens directly.
		if (_Accuracy <= TaxiBookerModel.instance().remoteSettings().iHailIdealAccuracy()) {
		    Intent NextActivity = new Intent(parentGroup(), IHailActivity.class);
		    NextActivity.putExtra("ParentTab", parentTab().ordinal());
		    NextActivity.putExtra("FinishHandler", "iHailFinishedWithCode");
		    NextActivity.putExtra("EditBookingHandler", "pickupFinishWithCode");
		    NextActivity.putExtra("EditAddressHandler", "editIHailAddress");
		    group().startChildActivity("IHailActivity", getString(R.string.title_activity_ihail), NextActivity, activityId(),
			    group().getCurrentActivityId());
		} else {

		    // Only reached when accuracy is worse than ideal, so exactly one of these two branches
		    // runs; for example, with ideal 20 and required 50, a fix of 80 gives level 1 and a
		    // fix of 35 gives level 2.
		    if (_Accuracy > TaxiBookerModel.instance().remoteSettings().iHailRequiredAccuracy()) {
			_IHailAccuracy_Level = 1;
			_ProgressDialog = ProgressDialog.show(currentContext(CreateBookingActivity.this), "Finding Suburb",
				"Please Wait...");
		    } else if (_Accuracy > TaxiBookerModel.instance().remoteSettings().iHailIdealAccuracy()) {
			_IHailAccuracy_Level = 2;
			_ProgressDialog = ProgressDialog.show(currentContext(CreateBookingActivity.this), "Finding Street",
				"Please Wait...");
		    }

		    // The result listener is replaced on the shared geocode service before the request is
		    // sent, so the answer to this request comes back to the callbacks below.
		    GeocodeAddressService GeoService = TaxiBookerModel.instance().geocodeService();
		    GeoService.setReverseGeocodeResultListener(new IReverseGeocodeResult() {
			@Override
			public void OnSuccess(final BookingDirectoryAddress address) {
			    runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    // The service may call back on a background thread, so the progress dialog is
				    // closed and views are touched only inside runOnUiThread.
				    if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
					_ProgressDialog.cancel();
				    }
				    // The level captured at click time chooses how much of the geocoded address to
				    // trust.
				    switch (_IHailAccuracy_Level) {
				    case 1:
					// At level 1 only the suburb is kept with the coordinate; the street is
					// dropped because the fix is too coarse to place it.
					if (address.directoryAddress().suburb() != null) {
					    BookingDirectoryAddress Address = new BookingDirectoryAddress();

					    Address.setSuburb(address.suburb());

					    Address.setCoord(address.coordinate());

					    // The filled address is copied through its constructor before the editor
					    // opens, so the user fills in the rest by hand.
					    editPickupAddress(new BookingDirectoryAddress(Address));
					} else {
					    showDialog(_IHAIL_SUBURB_ERROR_DIALOG);
					}
					break;
				    case 2:
					// Level 2 needs both suburb and street; a missing suburb is reported before a
					// missing street.
					if (address.directoryAddress().suburb() != null) {
					    if (address.directoryAddress().street() != null) {
						BookingDirectoryAddress Address = new BookingDirectoryAddress();

						Address.setSuburb(address.suburb());
						Address.setStreet(address.street());

						Address.setCoord(address.coordinate());

						editPickupAddress(new BookingDirectoryAddress(Address));
					    } else {
						showDialog(_IHAIL_STREET_ERROR_DIALOG);
					    }
					} else {
					    showDialog(_IHAIL_SUBURB_ERROR_DIALOG);
					}
					break;
				    }
				}
			    });
			}

			@Override
			public void OnFail(String errorMessage) {
			    runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
					_ProgressDialog.cancel();
				    }
				    // On failure the dialog shown depends only on the level; both ids lead to the
				    // same message and the same empty-address fallback.
				    switch (_IHailAccuracy_Level) {
				    case 1:
					showDialog(_IHAIL_STREET_ERROR_DIALOG);
					break;
				    case 2:
					showDialog(_IHAIL_SUBURB_ERROR_DIALOG);
					break;
				    }
				}
			    });

			}
		    });
		    // The request uses the model's last location rather than the fix that set _Accuracy,
		    // so the two may come from different updates.
		    Coordinate CurrentLocationCoordinate = new Coordinate();
		    CurrentLocationCoordinate.setLatitude(TaxiBookerModel.instance().lastLocation().getLatitude());
		    CurrentLocationCoordinate.setLongitude(TaxiBookerModel.instance().lastLocation().getLongitude());
		    GeoService.reverseGeocodeFromCoordinate(CurrentLocationCoordinate);
		}
	    } else {
		// NEW_TASK is set so the settings prompt can start as its own task from this child
		// context.
		Intent GPSDialog = new Intent(CreateBookingActivity.this, GPSDialogActivity.class);
		GPSDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(GPSDialog);
	    }
	}
    };

    private IFavouritesChangedListener _FavouritesResultListener = new IFavouritesChangedListener() {
	@Override
	public void onFavoutitesChange(final GetFavouritesResponse favourites) {
	    // Model callbacks may not run on the UI thread, so rebuilding the list is posted to it.
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    updateFavourites(favourites);
		}
	    });

	}
    };

    private OnClickListener _EditFavourite = new OnClickListener() {
	@Override
	public void onClick(View view) {
	    // Get favourite details and create booking object.
	    IAddressDetails Address = new BookingFavourite((BookingFavourite) view.getTag());
	    // Each tap builds a fresh Booking with an empty remark on the pickup, then opens the
	    // booking screen with an empty title.
	    Booking NewBooking = new Booking();
	    NewBooking.setPickup(new BookingLocation(Address));
	    NewBooking.pickup().setRemark(new BookingRemark());
	    NewBooking.setBookingCreationMethod(BookingCreationMethod.Favourite);

	    // Start booking activity with created booking.
	    Intent NextActivity = new Intent(parentGroup(), BookingActivity.class);
	    NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    NextActivity.putExtra("Booking", NewBooking);
	    NextActivity.putExtra("FinishHandler", "bookingFinished");
	    group().startChildActivity("BookingActivity", "", NextActivity, activityId(), group().getCurrentActivityId());
	}
    };

    private IQuickLocationsChangedListener _QuickLocationsResultListener = new IQuickLocationsChangedListener() {
	@Override
	public void onQuickLocationsChange(final GetQuickLocationsResponse quickLocations) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    updateQuickLocations(quickLocations);
		}
	    });
	}
    };

    private OnClickListener _EditQuickLocation = new OnClickListener() {
	@Override
	public void onClick(View view) {
	    // Get quick location details and create booking object.
	    IAddressDetails Address = (IAddressDetails) view.getTag();
	    Booking NewBooking = new Booking();
	    NewBooking.setPickup(new BookingLocation(Address));
	    NewBooking.pickup().setRemark(new BookingRemark());
	    NewBooking.setBookingCreationMethod(BookingCreationMethod.QuickLocation);

	    // Start booking activity with created booking.
	    Intent NextActivity = new Intent(parentGroup(), BookingActivity.class);
	    NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    NextActivity.putExtra("Booking", NewBooking);
	    NextActivity.putExtra("FinishHandler", "bookingFinished");
	    group().startChildActivity("BookingActivity", "", NextActivity, activityId(), group().getCurrentActivityId());
	}
    };

    private IRecentPickupsChangeListener _RecentPickupsResultListener = new IRecentPickupsChangeListener() {
	@Override
	public void onRecentPickupsChange(final RecentLocations recentPickups) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    updateRecentPickups(recentPickups);

		}
	    });
	}
    };

    private OnClickListener _EditRecentPikcup = new OnClickListener() {
	@Override
	public void onClick(View view) {
	    // Get recent pickup details and create booking object.
	    IAddressDetails Address = (IAddressDetails) view.getTag();
	    Booking NewBooking = new Booking();
	    NewBooking.setPickup(new BookingLocation(Address));
	    NewBooking.pickup().setRemark(new BookingRemark());
	    NewBooking.setBookingCreationMethod(BookingCreationMethod.QuickLocation);

	    // Start booking activity with created booking.
	    Intent NextActivity = new Intent(parentGroup(), BookingActivity.class);
	    NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    NextActivity.putExtra("Booking", NewBooking);
	    NextActivity.putExtra("FinishHandler", "bookingFinished");
	    group().startChildActivity("BookingActivity", "", NextActivity, activityId(), group().getCurrentActivityId());
	}
    };

    /**
     * Rebuilds the favourites section from scratch each time; a null or empty list hides both the
     * header and the list.
     */
    private void updateFavourites(GetFavouritesResponse favourites) {
	final TextView Header = (TextView) findViewById(R.id.fav_loc_tv);
	final ViewGroup FavouritesList = (ViewGroup) findViewById(R.id.favourite_locs_lv);

	if (favourites.list() != null && favourites.list().size() != 0) {
	    Header.setVisibility(View.VISIBLE);
	    FavouritesList.setVisibility(View.VISIBLE);

	    // Clearing first stops cells from piling up when the model sends repeated updates.
	    FavouritesList.removeAllViews();

	    ListIterator<BookingFavourite> FavouritesIterator = favourites.list().listIterator();

	    while (FavouritesIterator.hasNext()) {
		BookingFavourite CurrentFavourite = FavouritesIterator.next();

		TwoLineTableCell FavouriteCell = new TwoLineTableCell(this);

		FavouriteCell.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
		FavouriteCell.setTitle(getLine1(CurrentFavourite));
		FavouriteCell.setDesc(getLine2(CurrentFavourite));

		FavouriteCell.setOnClickListener(_EditFavourite);

		// The tag carries the favourite itself so _EditFavourite can rebuild the booking from the
		// tapped cell.
		FavouriteCell.setTag(CurrentFavourite);

		FavouritesList.addView(FavouriteCell);
	    }

	    ((LinearLayoutEx) FavouritesList).updateTable();
	} else {
	    Header.setVisibility(View.GONE);
	    FavouritesList.setVisibility(View.GONE);
	}
    }

    /**
     * Same rebuild pattern as updateFavourites, for quick locations and _EditQuickLocation.
     */
    private void updateQuickLocations(GetQuickLocationsResponse quickLocations) {
	final TextView Header = (TextView) findViewById(R.id.quick_loc_tv);
	final ViewGroup QuickLocationList = (ViewGroup) findViewById(R.id.quick_locs_lv);

	if (quickLocations.list() != null && quickLocations.list().size() != 0) {
	    Header.setVisibility(View.VISIBLE);
	    QuickLocationList.setVisibility(View.VISIBLE);

	    QuickLocationList.removeAllViews();

	    ListIterator<BookingQuickLocation> QuickLocationsIterator = quickLocations.list().listIterator();

	    while (QuickLocationsIterator.hasNext()) {
		BookingQuickLocation CurrentQuickLocation = QuickLocationsIterator.next();

		TwoLineTableCell QuickLocationCell = new TwoLineTableCell(this);

		QuickLocationCell.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
		QuickLocationCell.setTitle(getLine1(CurrentQuickLocation));
		QuickLocationCell.setDesc(getLine2(CurrentQuickLocation));

		QuickLocationCell.setOnClickListener(_EditQuickLocation);

		QuickLocationCell.setTag(CurrentQuickLocation);

		QuickLocationList.addView(QuickLocationCell);
	    }

	    ((LinearLayoutEx) QuickLocationList).updateTable();
	} else {
	    Header.setVisibility(View.GONE);
	    QuickLocationList.setVisibility(View.GONE);
	}
    }

    /**
     * Same rebuild pattern for recent pickups, whose list holds plain IAddressDetails.
     */
    private void updateRecentPickups(RecentLocations recentPikcups) {
	final TextView Header = (TextView) findViewById(R.id.recent_loc_tv);
	final ViewGroup RecentLocationList = (ViewGroup) findViewById(R.id.recent_locs_lv);

	if (recentPikcups.list() != null && recentPikcups.list().size() != 0) {
	    Header.setVisibility(View.VISIBLE);
	    RecentLocationList.setVisibility(View.VISIBLE);

	    RecentLocationList.removeAllViews();

	    ListIterator<IAddressDetails> RecentLocationsIterator = recentPikcups.list().listIterator();

	    while (RecentLocationsIterator.hasNext()) {
		IAddressDetails CurrentRecentLocation = RecentLocationsIterator.next();

		TwoLineTableCell RecentLocationCell = new TwoLineTableCell(this);

		RecentLocationCell.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
		RecentLocationCell.setTitle(getLine1(CurrentRecentLocation));
		RecentLocationCell.setDesc(getLine2(CurrentRecentLocation));

		RecentLocationCell.setOnClickListener(_EditRecentPikcup);

		RecentLocationCell.setTag(CurrentRecentLocation);

		RecentLocationList.addView(RecentLocationCell);
	    }

	    ((LinearLayoutEx) RecentLocationList).updateTable();
	} else {
	    Header.setVisibility(View.GONE);
	    RecentLocationList.setVisibility(View.GONE);
	}
    }

    /**
     * Shows the entry's name when it has one, else the first address line.
     */
    private String getLine1(IAddressDetails details) {
	return (!TextUtils.isEmpty(details.name()) ? details.name() : details.addressLine1());
    }

    /**
     * When a name is shown above, the address below drops a leading copy of it; for example, name
     * "Home" with full address "Home 12 Smith St" gives "12 Smith St".
     */
    private String getLine2(IAddressDetails details) {
	String Line2;
	if (!TextUtils.isEmpty(details.name())) {
	    String Line1 = details.name();
	    // If the full address does not start with the name, it is shown whole.
	    Line2 = details.fullAddress().startsWith(Line1) ? details.fullAddress().substring(Line1.length()).trim() : details
		    .fullAddress();
	} else {
	    Line2 = details.addressLine2();
	}
	return Line2;
    }

    /**
     * Keeps the iHail button's colour, label and clickability in step with GPS fixes and state
     * changes; the callbacks post to the UI thread before touching the button.
     */
    private ILocationListener _LocationListener = new ILocationListener() {
	@Override
	public void onLocationChanged(final Location location) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    Button IHailButton = (Button) findViewById(R.id.ihail_button);
		    IHailButton.setClickable(true);
		    // Stored for the click handler, so a click always judges the most recent fix seen
		    // while this screen was resumed.
		    _Accuracy = location.getAccuracy();
		    // Three bands: worse than required is bad, between required and ideal is required, at
		    // or under ideal is ideal; the click handler uses the same boundaries.
		    if (_Accuracy > TaxiBookerModel.instance().remoteSettings().iHailRequiredAccuracy()) {
			final Drawable Background = getResources().getDrawable(R.drawable.ihail_gradient_bad);
			IHailButton.setBackgroundDrawable(Background);
			IHailButton.setTextColor(getResources().getColor(R.color.ihail_bad));
		    } else if (_Accuracy > TaxiBookerModel.instance().remoteSettings().iHailIdealAccuracy()) {
			final Drawable Background = getResources().getDrawable(R.drawable.ihail_gradient_required);
			IHailButton.setBackgroundDrawable(Background);
			IHailButton.setTextColor(getResources().getColor(R.color.ihail_required));
		    } else {
			final Drawable Background = getResources().getDrawable(R.drawable.ihail_gradient_ideal);
			IHailButton.setBackgroundDrawable(Background);
			IHailButton.setTextColor(getResources().getColor(R.color.ihail_ideal));
		    }
		    // The label shows the current accuracy through the model's friendlyDistance formatter.
		    IHailButton.setText(getString(R.string.ihail) + " - "
			    + TaxiBookerModel.instance().friendlyDistance(_Accuracy) + " accuracy");
		}
	    });
	}

	@Override
	public void onGPSStateChanged(final GpsState state) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    Button IHailButton = (Button) findViewById(R.id.ihail_button);
		    // When GPS is off the button stays clickable so a tap can open the GPS settings
		    // prompt; any other state waits for a new fix.
		    if (state == GpsState.GpsDisabled) {
			IHailButton.setClickable(true);
			IHailButton.setText(getString(R.string.ihail_no_gps));
		    } else {
			IHailButton.setText(getString(R.string.waiting_for_gps_signal));
			IHailButton.setClickable(false);
		    }
		}
	    });

	}
    };

    // Call Listener methods

    private void makeCall(String phoneNum) {
	// The call-state listener is attached before dialling so it sees the call go off-hook and back
	// to idle.
	_TelephonyManager.listen(_PhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	// ACTION_CALL dials at once instead of opening the dialer, so the confirm menu is the only
	// prompt.
	Intent CallIntent = new Intent(Intent.ACTION_CALL);
	CallIntent.setData(Uri.parse(String.format("tel:%s", phoneNum)));

	startActivity(CallIntent);
    }

    /**
     * Watches a single outgoing call and detaches itself once the call has ended.
     */
    class CallEndedListener extends PhoneStateListener {
	private boolean _IsCalled;

	public CallEndedListener() {
	    _IsCalled = false;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
	    super.onCallStateChanged(state, incomingNumber);

	    // Idle states seen before the call goes off-hook are ignored, so attaching the listener
	    // does not end it early.
	    if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
		_IsCalled = true;
	    }

	    if ((_IsCalled == true) && (state == TelephonyManager.CALL_STATE_IDLE)) {
		_IsCalled = false;
		// Stops listening after the off-hook to idle change and resets the flag, so the same
		// listener can be attached again for the next call.
		_TelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
	    }
	}
    }
}
