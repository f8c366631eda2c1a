/*
 * Runs a map screen where the user confirms or drags a pickup pin, has its address looked up, and
 * submits a hail booking. The GPS overlay or a pin drop writes the shared point `_CurGeoPoint`.
 * `findAddress` then starts a reverse geocode on `_Address`, and `OnRemoteTask` feeds the result
 * to `showMap`. `showMap` fills the pickup, pin and balloon and opens the map's context menu, and
 * menu choices either submit the booking or open a destination-suburb screen whose result returns
 * through `useBooking`. Results go back to a calling activity through methods found by reflection
 * from the names passed in the start intent.
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.BookingActivity;
import com.obdezo.taxibooker.activities.loggedin.common.SuburbsActivity;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IBookingResult;
import com.obdezo.taxibooker.interfaces.ILocationListener;
import com.obdezo.taxibooker.interfaces.IRemoteTask;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingLocationType;
import com.obdezo.taxibooker.model.BookingRemark;
import com.obdezo.taxibooker.model.GpsState;
import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.MapActivityEx;
import com.obdezo.taxibooker.utils.MyLocationOverlayEx;
import com.obdezo.taxibooker.web.service.booking.CancelBookingResponse;
import com.obdezo.taxibooker.web.service.booking.CreateBookingResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Map activity that also receives remote-task callbacks for the address lookup and GPS location
 * and state callbacks. Most state lives in the fields below and is shared between the lifecycle
 * methods, the menu handlers and the inner drag overlay.
 */
public class IHailActivity extends MapActivityEx implements IRemoteTask, ILocationListener
{
    private MapView _IHailMapView;
    /**
     * Zoom level that `centerLocation` reapplies. It is reset to 19 on create and on the GPS
     * button, and the overlay's `draw` overwrites it with the map's current zoom, so recentering
     * keeps the user's own zoom.
     */
    private int _CurrentZoom;
    private MapController _IHailMapController;
    private MyLocationOverlayEx _IHailMapLocationOverlay;
    /**
     * Balloon view showing the pickup address. It is attached to the map at `_CurGeoPoint` and
     * detached again when a pin drag starts.
     */
    private View _PopUp;
    private BookingDirectoryAddress _Address;
    private Booking _CurBooking;
    private String _Title = "";
    private String _Desc = "";
    /**
     * True once the pin has been dropped by hand. While set, `showMap` and `useBooking` leave the
     * overlay item where the user put it instead of rebuilding it from the looked-up point.
     */
    private boolean _IsDragged = false;
    /**
     * Point in microdegrees (degrees times 1,000,000) shared by GPS, drag, lookup and centering
     * code. The last writer wins, for example a GPS fix overwrites an earlier drop.
     */
    private GeoPoint _CurGeoPoint = null;
    /**
     * Reflected callback methods on `_CallBackActivity`, looked up in `onCreate`. Each stays null
     * when its name is missing or the method cannot be found, and every caller checks for null
     * before invoking.
     */
    private Method _OnFinishHandler = null;
    private Method _EditBookingHandler = null;
    private Method _EditAddressHandler = null;
    /**
     * Activity on which the reflected handlers are invoked. Each of the three lookup methods
     * assigns it from the same callback id, so the three lookups agree on it.
     */
    private Activity _CallBackActivity = null;
    /**
     * Text shown by the booking error dialog. It must be set before the dialog is rebuilt.
     */
    private String _ErrDlgMsg;
    /**
     * Dialog id handed to `showDialog` and `removeDialog` and matched in `onCreateDialog`.
     */
    private static final int _CREATED_BOOKING_ERROR_DIALOG = 81;
    /**
     * Whether `onResume` should recenter on the GPS position. Edit, cancel and a finished booking
     * clear it so the pin stays put when this screen comes back, and `nextClicked` sets it again.
     */
    private boolean _ShowCurrent = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihail);
        // Starting zoom used by the first `centerLocation`.
        _CurrentZoom = 19;
        View TitleRowView = findViewById(R.id.title_view);
        registerForContextMenu(TitleRowView);
        Intent intent = getIntent();
        // The parent tab travels as an enum ordinal, so the extra must be present and in range or
        // the lookup throws.
        setParentTab(ActivityTabType.values()[intent.getExtras().getInt("ParentTab")]);
        // The three handler names come from the caller's intent. Each lookup needs the group to
        // know this activity's callback activity, or it yields null.
        _OnFinishHandler = getFinishHandler(intent.getStringExtra("FinishHandler"));
        _EditBookingHandler = getEditBookingHandler(intent.getStringExtra("EditBookingHandler"));
        _EditAddressHandler = getEditAddressHandler(intent.getStringExtra("EditAddressHandler"));
        _IHailMapView = (MapView)findViewById(R.id.iHailView);
        registerForContextMenu(_IHailMapView);
        _PopUp = (View)getLayoutInflater().inflate(R.layout.balloon_overlay, _IHailMapView, false);
        // Any touch on the balloon hides it without passing the event on.
        _PopUp.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				_PopUp.setVisibility(View.GONE);
				return true;
			}
		});
        _IHailMapView.setStreetView(true);
        _IHailMapController = _IHailMapView.getController();
        _IHailMapLocationOverlay = new MyLocationOverlayEx(this, _IHailMapView);
        // The location overlay is added before any pin overlay, so the pin draws above the
        // location marker.
        _IHailMapView.getOverlays().add(_IHailMapLocationOverlay);
        // Title and back-button label come from the activity group's navigation stack.
        String Title = group().getCurrentActivityTitle();
        TextView TitleView = (TextView)TitleRowView.findViewById(R.id.activity_title);
        TitleView.setText(Title);
        String PrevTitle = group().getPreviosActivityTitle();
        Button BackButton = (Button)findViewById(R.id.back_button);
        BackButton.setText(PrevTitle);
        _CurBooking = new Booking();
        _Address = new BookingDirectoryAddress();
        // Listens for the address lookup on `_Address`. The listener is removed in `onDestroy`, so
        // results arriving after destruction are not delivered here.
        _Address.reverseGeoCode().addRemoteTaskListener(this);
    }
    
    @Override
    public Dialog onCreateDialog(int id)
    {
    	// Builds the booking-error dialog. Any other id falls back to the superclass.
    	Dialog RetVal;
    	
        switch (id)
        {
        case _CREATED_BOOKING_ERROR_DIALOG:
        	{
        		CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(currentContext(this));
        		String TitleStr = getString(R.string.booking_creation_error);
        		// The message is shown as given, so a '%' in the server's error text is displayed
        		// as is.
        		CustomBuilder.setTitle(TitleStr).setMessage(_ErrDlgMsg).setOkButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
		    			dialog.dismiss();
		    			if (_OnFinishHandler != null)
						{
							try
							{
								// Confirming the error reports `true` with the current booking to
								// the caller's finish handler. Reflection failures are caught and
								// dropped, so the dialog closes either way.
								_OnFinishHandler.invoke(_CallBackActivity, true, _CurBooking);
							}
							catch (IllegalArgumentException e)
							{
							}
							catch (IllegalAccessException e)
							{
							}
							catch (InvocationTargetException e)
							{
							}
						}
					}
				});
    			
    			RetVal = CustomBuilder.create();
        	}
        	break;
        default:
        	RetVal = super.onCreateDialog(id);
        }
    	
    	return RetVal;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // With `_ShowCurrent` set, the GPS button is enabled only if location tracking is or can
        // be turned on, and the map then recenters on the latest fix.
        if (_ShowCurrent == true)
        {
            // A fresh GPS position replaces any hand-dropped pin, so the drag flag is cleared
            // first.
            _IsDragged = false;
            Button UseGps = (Button)findViewById(R.id.gps_button);
            if (!_IHailMapLocationOverlay.isMyLocationEnabled())
            {
                // If location cannot be enabled, the GPS button stays disabled until
                // `onLocationChanged` or `onGPSStateChanged` turns it back on.
                if (_IHailMapLocationOverlay.enableMyLocation())
                {
                    UseGps.setEnabled(true);
                    useGPS();
                }
                else
                {
                    UseGps.setEnabled(false);
                }
            }
            else
            {
                UseGps.setEnabled(true);
                useGPS();
            }
        }
        else
        {
            // The overlay that onPause disabled goes on drawing the current location.
            _IHailMapLocationOverlay.enableMyLocation();
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Location tracking stops while the screen is hidden, and `onResume` turns it back on in
        // both branches.
        _IHailMapLocationOverlay.disableMyLocation();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaches from the lookup task registered in `onCreate`.
        _Address.reverseGeoCode().removeRemoteTaskListener(this);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the map's menu is built here. The header and menu variant depend on whether the
        // remote settings require a destination and whether the booking already has one with a
        // valid suburb.
        if (v instanceof MapView)
        {
            menu.clear();
            String headerText = "";
            TaxiBookerModel TBModel = TaxiBookerModel.instance();
            // Set only when a destination is required. It drives the retitling of the first item
            // below.
            Boolean isItemUpdated = false;
            
            MenuInflater IHailContextMenuInflater = getMenuInflater();
            
            if (!TBModel.remoteSettings().bookingDestinationOptional())
            {
                // Destination required and already valid: the header lists pickup and destination,
                // and the second menu variant is used.
                if (_CurBooking.destination() != null && _CurBooking.destination().directoryAddress().isValidSuburb() == true)
                {
                    headerText = String.format(getString(R.string.ihail_msg_3), _CurBooking.pickup().fullAddress());
                    headerText += String.format(getString(R.string.going_to_s), _CurBooking.destination().addressLine1());
                    isItemUpdated = true;
                    menu.setHeaderTitle(headerText);
                    IHailContextMenuInflater.inflate(R.menu.ihail_context_menu2, menu);
                }
                else
                {
                	// Destination required but not yet valid: the first menu variant is used with
                	// its first item retitled below.
                	headerText = String.format(getString(R.string.ihail_msg_1), _CurBooking.pickup().fullAddress());
                	isItemUpdated = true;
                    menu.setHeaderTitle(headerText);
                    IHailContextMenuInflater.inflate(R.menu.ihail_context_menu, menu);
                }
            }
            else
            {
            	// Destination optional: a different header string and no retitling.
            	headerText = String.format(getString(R.string.ihail_msg_2), _CurBooking.pickup().fullAddress());
                menu.setHeaderTitle(headerText);
                IHailContextMenuInflater.inflate(R.menu.ihail_context_menu, menu);
            }
            if (isItemUpdated)
            {
                // Reached only in the required-destination branches, so the alternate first-item
                // title appears only while the destination is still missing or has no valid
                // suburb.
                if (_CurBooking.destination() == null || _CurBooking.destination().directoryAddress().isValidSuburb() == false)
                    menu.getItem(0).setTitle(R.string.ihail_yes_item_alternate);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // "Yes" stamps the booking with the creation method and the device's current location. The
        // booking is submitted at once if no destination is needed or one is already valid, and
        // otherwise the suburb picker opens first.
        if ( item.getItemId() == R.id.yes_item )
        {
        	TaxiBookerModel TBModel = TaxiBookerModel.instance();
            _CurBooking.setBookingCreationMethod(BookingCreationMethod.IHail);
            // The overlay reports microdegrees, so dividing by 1,000,000 gives degrees, for
            // example -33868800 becomes -33.8688.
            _CurBooking.createdCoordinate().setLatitude(Double.valueOf(_IHailMapLocationOverlay.getMyLocation().getLatitudeE6()).doubleValue()/1000000);
            _CurBooking.createdCoordinate().setLongitude(Double.valueOf(_IHailMapLocationOverlay.getMyLocation().getLongitudeE6()).doubleValue()/1000000);
            if (TBModel.remoteSettings().bookingDestinationOptional() || (_CurBooking.destination() != null && _CurBooking.destination().isValidSuburb() == true))
            {
            	// The progress dialog stays up until the booking callback cancels it on the UI
            	// thread.
            	_ProgressDialog = ProgressDialog.show(currentContext(this), "Creating...", "Booking");
            	TaxiBookerModel.instance().submitBooking(_CurBooking, new IBookingResult()
				{
					@Override
					public void onCreate(final CreateBookingResponse response)
					{
				        // The booking result may arrive off the UI thread, so dialog and
				        // navigation work is posted to it.
				        runOnUiThread(new Runnable()
				        {
							@Override
							public void run()
							{
								if (_ProgressDialog != null && _ProgressDialog.isShowing() == true)
					    		{
									_ProgressDialog.cancel();
									_ProgressDialog = null;
					    		}
					        	if (response != null)
					        	{
									// An empty error message means success and opens the booking
									// screen. Any message, or a null response, shows the error
									// dialog instead.
									if (TextUtils.isEmpty(response.errorMessage()))
									{
										processCreatedBookingResponse(response.booking());
									}
									else
									{
										_ErrDlgMsg = response.errorMessage();
							        	// Removing first discards the cached dialog so
							        	// `onCreateDialog` rebuilds it with the new `_ErrDlgMsg`,
							        	// and a second failure would otherwise show the old text.
							        	removeDialog(_CREATED_BOOKING_ERROR_DIALOG);
							        	showDialog(_CREATED_BOOKING_ERROR_DIALOG);
									}
					        	}
					        	else
					        	{
									_ErrDlgMsg = getString(R.string.booking_creation_error);
						        	removeDialog(_CREATED_BOOKING_ERROR_DIALOG);
						        	showDialog(_CREATED_BOOKING_ERROR_DIALOG);
					        	}
							}
				        });
					}
					@Override
					public void onCancel(CancelBookingResponse response) {}
				});
            }
            else
            {
            	// The suburb screen reports back by calling `setDestinationSuburbFinishWithCode`
            	// by name through reflection, so that method's name and signature must stay in
            	// step with this string.
            	Intent NextActivity = new Intent(parentGroup(), SuburbsActivity.class);
                NextActivity.putExtra("ParentTab", parentTab().ordinal());
                NextActivity.putExtra("FinishHandler", "setDestinationSuburbFinishWithCode");
                group().startChildActivity("IHailDetinationSuburbActivity", getString(R.string.destination_address), NextActivity, activityId(), group().getCurrentActivityId());
            }
        }
        // Edit hands control back to the caller. Without a destination the pickup address goes to
        // the edit-booking handler, and otherwise the whole booking goes to the finish handler
        // with `true`.
        if ( item.getItemId() == R.id.edit_booking_item )
        {
            _ShowCurrent = false;
            if (_CurBooking.destination() == null)
            {
                if (_EditBookingHandler != null)
                {
                    try
                    {
                        _EditBookingHandler.invoke(_CallBackActivity, true, _CurBooking.pickup().directoryAddress());
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                    catch (IllegalAccessException e)
                    {
                    }
                    catch (InvocationTargetException e)
                    {
                    }
                }
            }
            else if (_OnFinishHandler != null)
            {
                try
                {
                    _OnFinishHandler.invoke(_CallBackActivity, true, _CurBooking);
                }
                catch (IllegalArgumentException e)
                {
                }
                catch (IllegalAccessException e)
                {
                }
                catch (InvocationTargetException e)
                {
                }
            }
        }
        else if ( item.getItemId() == R.id.drag_pin_item )
        {
            // Only records that the pickup was chosen by dragging. The pin itself can be dragged
            // at any time through the overlay.
            _CurBooking.setBookingCreationMethod(BookingCreationMethod.IHailDragged);
        }
        else if ( item.getItemId() == R.id.cancel_item )
        {
            // Cancel reports `false` and no booking to the caller and keeps the pin in place for a
            // later resume.
            _ShowCurrent = false;
            if (_OnFinishHandler != null)
            {
                try
                {
                    _OnFinishHandler.invoke(_CallBackActivity, false, null);
                }
                catch (IllegalArgumentException e)
                {
                }
                catch (IllegalAccessException e)
                {
                }
                catch (InvocationTargetException e)
                {
                }
            }
        }
        else if ( item.getItemId() == R.id.yes_logout_item )
        {
            // Logout confirmation is left to the superclass. Declining it consumes the event and
            // does nothing.
            return super.onContextItemSelected(item);
        }
        else if ( item.getItemId() == R.id.no_logout_item )
        {
            return true;
        }
        else
        {
            return false;
        }
        return true;
    }
    
    @Override
    protected boolean isLocationDisplayed()
    {
        return true;
    }
    
    public void backClicked(View view)
    {
        // Back reports `false` with no booking, the same result as a cancel, and leaves navigation
        // to the caller's handler.
        if (_OnFinishHandler != null)
        {
            try
            {
                _OnFinishHandler.invoke(_CallBackActivity, false, null);
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
        }
    }
    
    public void useGPSClicked(View view)
    {
        // Restores the default creation method, zoom and undragged state before looking up the
        // current GPS position.
        _CurBooking.setBookingCreationMethod(BookingCreationMethod.IHail);
        _CurrentZoom = 19;
        _IsDragged = false;
        useGPS();
    }
    
    public void nextClicked(View view)
    {
        // Passes the looked-up address to the caller for editing. `_ShowCurrent` is set so the map
        // recenters on GPS when this screen returns.
        _ShowCurrent = true;
        if (_EditAddressHandler != null)
        {
            try
            {
                _EditAddressHandler.invoke(_CallBackActivity, _Address);
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
        }
    }
    
    /**
     * Called by the suburb screen. On success the chosen suburb becomes the booking's destination
     * and `useBooking` redraws the pin and reopens the menu. In every case the group closes the
     * child screens above this one.
     */
    public void setDestinationSuburbFinishWithCode(boolean isDone, Suburb suburb)
    {
        if (isDone)
        {
            BookingDirectoryAddress DestinationAddress = new BookingDirectoryAddress();
            DestinationAddress.setSuburb(suburb);
            _CurBooking.setDestination(new BookingLocation(DestinationAddress));
            useBooking();
        }
        group().finishExcept(activityId());
    }
    
    /**
     * Called by name from the booking screen once it finishes. It reports `false` with no booking
     * to this screen's own caller and keeps the pin in place on resume.
     */
    public void bookingFinished()
    {
        if (_OnFinishHandler != null)
        {
            _ShowCurrent = false;
            try
            {
                _OnFinishHandler.invoke(_CallBackActivity, false, null);
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
        }
    }
    
    /**
     * Resolves a handler taking `(boolean, Object)` on the callback activity registered for this
     * activity in the group. An empty name, no callback id, no activity, or no matching public
     * method each yield null.
     */
    public Method getFinishHandler(String handlerName)
    {
        if (TextUtils.isEmpty(handlerName) == true)
            return null;
        String CallbackActivityId = group().getCallbackActivity(activityId());
        if (TextUtils.isEmpty(CallbackActivityId) == true)
            return null;
        try
        {
            _CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
            if (_CallBackActivity != null)
                return _CallBackActivity.getClass().getMethod(handlerName, new Class[]{boolean.class, Object.class});
        }
        catch (SecurityException e)
        {
        }
        catch (NoSuchMethodException e)
        {
        }
        return null;
    }
    
    private int baloonOffset()
    {
        // Vertical offset for the balloon: the negative pushpin height, so the balloon sits above
        // the pin tip. For example, a 48-pixel pin gives -48, and a pin with zero intrinsic height
        // falls back to -50.
        Drawable Marker = getResources().getDrawable(R.drawable.pushpin);
        return Marker.getIntrinsicHeight() == 0 ? -50 : -Marker.getIntrinsicHeight();
    }
    
    /**
     * Same lookup as `getFinishHandler`, used for the edit-booking callback, which also receives
     * `(boolean, Object)`.
     */
    private Method getEditBookingHandler(String handlerName)
    {
        if (TextUtils.isEmpty(handlerName) == true)
            return null;
        String CallbackActivityId = group().getCallbackActivity(activityId());
        if (TextUtils.isEmpty(CallbackActivityId) == true)
            return null;
        try
        {
            _CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
            if (_CallBackActivity != null)
                return _CallBackActivity.getClass().getMethod(handlerName, new Class[]{boolean.class, Object.class});
        }
        catch (SecurityException e)
        {
        }
        catch (NoSuchMethodException e)
        {
        }
        return null;
    }
    
    /**
     * Same lookup, except the handler must take a single `IAddressDetails`, which is what
     * `nextClicked` passes.
     */
    private Method getEditAddressHandler(String handlerName)
    {
        if (TextUtils.isEmpty(handlerName) == true)
            return null;
        String CallbackActivityId = group().getCallbackActivity(activityId());
        if (TextUtils.isEmpty(CallbackActivityId) == true)
            return null;
        try
        {
            _CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
            if (_CallBackActivity != null)
                return _CallBackActivity.getClass().getMethod(handlerName, new Class[]{IAddressDetails.class});
        }
        catch (SecurityException e)
        {
        }
        catch (NoSuchMethodException e)
        {
        }
        return null;
    }
    
    private void processCreatedBookingResponse(Booking createdBooking)
    {
        // Opens the booking details screen for the created booking. That screen reports back
        // through `bookingFinished`, named here as a string.
        Intent NextActivity = new Intent(parentGroup(), BookingActivity.class);
        NextActivity.putExtra("ParentTab", parentTab().ordinal());
        NextActivity.putExtra("Booking", createdBooking);
        NextActivity.putExtra("FinishHandler", "bookingFinished");
        group().startChildActivity("BookingActivity", getString(R.string.booking), NextActivity, activityId(), group().getCurrentActivityId());
    }
    
    /**
     * Map overlay holding the single draggable pickup pin. While dragging, the pin is taken out of
     * the overlay and a separate `ImageView` follows the finger, and on release a new item is
     * placed at the drop point and its address looked up.
     */
    private class IHailOverlay extends ItemizedOverlay<OverlayItem>
    {
        private List<OverlayItem> _Items = new ArrayList<OverlayItem>();
        private Drawable _Marker = null;
        private OverlayItem _InDrag = null;
        private ImageView _MarkerImage = null;
        /**
         * Half the drag image's size, so the image is centered on the given point.
         */
        private int _XMarkerImageOffset = 0;
        private int _YMarkerImageOffset = 0;
        /**
         * Distance from the pin's point to the finger at touch-down, kept so the pin lands where
         * the finger released it rather than jumping under it.
         */
        private int _XMarkerTouchOffset = 0;
        private int _YMarkerTouchOffset = 0;
        
        public IHailOverlay(Drawable defaultMarker)
        {
            super(boundCenterBottom(defaultMarker));
            _Marker = defaultMarker;
            _MarkerImage = (ImageView)findViewById(R.id.marker);
            // For example, a 40x60 drag image gives offsets of 20 and 30.
            _XMarkerImageOffset = (int)(_MarkerImage.getDrawable().getIntrinsicWidth() / 2);
            _YMarkerImageOffset = (int)(_MarkerImage.getDrawable().getIntrinsicHeight() / 2);
            // Starts with one item at the current point and title. `updateItems` keeps it at one.
            _Items.add(new OverlayItem(_CurGeoPoint, _Title, _Desc));
            populate();
        }
        
        @Override
        protected OverlayItem createItem(int arg0)
        {
            // `populate` calls this for each index below `size()`, so `_Items` must be current
            // before each `populate` call.
            return _Items.get(arg0);
        }
        
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow)
        {
            // Records the zoom on every draw so `centerLocation` does not undo the user's zooming.
            _CurrentZoom = mapView.getZoomLevel();
            super.draw(canvas, mapView, shadow);
            boundCenterBottom(_Marker);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView)
        {
            // Only the down, move and up actions are handled here. Anything not consumed goes to
            // the default overlay handling.
            final int action=event.getAction();
            final int x=(int)event.getX();
            final int y=(int)event.getY();
            boolean result=false;
            
            if (action == MotionEvent.ACTION_DOWN)
            {
                // Pick up the pin under the finger and show the drag image in its place
                for (OverlayItem item:_Items)
                {
                    Point curPoint = new Point(0,0);
                    _IHailMapView.getProjection().toPixels(item.getPoint(), curPoint);
                    // The hit test is relative to the item's pixel position. For example, a pin
                    // drawn at (200,300) touched at (205,280) is tested at (5,-20).
                    if (hitTest(item, _Marker, x-curPoint.x, y-curPoint.y))
                    {
                        result = true;
                        _IHailMapView.removeView(_PopUp);
                        _InDrag = item;
                        // The item is removed and the overlay repopulated so the map pin
                        // disappears while the image stands in for it.
                        _Items.remove(_InDrag);
                        populate();
                        // Offsets are zeroed before the first placement so the image starts
                        // exactly on the pin, then set to the finger offset for later moves. In
                        // the example above they become 5 and -20.
                        _XMarkerTouchOffset = 0;
                        _YMarkerTouchOffset = 0;
                        setDragImagePosition(curPoint.x, curPoint.y);
                        _MarkerImage.setVisibility(View.VISIBLE);
                        _XMarkerTouchOffset = x - curPoint.x;
                        _YMarkerTouchOffset = y - curPoint.y;
                        break;
                    }
                }
            }
            else if (action == MotionEvent.ACTION_MOVE && _InDrag != null)
            {
                // With image offsets 20 and 30 and touch offsets 5 and -20, a move to (250,350)
                // puts the image's top-left margin at (225,340).
                setDragImagePosition(x, y);
                result = true;
            }
            else if (action == MotionEvent.ACTION_UP && _InDrag != null)
            {
                // Drop the pin and look up the address at the new position
                _MarkerImage.setVisibility(View.GONE);
                // Removing the touch offset turns the finger position back into the pin's point
                // before conversion to microdegrees.
                _CurGeoPoint = _IHailMapView.getProjection().fromPixels(x - _XMarkerTouchOffset, y - _YMarkerTouchOffset);
                OverlayItem toDrop = new OverlayItem(_CurGeoPoint, _InDrag.getTitle(), _InDrag.getSnippet());
                _Items.add(toDrop);
                populate();
                // Marks the pin as placed by hand so the coming address lookup does not move it
                // back.
                _IsDragged = true;
                // The microdegree ints are turned into degrees through their decimal strings, and
                // `updatePickupAddress` multiplies them back by 1,000,000.
                updatePickupAddress(Double.parseDouble(Integer.toString(_CurGeoPoint.getLatitudeE6()))/1000000, Double.parseDouble(Integer.toString(_CurGeoPoint.getLongitudeE6()))/1000000);
                _InDrag = null;
                result = true;
            }
            return (result || super.onTouchEvent(event, mapView));
        }
        
        private void setDragImagePosition(int x, int y)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)_MarkerImage.getLayoutParams();
            // The image is positioned through its top and left margins inside a `RelativeLayout`.
            layoutParams.setMargins(x - _XMarkerImageOffset - _XMarkerTouchOffset,
                                    y - _YMarkerImageOffset - _YMarkerTouchOffset,
                                    0,
                                    0);
            _MarkerImage.setLayoutParams(layoutParams);
        }
        
        @Override
        public int size()
        {
            return _Items.size();
        }
        
        /**
         * Replaces the first item with one at the current point, title and description, then
         * repopulates so the map redraws it.
         */
        public void updateItems()
        {
            if (_Items.size() > 0)
                _Items.remove(0);
            _Items.add(new OverlayItem(_CurGeoPoint, _Title, _Desc));
            populate();
        }
    }
    
    private void centerLocation()
    {
        // Applies the saved zoom before animating, so the pan lands at that zoom.
        _IHailMapController.setZoom(_CurrentZoom);
        _IHailMapController.animateTo(_CurGeoPoint);
    }
    
    /**
     * Redraws the pin and balloon for the booking's pickup after a destination was chosen, then
     * reopens the context menu so the user can confirm again.
     */
    private void useBooking()
    {
        // Degrees times 1,000,000, truncated toward zero by the cast. For example, 151.2093
        // becomes 151209300.
        _CurGeoPoint = new GeoPoint((int)(_CurBooking.pickup().coordinate().latitude() * 1000000),
                                    (int)(_CurBooking.pickup().coordinate().longitude() * 1000000));
        _Title = _CurBooking.pickup().fullAddress();
        _Desc = getString(R.string.drag_me);
        List<Overlay> overlays = _IHailMapView.getOverlays();
        boolean markerAdded = false;
        // Only the first pin overlay found is updated, and a new one is added only if none exists,
        // so the map holds at most one pin overlay.
        for (int i=0;i<overlays.size(); i++)
        {
            if (overlays.get(i) instanceof IHailOverlay)
            {
                if (!_IsDragged)
                    ((IHailOverlay)overlays.get(i)).updateItems();
                markerAdded = true;
                break;
            }
        }
        if (!markerAdded)
        {
            Drawable Marker = getResources().getDrawable(R.drawable.pushpin);
            Marker.setBounds(0, 0, Marker.getIntrinsicWidth(), Marker.getIntrinsicHeight());
            _IHailMapView.getOverlays().add(new IHailOverlay(Marker));
        }
        MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                                                                  MapView.LayoutParams.WRAP_CONTENT,
                                                                  _CurGeoPoint, 0,
                                                                  baloonOffset(),
                                                                  Gravity.BOTTOM | Gravity.CENTER);
        // The popup may already be on the map, even after a drag, so it is always removed first.
        _IHailMapView.removeView(_PopUp);
        _IHailMapView.addView(_PopUp, mapParams);
        TextView BallonTitle = (TextView)findViewById(R.id.balloon_item_title);
        BallonTitle.setText(getLine1(_CurBooking.pickup()));
        TextView BallonSubTitle = (TextView)findViewById(R.id.balloon_item_subtitle);
        BallonSubTitle.setText(getLine2(_CurBooking.pickup()));
        // The subtitle is hidden when `getLine2` gives nothing, so the balloon collapses to one
        // line.
        BallonSubTitle.setVisibility(TextUtils.isEmpty(BallonSubTitle.getText()) ? View.GONE : View.VISIBLE);
        ((ImageView)findViewById(R.id.show_addr_button)).setVisibility(View.VISIBLE);
        centerLocation();
        if (!_IsDragged)
            _IHailMapView.invalidate();
        openContextMenu(_IHailMapView);
    }
    
    /**
     * A null location, before any fix, leaves the map unchanged and starts no lookup.
     */
    private void useGPS()
    {
        _CurGeoPoint = _IHailMapLocationOverlay.getMyLocation();
        if (_CurGeoPoint != null)
            findAddress();
    }
    
    private void updatePickupAddress(Double lat, Double lng)
    {
        // Converts degrees to microdegrees with truncation and starts the address lookup for the
        // dropped pin.
        _CurGeoPoint = new GeoPoint((int)(lat * 1000000), (int)(lng * 1000000));
        findAddress();
    }
    
    private void findAddress()
    {
        // The dialog is cancelled in `OnRemoteTask` once the lookup finishes or errors.
        _ProgressDialog = ProgressDialog.show(currentContext(this), "", "Finding Address...");
        // The lookup coordinates are set in degrees from the shared microdegree point before the
        // request is issued.
        _Address.directoryAddress().resetCoordinates(Double.valueOf(_CurGeoPoint.getLatitudeE6()).doubleValue()/1000000, Double.valueOf(_CurGeoPoint.getLongitudeE6()).doubleValue()/1000000);
        _Address.directoryAddress().reverseGeoCode().remoteTaskRequest();
    }
    
    /**
     * Replaces the lookup address and moves the shared point to its coordinates. It starts no
     * lookup and redraws nothing.
     */
    public void setAddress(BookingDirectoryAddress address)
    {
        _Address = address;
        _CurGeoPoint = new GeoPoint((int)(address.coordinate().latitude() * 1000000),
                                    (int)(address.coordinate().longitude() * 1000000));
    }
    
    private String getLine1(IAddressDetails details)
    {
        // Balloon title: the place name if there is one, otherwise the first address line.
        return !TextUtils.isEmpty(details.name()) ? details.name() : details.addressLine1();
    }
    
    /**
     * Balloon subtitle. With a name, the full address minus a leading copy of the name: "Town Hall
     * 483 George St" with name "Town Hall" gives "483 George St". Without a name, the second
     * address line.
     */
    private String getLine2(IAddressDetails details)
    {
        String result;
        if (!TextUtils.isEmpty(details.name()))
        {
            String name = details.name();
            if (details.fullAddress().startsWith(name))
            {
                result = details.fullAddress().substring(name.length()).trim();
            }
            else
            {
                result = details.fullAddress();
            }
        }
        else
        {
            result = details.addressLine2();
        }
        return result;
    }
    
    private void showMap(final IAddressDetails addr)
    {
        // A valid address or suburb becomes the booking's pickup and opens the confirmation menu.
        // Otherwise only a "not found" balloon is shown and no menu opens.
        if (addr.isValidAddress() == true || addr.directoryAddress().isValidSuburb() == true)
        {
            _CurGeoPoint = new GeoPoint((int)(addr.coordinate().latitude() * 1000000),
                                        (int)(addr.coordinate().longitude() * 1000000));
            // The pickup is rebuilt from `_Address` with a fresh remark and the pickup location
            // type, then stamped as a dragged pickup made at the device's current location.
            _CurBooking.setPickup(new BookingLocation(_Address));
            _CurBooking.pickup().setRemark(new BookingRemark());
            _CurBooking.pickup().setLocationType(BookingLocationType.PICKUP);
            _CurBooking.setBookingCreationMethod(BookingCreationMethod.IHailDragged);
            _CurBooking.createdCoordinate().setLatitude(Double.valueOf(_IHailMapLocationOverlay.getMyLocation().getLatitudeE6()).doubleValue()/1000000);
            _CurBooking.createdCoordinate().setLongitude(Double.valueOf(_IHailMapLocationOverlay.getMyLocation().getLongitudeE6()).doubleValue()/1000000);
            // The full address is preferred for the pin title, with the first line as fallback
            // when it is null.
            _Title = addr.fullAddress() != null ? addr.fullAddress() : addr.addressLine1();
            _Desc = getString(R.string.drag_me);
            List<Overlay> overlays = _IHailMapView.getOverlays();
            boolean markerAdded = false;
            for (int i=0;i<overlays.size(); i++)
            {
                if (overlays.get(i) instanceof IHailOverlay)
                {
                    if (!_IsDragged)
                        ((IHailOverlay)overlays.get(i)).updateItems();
                    markerAdded = true;
                    break;
                }
            }
            if (!markerAdded)
            {
                Drawable Marker = getResources().getDrawable(R.drawable.pushpin);
                Marker.setBounds(0, 0, Marker.getIntrinsicWidth(), Marker.getIntrinsicHeight());
                _IHailMapView.getOverlays().add(new IHailOverlay(Marker));
            }
            MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                                                                      MapView.LayoutParams.WRAP_CONTENT,
                                                                      _CurGeoPoint, 0,
                                                                      baloonOffset(),
                                                                      Gravity.BOTTOM | Gravity.CENTER);
            // After a drag, the balloon was already detached at touch-down, so it only needs
            // removing when the pin was not dragged.
            if (!_IsDragged)
                _IHailMapView.removeView(_PopUp);
            _PopUp.setVisibility(View.VISIBLE);
            _IHailMapView.addView(_PopUp, mapParams);
            TextView BallonTitle = (TextView)findViewById(R.id.balloon_item_title);
            BallonTitle.setText(getLine1(addr));
            TextView BallonSubTitle = (TextView)findViewById(R.id.balloon_item_subtitle);
            BallonSubTitle.setText(getLine2(addr));
            BallonSubTitle.setVisibility(TextUtils.isEmpty(BallonSubTitle.getText()) ? View.GONE : View.VISIBLE);
            ((ImageView)findViewById(R.id.show_addr_button)).setVisibility(View.VISIBLE);
            centerLocation();
            if (!_IsDragged)
                _IHailMapView.invalidate();
            // Opens the map's context menu built by `onCreateContextMenu`, so each successful
            // lookup asks the user to confirm the pickup.
            openContextMenu(_IHailMapView);
        }
        else
        {
            // On a failed lookup the pin still goes to the lookup address's own coordinates, so
            // the user can drag it to a better spot.
            _CurGeoPoint = new GeoPoint((int)(_Address.coordinate().latitude() * 1000000),
                                        (int)(_Address.coordinate().longitude() * 1000000));
            _Title = addr.fullAddress() != null ? addr.fullAddress() : addr.addressLine1();
            _Desc = getString(R.string.drag_me);
            List<Overlay> overlays = _IHailMapView.getOverlays();
            boolean markerAdded = false;
            for (int i=0;i<overlays.size(); i++)
            {
                if (overlays.get(i) instanceof IHailOverlay)
                {
                    if (!_IsDragged)
                        ((IHailOverlay)overlays.get(i)).updateItems();
                    markerAdded = true;
                    break;
                }
            }
            if (!markerAdded)
            {
                Drawable Marker = getResources().getDrawable(R.drawable.pushpin);
                Marker.setBounds(0, 0, Marker.getIntrinsicWidth(), Marker.getIntrinsicHeight());
                _IHailMapView.getOverlays().add(new IHailOverlay(Marker));
            }
            MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                                                                      MapView.LayoutParams.WRAP_CONTENT,
                                                                      _CurGeoPoint, 0,
                                                                      baloonOffset(),
                                                                      Gravity.BOTTOM | Gravity.CENTER);
            if (!_IsDragged)
                _IHailMapView.removeView(_PopUp);
            _PopUp.setVisibility(View.VISIBLE);
            _IHailMapView.addView(_PopUp, mapParams);
            TextView BallonTitle = (TextView)findViewById(R.id.balloon_item_title);
            // The balloon shows only the "not found" text, and the address button is hidden
            // because there is no address to show.
            BallonTitle.setText(R.string.not_found);
            TextView BallonSubTitle = (TextView)findViewById(R.id.balloon_item_subtitle);
            BallonSubTitle.setVisibility(View.GONE);
            TextView BallonSnippet = (TextView)findViewById(R.id.balloon_item_snippet);
            BallonSnippet.setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.show_addr_button)).setVisibility(View.GONE);
            centerLocation();
            if (!_IsDragged)
                _IHailMapView.invalidate();
        }
    }
    
    @Override
    public void OnRemoteTask(RemoteTask remoteTask, RemoteTaskState state)
    {
        // The lookup callback may come from another thread, so the handling is posted to the UI
        // thread. Only the finished and errored states end the wait, and both go to `showMap`,
        // which picks the "not found" branch for an invalid address.
        final RemoteTaskState finalState = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (finalState == RemoteTaskState.Finished || finalState == RemoteTaskState.Errored)
                {
                    cancelProgressDialog();
                    showMap(_Address);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location)
    {
        Button UseGps = (Button)findViewById(R.id.gps_button);
        // A disabled button may still read "no GPS", so its label is restored before enabling it.
        if (!UseGps.isEnabled())
        	UseGps.setText(R.string.use_gps);
        UseGps.setEnabled(true);
        // Only stores the fix. The pin and map move on the next `useGPS` call, from resume or the
        // GPS button.
        _CurGeoPoint = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
    }

    @Override
    public void onGPSStateChanged(GpsState state)
    {
        Button UseGps = (Button)findViewById(R.id.gps_button);
        // Any state other than disabled re-enables the GPS button with its normal label.
        if (state == GpsState.GpsDisabled)
        {
            UseGps.setText(R.string.no_gps);
            UseGps.setEnabled(false);
        }
        else
        {
            UseGps.setText(R.string.use_gps);
            UseGps.setEnabled(true);
        }
    }
}
