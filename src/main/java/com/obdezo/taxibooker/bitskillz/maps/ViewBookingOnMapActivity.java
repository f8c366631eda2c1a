/*
 * Shows a single booking on a map, with a pickup marker and a taxi marker that is added or moved
 * as updates arrive. The booking comes from the "WatchBooking" intent extra. Two listeners feed
 * the screen. A status listener on the booking, active from onResume to onPause, replaces
 * viewedBooking and shows the call and SMS panel once the booking is accepted. A history listener
 * on the model, active from onCreate to onDestroy, looks the booking up by id and refreshes the
 * taxi marker. A context menu on the title bar offers to duplicate the booking, save the pickup as
 * a favourite, or cancel the booking, which runs asynchronously behind a progress dialog.
 */
package com.obdezo.taxibooker.bitskillz.maps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.settings.AddFavouriteActivity;
import com.obdezo.taxibooker.activitygroups.History;
import com.obdezo.taxibooker.bitskillz.TabHelper;
import com.obdezo.taxibooker.bitskillz.acl.Acl;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IBookingHistoryChangedListener;
import com.obdezo.taxibooker.interfaces.IBookingResult;
import com.obdezo.taxibooker.interfaces.IBookingStatusChange;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.BookingHistory;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingStatus;
import com.obdezo.taxibooker.model.BookingStatusEnum;
import com.obdezo.taxibooker.model.BookingTaxi;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ActivityGroupEx;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.web.service.booking.CancelBookingResponse;
import com.obdezo.taxibooker.web.service.booking.CreateBookingResponse;

import roboguice.inject.InjectView;

public class ViewBookingOnMapActivity extends MapActivity implements IBookingStatusChange{

	@Inject
	TaxiBookerModel taxiBookerModel;

	@InjectView(tag="titleBar")
	View titleBar;
	
	@InjectView(tag="titleBarCancel")
	Button leftNavButton;
	
	@InjectView(tag="titleBarDone")
	Button rightNavButton;
	
	@InjectView(tag="navBarTitle")
	TextView navBarTitle;
	
	@InjectView(tag="onApproachButtonPanel")
	View onApproachButtonPanel;
	
	@InjectView(tag="callDriverBtn")
	Button callDriverBtn;
	
	@InjectView(tag="smsDriverBtn")
	Button smsDriverBtn;
	
	@InjectView(tag="actionBtn")
	ImageButton actionBtn;
	
	private TabHelper tabHelper;
	private Booking viewedBooking;
	/**
	 * Both markers stay null until first added; updateMapFrom uses a null taxiMarker to choose
	 * between adding a marker and moving the existing one.
	 */
	private Marker pickupLocationMarker = null;
	private Marker taxiMarker = null;
	private Acl acl;
	/**
	 * Only ever set to true, here or in OnStatusChange, so once the call and SMS panel is allowed
	 * it stays allowed.
	 */
	private boolean bookingAccepted;
	/**
	 * Kept in a field so onDestroy can remove the same instance it registered.
	 */
	private IBookingHistoryChangedListener bookingHistoryChangedListener;

	
	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.maps_v2);
		
		// acl is read first because initialiseOnApproachButtonPanel, called a few lines below,
		// depends on it.
		acl = taxiBookerModel.getAcl();
		Intent sender = getIntent();
		tabHelper = new TabHelper(sender);
		viewedBooking = (Booking)sender.getExtras().get("WatchBooking");
		
		// bookingAccepted has to be set before initialiseOnApproachButtonPanel runs, otherwise the
		// panel is hidden for an already accepted booking.
		if(bookingHasBeenAccepted(viewedBooking.status())){
			bookingAccepted = true;
		}
		
		initialiseOnApproachButtonPanel();
		
		createMapFragment(new GenericCallback()
		{
			@Override
			public void execute(){
				BookingLocation pickupAddress = viewedBooking.pickup();
				LatLng latlng = getLatLngFrom(pickupAddress);
				// Zoom example: an Accepted booking opens at 17.5 and any other status opens at
				// 15; animateZoomOnStatusChange applies the same pair of values later.
				final float DEFAULT_ZOOM = 15f;
				final float ZOOM_LEVEL_ACCEPTED_JOB = 17.5f ;
				float zoomValue = DEFAULT_ZOOM;
				if(bookingHasBeenAccepted(viewedBooking.status())){
					zoomValue = ZOOM_LEVEL_ACCEPTED_JOB;
				}

				
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,  zoomValue));
				String snippet = viewedBooking.pickup().fullAddress();
				// TextUtils.isEmpty is true for both null and "", so a pickup without a name is
				// labelled "Pickup".
				String title = TextUtils.isEmpty(viewedBooking.pickup().name()) ? "Pickup" : viewedBooking.pickup().name();
				pickupLocationMarker = map.addMarker(new MarkerOptions()
				.position(latlng)
				.title(title)
				.snippet(snippet)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.annotation_location)));
				// The taxi marker may open its own info window here; pickup's showInfoWindow runs
				// after it, so pickup's window is the one left open when the screen loads.
				updateMapFrom(viewedBooking);
				pickupLocationMarker.showInfoWindow();
				
			}
		});
		// With IsWatching, only the left button shows, labelled "Booked"; otherwise both are
		// hidden. customiseTitleBar later sets the right button to GONE in either case.
		boolean isWatching = sender.getBooleanExtra("IsWatching", false);
		if(isWatching){
			rightNavButton.setVisibility(View.INVISIBLE);
			leftNavButton.setVisibility(View.VISIBLE);
			leftNavButton.setText("Booked");
		} else {
			leftNavButton.setVisibility(View.INVISIBLE);
			rightNavButton.setVisibility(View.INVISIBLE);
		}

		
		// History updates can arrive off the UI thread, so marker changes are posted with
		// runOnUiThread. The listener is removed at destroy.
		bookingHistoryChangedListener = new IBookingHistoryChangedListener() {

			@Override
			public void onChange(BookingHistory newHistory, boolean overrideChange) {
				Log.w("TaxiBooker", "booking history changed");
				final Booking booking = getBookingFromHistory(newHistory);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						updateMapFrom(booking);						
					}
				});
			}	
		};
		taxiBookerModel.addBookingHistoryChangeListener(bookingHistoryChangedListener);

		customiseTitleBar();
        registerForContextMenu(titleBar);
        // Clears the model's show-on-map flag once this screen has been set up.
        taxiBookerModel.setShowBookingOnMap(Boolean.FALSE);
	}


	private void customiseTitleBar() {
		
		rightNavButton.setVisibility(View.GONE);
		actionBtn.setVisibility(View.VISIBLE);
	}

	
	private void initialiseOnApproachButtonPanel() {
		// acl is re-read here if it is still null, because this method also runs later from
		// OnStatusChange.
		if(acl == null){
			acl = taxiBookerModel.getAcl();
		}
		
		// only show once the booking has been accepted and calling or texting the driver is allowed:
		boolean isVisible = true;
		// Example: accepted, call enabled and text disabled gives a visible panel with the call
		// button shown and the SMS button INVISIBLE (it keeps its slot). If the booking is not
		// accepted, or both actions are disabled, the whole panel is GONE.
		if(!(bookingAccepted && (acl.callDriverEnabled() || acl.textDriverEnabled()))){

			isVisible = false;
		}
		
		if(isVisible){
			onApproachButtonPanel.setVisibility(View.VISIBLE);
			if(acl.callDriverEnabled()){
				callDriverBtn.setVisibility(View.VISIBLE);
			} else {
				callDriverBtn.setVisibility(View.INVISIBLE);
			}
			
			if(acl.textDriverEnabled()){
				smsDriverBtn.setVisibility(View.VISIBLE);
			} else {
				smsDriverBtn.setVisibility(View.INVISIBLE);
			}
		} else {
			onApproachButtonPanel.setVisibility(View.GONE);
		}
		
	}


	private void updateMapFrom(Booking booking) {
		// The title and zoom come from viewedBooking's status, while the booking argument only
		// drives the taxi marker.
		BookingStatus newStatus = viewedBooking.status();
		navBarTitle.setText(newStatus.description());
		animateZoomOnStatusChange(newStatus);
		// Once the booking is PickedUp the panel is hidden; only a later transition to Accepted in
		// OnStatusChange would show it again.
		if(newStatus.status() == BookingStatusEnum.PickedUp){
			onApproachButtonPanel.setVisibility(View.GONE);
		} 
		
		// If there is no map yet, no booking, no taxi, or no taxi coordinate, the taxi marker is
		// left as it is.
		if(map != null){
			if(booking!= null){
				if(booking.taxi() != null){
					if(booking.taxi().coordinate() != null){
						// The existing marker is moved and relabelled rather than a new one being
						// added, so at most one taxi marker exists; its title and snippet come
						// from viewedBooking.
						if(taxiMarker != null){
							Log.i("TaxiBooker", "moving taxi marker to " + this.getLatLng(booking.taxi()));
							taxiMarker.setPosition(getLatLng(booking.taxi()));
							taxiMarker.setTitle(getTaxiCarNumber());
							taxiMarker.setSnippet(getTaxiLastContactTime());
						} else {							
							Log.i("TaxiBooker", "adding taxi location marker at " + this.getLatLng(booking.taxi()));
							taxiMarker = map.addMarker(new MarkerOptions()
							.position(getLatLng(booking.taxi()))
							.title(getTaxiCarNumber())
							.snippet(getTaxiLastContactTime())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.annotation_taxi)));
						}
						taxiMarker.showInfoWindow();
					}
				}
			}
		}
		
	}


	/**
	 * Only the zoom changes and the centre stays put. Accepted gives 17.5; any other status, for
	 * example PickedUp, goes back to 15.
	 */
	private void animateZoomOnStatusChange(BookingStatus newStatus) {
		final float DEFAULT_ZOOM = 15f;
		final float ZOOM_LEVEL_ACCEPTED_JOB = 17.5f ;
		float zoomValue = DEFAULT_ZOOM;
		if(newStatus.status().equals(BookingStatusEnum.Accepted)){
			zoomValue = ZOOM_LEVEL_ACCEPTED_JOB;
		} 
		// The zoom is skipped until the map fragment exists.
		if(map != null){
			map.animateCamera(CameraUpdateFactory.zoomTo(zoomValue));
		}
	}


	@Override
	public void onResume(){
		super.onResume();
		// Registered only while the screen is in the foreground, and paired with the removal in
		// onPause.
		viewedBooking.addBookingStatusChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		viewedBooking.remeoveBookingStatusChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the history listener so the model no longer calls back into this destroyed
		// activity.
		taxiBookerModel.removeBookingHistoryChangeListener(bookingHistoryChangedListener);
	}
	

	private Booking getBookingFromHistory(BookingHistory newHistory) {
		// The booking is found by viewedBooking's id among the active bookings of the new history.
		return newHistory.activeBookings().findBookingById(viewedBooking.bookingId());
	}


	@Override
	public View getCrossHairs() {
		return null;
	}



	@Override
	public void geoLocateNewLocation(LatLng target) {
		
	}


	// Method references layout
	public void smsDriverClicked(View v){
		// ACTION_VIEW with the vnd.android-dir/mms-sms type and an "address" extra opens the
		// messaging app addressed to the driver; an empty number shows the number-missing dialog
		// instead.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
		String number = getDriverContactNumber();
		if(!TextUtils.isEmpty(number)){
			sendIntent.putExtra("address", number);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		} else {
			showCustomDialog(getString(R.string.number_missing_title),getString(R.string.number_missing_text));
		}
	}
	
	private String getDriverContactNumber(){
		// remove any spaces:
		return viewedBooking.getDriverContactNumber().replaceAll("\\s+","");
	}
	
	private String getTaxiCarNumber(){
		return viewedBooking.getTaxiCarNumber();
	}
	
	private String getTaxiLastContactTime(){
		return viewedBooking.getTaxiLastContactTime();
	}
	
	private void showCustomDialog(String title, String message){
		
		final CustomDialog.Builder dialog = new CustomDialog.Builder(currentContext(this));
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOkButton(R.string.ok,new DialogInterface.OnClickListener()
		{
			 @Override
			public void onClick(DialogInterface d, int which) {
			 	d.dismiss();						
			}
		});
		// The dialog is shown via runOnUiThread, so this method can be called from any thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				dialog.create().show();								
			}
		});	
		
		
	}
	

	// Method referenced from layout
	public void callDriverClicked(View v){
		String number = getDriverContactNumber();
		if(!TextUtils.isEmpty(number)){
			// Example: "0412345678" becomes the URI "tel:0412345678". ACTION_CALL dials it
			// directly instead of opening the dialer.
			number = "tel:" + number;
			Intent dial = new Intent(Intent.ACTION_CALL);
			dial.setData(Uri.parse(number));
			startActivity(dial); 
		} else {
			showCustomDialog(getString(R.string.number_missing_title),getString(R.string.number_missing_text));
		}
		
	}
	

	private LatLng getLatLngFrom(BookingLocation pickupLocation) {
		return this.getLatLng(pickupLocation);
	}
	

	@Override
	public void OnStatusChange(Booking bookingUpdate, BookingStatus newStatus) {
		// viewedBooking is replaced only when the ids match, but the acceptance check below uses
		// newStatus whatever the id.
		if(viewedBooking.bookingId() == bookingUpdate.bookingId()){
			viewedBooking = bookingUpdate;
		}
		if(bookingHasBeenAccepted(newStatus)){
			bookingAccepted = true;
			// initialiseOnApproachButtonPanel changes view visibility, so it is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					initialiseOnApproachButtonPanel();					
				}
			});
			
		}
	}


	private boolean bookingHasBeenAccepted(BookingStatus statusIn) {
		// Putting the constant on the left means a null status() gives false rather than an
		// exception.
		return BookingStatusEnum.Accepted.equals(statusIn.status());
	}


	@Override
	public void OnTaxiChange(Booking updatedBooking, BookingTaxi newTaxi) {
		
	}


	public void cancelClicked(View view) {
		this.tabHelper.closeChildActivity();
	}
	
	public void doneClicked(View view){
		// The done button opens the same title-bar context menu that a long press would.
		openContextMenu(titleBar);
	}
	
	/*
	 * Callbacks for new screens that are used as argument
	 */
	public void addFavouriteDone() {
		// Named by the "FinishHandler" extra set in showAddFavouriteScreen; it finishes the
		// favourite screen in the group.
		group().finishCurrent();
	}
	
	/*
	 * Context
	 */
	
	// Opens only when triggered from titlebar
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		// The menu is inflated only for the title bar; any other view gets just whatever the
		// superclass adds.
		if (contextViewIsTitleBar(v)){
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.active_booking_map_menu, menu);
		}
		super.onCreateContextMenu(menu, v, menuInfo);  
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
	    boolean contextItemSelected = false;
	    
	    // Returns true for the three known items; any other id returns false without calling
	    // super.
	    if (menuItem.getItemId() == R.id.duplicate_booking) {
	    	taxiBookerModel.duplicate(viewedBooking);
	        contextItemSelected = true;

	    } else {
	    	
	    	if (menuItem.getItemId() == R.id.pickup_as_favourite) {
	    		showAddFavouriteScreen();
	    		contextItemSelected = true;

	    	} else {
	    		
	    		if (menuItem.getItemId() == R.id.cancel_booking) {
	    			// The view argument is not used by cancelBooking, so null is passed.
	    			cancelBooking(null);
	    			contextItemSelected = true;

	    		}
	    	}
	    }
	    return contextItemSelected;
	}
	
	private void showAddFavouriteScreen() {
		
		// Open new screen
		Intent startIntent = new Intent(group().getParent(), AddFavouriteActivity.class);
		
		// Arguments
		startIntent.putExtra("ParentTab", ActivityTabType.History.ordinal());
		startIntent.putExtra("FinishHandler", "addFavouriteDone");
		
		BookingLocation bookingLocation = viewedBooking.pickup();
		// The favourite screen is prefilled with the pickup's address only when a pickup exists.
		if (bookingLocation != null) {
			
			BookingFavourite bookingFavorite = new BookingFavourite(bookingLocation.directoryAddress());
			startIntent.putExtra("Favourite", bookingFavorite);
		}
		
		group().startChildActivity("AddFavouriteActivity", getString(R.string.new_favourite), startIntent, 
				group().getCurrentActivityId(), group().getCurrentActivityId());
		
	}

	protected boolean contextViewIsTitleBar(View v) {
		// Matches on the view's tag string, the same "titleBar" tag used to inject titleBar.
		return v.getTag().equals("titleBar");
	}
	
	ActivityGroupEx group() {
    	
    	// All child screens here are started and finished through the static History group.
    	return History.group;
	}

	public void cancelBooking(View view){
		
		// The progress dialog is posted to the UI thread before the cancel request starts; each
		// result path dismisses it.
		runOnUiThread(new Runnable() { 

			public void run() {
				showProgressDialog(getString(R.string.cancel_booking_pd));	
			}
		});
		taxiBookerModel.cancelBooking(viewedBooking, new IBookingResult()
		{
			@Override
			public void onCreate(CreateBookingResponse response){
				cancelProgressDialog();
			}
		
			@Override
			public void onCancel(final CancelBookingResponse response){
				cancelProgressDialog();
				runOnUiThread(new Runnable(){
									public void run(){							
										cancelProgressDialog();
										// A null response shows the generic error. On success, the
										// listener is detached while the status is forced to
										// Cancelled and then re-attached, so OnStatusChange is not
										// registered during setStatus.
										if(response != null){
											if(response.success()){			
												taxiBookerModel.notifyBookingCancelled();
												viewedBooking.remeoveBookingStatusChangeListener(ViewBookingOnMapActivity.this); 
												viewedBooking.status().setStatus(BookingStatusEnum.Cancelled);
												viewedBooking.addBookingStatusChangeListener(ViewBookingOnMapActivity.this);
												showCancelBookingDialog();
											} else {
												showCancelBookingErrorDialog(response.errorMessage());
											}
										} else {
											showCancelBookingErrorDialog(getString(R.string.cannot_cancel_booking));
										}
									}});
			}
		});
	}
	
	
	private void showCancelBookingDialog(){
		// The booking id is formatted into the booking_d_cancelled string resource.
		String message = String.format(getString(R.string.booking_d_cancelled),viewedBooking.bookingId());
		String title = getString(R.string.cancelled_booking);
		// Closing the success dialog runs cancelClicked, which closes this child activity.
		GenericCallback handleDone = new GenericCallback() {
			
			@Override
			public void execute() {
				cancelClicked(null);						
			}
		};	
	
		showCustomDialog(title, message, handleDone);
		
	}
	
	private void showCancelBookingErrorDialog(String message){
		// The error dialog's callback does nothing, so after an error the user stays on this
		// screen.
		GenericCallback doNothing = new GenericCallback(){
			@Override
			public void execute() {
			}	
		};

		showCustomDialog(getString(R.string.cancel_booking),message,doNothing);
	}
}
