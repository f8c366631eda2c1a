/*
 * Runs the hail screen, a map where the user picks a pickup point whose street and suburb are
 * reverse-geocoded and shown. The camera first jumps to the configured city centre. Once a map
 * exists, setUpMap creates a LocationServicesHelper and a DragHandler. The helper's first fix adds
 * the marker and then switches the helper to a follow-the-fix listener. Both that first fix and
 * every drag end lead to geoLocateNewLocation, which allows one reverse geocode per 3 s and holds
 * back at most one later request. Each result replaces bookingInfo. The buttons read bookingInfo
 * to choose between the pickup entry, pickup edit and review screens, all started through
 * Home.group.
 */
package com.obdezo.taxibooker.bitskillz.hail;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activitygroups.Home;
import com.obdezo.taxibooker.bitskillz.async.GeocodeProvider;
import com.obdezo.taxibooker.bitskillz.booking.BookingReviewActivity;
import com.obdezo.taxibooker.bitskillz.booking.PickupBookingActivity;
import com.obdezo.taxibooker.bitskillz.booking.PickupEditActivity;
import com.obdezo.taxibooker.bitskillz.gui.Markers;
import com.obdezo.taxibooker.bitskillz.gui.OnDragNotifyingRelativeLayout;
import com.obdezo.taxibooker.bitskillz.maps.MapActivity;
import com.obdezo.taxibooker.bitskillz.maps.NearbyTaxisOverlay;
import com.obdezo.taxibooker.bitskillz.misc.AppConstants;
import com.obdezo.taxibooker.bitskillz.misc.AppUtils;
import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.bitskillz.misc.IAppPreferences;
import com.obdezo.taxibooker.bitskillz.promo.PromoViewFragment;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IRemoteTask;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.RemoteSettings;
import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

public class HailActivity extends MapActivity implements IRemoteTask {

    @InjectView(tag = "editLocationButton")
    ImageButton editLocationButton;

    @InjectView(tag = "navBarRightButton")
    Button bookTaxiButton;

    @InjectView(tag = "navBarLeftButton")
    Button navBarLeftButton;

    @InjectView(tag = "streetName")
    TextView streetNameView;

    @InjectView(tag = "suburbName")
    TextView suburbNameView;

    @InjectView(tag = "locationInfo")
    ViewGroup locationInfo;

    @InjectView(tag = "hailProgressBar")
    ProgressBar progressBar;

    @InjectView(tag = "crosshairs")
    View crossHairs;

    @Inject
    GeocodeProvider geocodeProvider;

    @Inject
    NearbyTaxisOverlay taxisOverlay;

    @Inject
    TaxiBookerModel taxiBookerModel;

    @Inject
    IAppPreferences appPreferences;

    /**
     * Replaced with a fresh instance whenever a geocode result arrives. A null pickup address
     * means no usable location yet, and both the edit and book buttons then open the pickup entry
     * screen.
     */
    private BookingRequestInfo bookingInfo;
    private LocationServicesHelper locationServicesHelper;
    private PromoViewFragment promoViewFragment;
    /**
     * -1 means no reverse geocode has started yet. Otherwise it holds the wall-clock millis when
     * the latest one started, which the 3 s throttle measures from.
     */
    private long lastReverseGeoAttemptTime = -1;
    /**
     * The single delayed geocode posted on progressBar. Every call removes it first, so at most
     * one held request waits at any time.
     */
    private Runnable heldGeocode;
    private DragHandler dragHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookingInfo = new BookingRequestInfo();

        setContentView(R.layout.hail_root);

        // The callback moves the camera straight to the remote settings' city centre at the
        // default zoom, without animation. This gives the map a starting view before any location
        // fix arrives.
        createMapFragment(new GenericCallback() {
            @Override
            public void execute() {
                RemoteSettings remoteSettings = taxiBookerModel.remoteSettings();
                LatLng cityCentre = new LatLng(remoteSettings.getCityCentreLatitude(), remoteSettings.getCityCentreLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(cityCentre, AppConstants.Map.DEFAULT_ZOOM));
            }
        });

        configureButtons();
        configureNavbar();
        configurePromoFragment();
    }

    private void configurePromoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        promoViewFragment = new PromoViewFragment();
        ft.add(R.id.promo_view_container, promoViewFragment);
        ft.commit();

        // The promo fragment is registered as the overlay's ETA listener right after it is added.
        // The overlay itself is attached to the map only in the first location callback.
        taxisOverlay.setEtaListener(promoViewFragment);
    }

    private void configureNavbar() {
        TextView title = (TextView) findViewById(R.id.navbar_title);
        title.setText(getString(R.string.ihail_title));

        navBarLeftButton.setVisibility(View.VISIBLE);
        navBarLeftButton.setBackgroundResource(R.drawable.btn_bg_left_hail);

        bookTaxiButton.setVisibility(View.VISIBLE);
        bookTaxiButton.setText(getString(R.string.book_taxi));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        setUpMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The helper stays null until setUpMap has run with a map, so a pause before that has
        // nothing to disconnect.
        if(locationServicesHelper != null) {
            locationServicesHelper.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMap();

        if (locationServicesHelper != null) {
            locationServicesHelper.connect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taxisOverlay.removeFromMap();
    }

    /**
     * Back closes the whole app through the model rather than leaving just this screen.
     */
    @Override
    public void onBackPressed() { taxiBookerModel.closeApp(appPreferences); }

    /**
     * Sets up the location services helper and the drag handler once the map is available
     */
    protected void setUpMap() {
        // Runs from both onResume and onPostResume. Because the helper is never reset to null, the
        // body runs once per activity instance: the first time map is non-null.
        if (map != null && locationServicesHelper == null) {
            locationServicesHelper = new LocationServicesHelper(this);
            // The first fix goes to the initial callback, which then swaps itself out for the
            // general callback.
            locationServicesHelper.onLocationChangedListener = getInitialLocationCallback();
            locationServicesHelper.requestLocationUpdate();

            dragHandler = new DragHandler(this);

            // The drag listener sits on the mapHolder layout. This activity acts as the
            // DragHandler's MappingView, which supplies the crosshairs and the marker.
            OnDragNotifyingRelativeLayout topLevelView = (OnDragNotifyingRelativeLayout)findViewById(R.id.mapHolder);
            topLevelView.setOnDragStateListener(dragHandler);
        }
    }

    @Override
    public View getCrossHairs() {
        return crossHairs;
    }

    /**
     * To be executed when first notified of the phones geolocation, after initial map movement
     */
    private LocationListener getInitialLocationCallback() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                taxiBookerModel.setLastKnownLocation(location); //set the applications last known location
                LatLng latLng = AppUtils.getLatLng(location);
                map.animateCamera( CameraUpdateFactory.newLatLngZoom(latLng, AppConstants.Map.DEFAULT_ZOOM), AppConstants.Map.INITIAL_PAN_DURATION, AppConstants.Map.EMPTY_CALLBACK);

                // The only place the marker is created. It must exist before the general callback
                // is installed on the next line, because that callback moves it without a null
                // check.
                currentLocationMarker = map.addMarker(Markers.getHailingStreetViewGuy().position(latLng));
                // From here on, fixes only move the marker and the map. Only the first fix starts
                // a geocode through this path.
                locationServicesHelper.onLocationChangedListener = getGeneralLocationCallback();

                geoLocateNewLocation(latLng);

                //add taxis overlay to the map
                if(!taxisOverlay.attachedToMap()) {
                    // The overlay is attached once, on the first fix, and is removed in onDestroy.
                    taxisOverlay.addToMap(map);
                }
            }
        };
    }
    
    private LocationListener getGeneralLocationCallback() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LatLng latLng = AppUtils.getLatLng(location);
                // The marker is non-null here because it was added before this listener was
                // installed.
                currentLocationMarker.setPosition(latLng);

                moveMap(latLng);
            }
        };
    }

    @Override
    public void geoLocateNewLocation(final LatLng latLng) {
        // The spinner and hidden info show even when throttling holds the request back; a held
        // position is geocoded once the 3 s have passed.
        progressBar.setVisibility(View.VISIBLE);
        hideLocationInfo();
        // Dropping the held Runnable before anything else means a newer position always replaces
        // an older one that is still waiting.
        progressBar.removeCallbacks(heldGeocode);

        //allow reverse geocoding attempts to occur at a maximum rate of 1 every 3 seconds.
        if(allowReverseGeocode()) {
            Log.i("TaxiBooker", "geolocating new position" + latLng);
            // The timestamp is taken when the request starts, not when it completes, so a slow
            // geocode does not extend the 3 s window.
            lastReverseGeoAttemptTime = System.currentTimeMillis();
            geocodeProvider.reverseGeocode(latLng, new GeocodeProvider.OnReverseGeoCompleteListener() {
                @Override
                public void results(List<IAddressDetails> geoLocations) {
                    // Runs for every result, found or not. Afterwards the helper is disconnected,
                    // so location updates stop until onResume connects it again.
                    progressBar.setVisibility(View.GONE);
                    // Only the first result is used. An empty list shows "address not found" and
                    // drops the previous pickup.
                    if (geoLocations.size() > 0) {
                        IAddressDetails locationDetails = geoLocations.get(0);
                        applyLocation(locationDetails);

                        //update the nearby taxis overlay
                        taxisOverlay.updateNewLocation(latLng);
                    } else {
                        locationUpdateFailed();
                    }

                    //stop receiving location updates
                    locationServicesHelper.disconnect();
                }
            });
        } else {
            heldGeocode = new Runnable() {
                @Override
                public void run() {
                    geoLocateNewLocation(latLng);
                }
            };
            // The delay targets the moment just past the throttle window. For example, if the last
            // attempt was at 10000 and now is 11200, the delay is 3001 - 1200 = 1801 ms. The call
            // then fires at 13001, where 3001 > 3000 passes the strict check in
            // allowReverseGeocode.
            progressBar.postDelayed(heldGeocode, 3001 - (System.currentTimeMillis() - lastReverseGeoAttemptTime));
        }
    }

    private boolean allowReverseGeocode() {
        // True before the first geocode or once more than 3000 ms have passed. At exactly 3000 ms
        // the request is still held.
        return lastReverseGeoAttemptTime == -1 ||
                System.currentTimeMillis() - lastReverseGeoAttemptTime > 3000L;
    }

    private void configureButtons() {
        editLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pickup address, the button opens the blank pickup entry screen.
                // Otherwise it opens the edit screen seeded with the current address.
                if(bookingInfo.getPickupAddress()==null) {
                    moveToPickupBookingScreen();
                } else {
                    moveToEditPickupScreen();
                }
            }
        });

        //alter the booking button if bookings have optional destinations
        if(taxiBookerModel.getAcl().bookingDestinationOptional()) {
            bookTaxiButton.setBackgroundResource(R.drawable.btn_book_taxi);
        }
        
        bookTaxiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //invalid address information, request the booking information is first supplied
                if (inValidPickupAddress()) {
                    // This also covers the state after locationUpdateFailed, which leaves the
                    // pickup address null.
                    moveToPickupBookingScreen();
                } else {
                    moveToBookingReviewScreen();
                }
            }
        });

        navBarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TaxiBooker", "left nav button hit, creating blank booking for review");
                moveToPickupBookingScreen();
            }
        });
    }

    private boolean inValidPickupAddress() {
        // True for a null address, or for one whose isValidAddress returns false.
        return bookingInfo.getPickupAddress() == null ||
                (bookingInfo.getPickupAddress() != null && !bookingInfo.getPickupAddress().isValidAddress());
    }

    private void moveToEditPickupScreen() {
        Intent intent = new Intent(Home.group.getParent(), PickupEditActivity.class);
        intent.putExtra("ParentTab", ActivityTabType.Home.ordinal());
        // The FinishHandler string equals the name of one of this class's public done methods
        // below, so the two must stay in step.
        intent.putExtra("FinishHandler", "pickupActivityDoneWithCode");

        BookingLocation bl = null;
        BookingCreationMethod bcm = null;

        if(bookingInfo != null && bookingInfo.getPickupAddress()!=null) {
            IAddressDetails addressDetails = bookingInfo.getPickupAddress();
            bl = new BookingLocation(addressDetails);
            bcm = bookingInfo.getBookingCreationMethod();
        }

        intent.putExtra("BookingLocation", bl);
        intent.putExtra("BookingCreationMethod", bcm);
        intent.putExtra("IsEditLocation", true);

        String newIntentId = "PickupEditActivity";
        // Parent and intent id are both the current activity id of the group.
        String parent = Home.group.getCurrentActivityId();
        String intentId = Home.group.getCurrentActivityId();
        Home.group.startChildActivity(newIntentId, getString(R.string.pickup), intent, parent, intentId);
    }

    private void moveToBookingReviewScreen() {
        Log.i("TaxiBooker", "book button hit, forwarding -> review screen");
        // The vehicle type falls back to the model's any-car type when the customer has none.
        // These setters change bookingInfo in place, so a later geocode result discards them along
        // with the old request.
        setDefaultVehicleTypeAndPaymentTypeOn(bookingInfo);
        bookingInfo.setPickupTime(Calendar.getInstance()); //sets pickup time to be now.
        bookingInfo.setBookingCreationMethod(BookingCreationMethod.IHail); //sets the creation method to ihail

        Intent intent = new Intent(Home.group.getParent(), BookingReviewActivity.class);
        intent.putExtra("ParentTab", ActivityTabType.Home.ordinal());
        intent.putExtra("FinishHandler", "bookingReviewActivityDone");
        intent.putExtra("BookingRequestInfo", bookingInfo);

        String newIntentId = "BookingReviewActivity";
        String parent = Home.group.getCurrentActivityId();
        String intentId = Home.group.getCurrentActivityId();
        Home.group.startChildActivity(newIntentId, getString(R.string.review), intent, parent, intentId);
    }

    private void moveToPickupBookingScreen() {
        // Always sends a blank pre-booking, so the address geocoded on this screen is not carried
        // into the pickup entry screen.
        BookingRequestInfo reviewInfo = BookingRequestInfo.getBlankPreBookingInfo();

        Intent intent = new Intent(Home.group.getParent(), PickupBookingActivity.class);
        intent.putExtra("ParentTab", ActivityTabType.Home.ordinal());
        intent.putExtra("FinishHandler", "reviewBookingActivityDone");
        // The extra key is the class's simple name, "BookingRequestInfo", which is the same
        // literal key the review screen intent uses.
        intent.putExtra(BookingRequestInfo.class.getSimpleName(), reviewInfo);
        
        String newIntentId = PickupBookingActivity.class.getSimpleName();
        String parent = Home.group.getCurrentActivityId();
        String intentId = Home.group.getCurrentActivityId();
        Home.group.startChildActivity(newIntentId, getString(R.string.review_section_pickup), intent, parent, intentId);
    }

    private void setDefaultVehicleTypeAndPaymentTypeOn(BookingRequestInfo reviewInfo) {
        Customer customer = taxiBookerModel.customer();
        reviewInfo.setPaymentMethod(customer.paymentMethod);
        reviewInfo.setVehicleType(customer.getVehicleType() == null ? taxiBookerModel.anyCarType() : customer.getVehicleType());
    }

    @Override
    public void OnRemoteTask(RemoteTask remoteTask, RemoteTaskState state) {
        // On every callback, whatever the state, this activity unregisters from the pickup
        // address's forward-geocode task. When there is no pickup address, nothing happens.
        IAddressDetails bookingDirectoryAddress = bookingInfo.getPickupAddress();

        if(bookingDirectoryAddress!=null) {
            BookingDirectoryAddress bda = bookingDirectoryAddress.directoryAddress();
            bda.forwardGeoCode().removeRemoteTaskListener(this);

            if(bda.coordinate().isValidCoords()) {
                // now we have valid coords move read back from lat/long -> street address
            }
        }
    }

    void applyLocation(IAddressDetails address) {
        streetNameView.setText(address.addressLine1());
        suburbNameView.setText(address.directoryAddress().suburb().name());
        locationInfo.setVisibility(View.VISIBLE);

        // Starts a new request holding only this address. Any payment, vehicle or time set earlier
        // by the book button is dropped.
        bookingInfo = new BookingRequestInfo();
        bookingInfo.setPickupAddress(address);
    }

    void locationUpdateFailed() {
        //todo: what happens if we do not manage to find a location??
        // - a) GPS Disabled?
        Log.w("TaxiBooker", "gps location attempt failed.");
        streetNameView.setText(getString(R.string.address_not_found));
        suburbNameView.setText("");
        locationInfo.setVisibility(View.VISIBLE);
        // A request with no pickup address makes both buttons open the pickup entry screen.
        bookingInfo = new BookingRequestInfo();
    }

    void hideLocationInfo() {
        // Called at the start of every geocode, so old street and suburb text never shows beside
        // the spinner.
        locationInfo.setVisibility(View.GONE);
        streetNameView.setText("");
        suburbNameView.setText("");
    }

    public void reviewBookingActivityDone() {
        // Finishes every child in the group except this activity, returning the user to the map.
        Home.group.finishExcept(HailActivity.class.getSimpleName());
    }
    public void bookingReviewActivityDone() {
        Home.group.finishExcept(HailActivity.class.getSimpleName());
    }
    public void pickupActivityDoneWithCode(boolean autoSheduled, BookingDirectoryAddress mPartialDirectoryAddr) {
        // Finishes only the child on top of the group.
        Home.group.finishCurrent();
    }
}
