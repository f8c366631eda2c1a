/*
 * Base activity for map screens: adds a Google map fragment under R.id.mapParent, keeps the
 * resulting GoogleMap and the current-location marker for subclasses, and offers shared progress
 * and message dialogs. The map field stays null until the fragment's onActivityCreated runs, so
 * moveMap and users of getMap must wait until then; the callback form of createMapFragment signals
 * that moment. Both dialogs are built on currentContext, which prefers a parent activity when
 * there is one. Being abstract, it leaves getCrossHairs and geoLocateNewLocation from MappingView
 * to subclasses.
 */
package com.obdezo.taxibooker.bitskillz.maps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingTaxi;
import com.obdezo.taxibooker.ui.CustomDialog;

import roboguice.activity.RoboFragmentActivity;

public abstract class MapActivity extends RoboFragmentActivity implements MappingView {
	
	/**
	 * Tag under which the map fragment is added, taken from SupportMapFragment's simple class
	 * name.
	 */
	static String mapFragmentTag = SupportMapFragment.class.getSimpleName();

	protected Marker currentLocationMarker;
	protected GoogleMap map;
	protected ProgressDialog progressDialog;
	
	// map
	SupportMapFragment mapFragment;
	
	protected void createMapFragment()
	{
		// create map fragment
		mapFragment = new SupportMapFragment() {
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				
				// getMap may return null; then no UI settings are applied and map stays null.
				map = mapFragment.getMap();
				if (null != map) {
					UiSettings uiSettings = map.getUiSettings();
					uiSettings.setZoomControlsEnabled(false);
					showMyLocationButton(uiSettings);
				}
			}
		};
		
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.add(R.id.mapParent, mapFragment, mapFragmentTag);
		t.commit();
	}
	
	private void showMyLocationButton(UiSettings uiSettings) {
		uiSettings.setMyLocationButtonEnabled(true);
		map.setMyLocationEnabled(true);
		// The view with id 2 inside the map fragment's layout is the one repositioned below;
		// getView is non-null here because this runs from onActivityCreated.
		final View myLocationBtn = mapFragment.getView().findViewById(2);
		
		//to transfer default Margin of MyLocationButton to LayoutParams
		final ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(myLocationBtn.getLayoutParams());
		//define margins
		final int bottomMargin = 8;
		// setMargins takes pixels, so these margins stay 8 px whatever the screen density.
		final int rightMargin = 8;
		marginParams.setMargins(0, 0, rightMargin, bottomMargin);
		//align to right_bottom corner
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		// Building RelativeLayout params from the margin params keeps the margins and adds the
		// bottom-right rules; they take effect only if the button's parent is a RelativeLayout.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
		RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
		RelativeLayout.TRUE);
		//set LayoutParams to MyLocationButton
		myLocationBtn.setLayoutParams(layoutParams);
	}
	
	protected void createMapFragment(final GenericCallback callback)
	{
		// create map fragment
		mapFragment = new SupportMapFragment()
		{
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				
				map = mapFragment.getMap();

				if (null != map) {
					UiSettings uiSettings = map.getUiSettings();
					uiSettings.setZoomControlsEnabled(false);
					showMyLocationButton(uiSettings);
					// The callback runs only when a map was obtained; with a null map it is never
					// called.
					callback.execute();
				}
				
			}
		};
		
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.add(R.id.mapParent, mapFragment, mapFragmentTag);
		t.commit();
	}
	
	protected void moveMap(LatLng latlng)
	{
		// Animates to the point at a fixed zoom of 15; map must already be set or this throws
		// NullPointerException.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
	}
	
	@Override
	public GoogleMap getMap() {
		return map;
	}

	public void setMap(GoogleMap map) {
		this.map = map;
	}

	@Override
	public Marker getCurrentLocationMarker() {
		return currentLocationMarker;
	}

	public void setCurrentLocationMarker(Marker currentLocationMarker) {
		this.currentLocationMarker = currentLocationMarker;
	}
	
	protected LatLng getLatLng (BookingLocation pickup){
		return new LatLng(pickup.coordinate().latitude(),
				pickup.coordinate().longitude());
	}
	
	protected LatLng getLatLng (BookingTaxi taxi){
		return new LatLng(taxi.coordinate().latitude(),
				taxi.coordinate().longitude());
	}
	
	public Context currentContext(Context context) {
		// Returns the parent activity when this activity is embedded in another, otherwise the
		// given context.
		return getParent() != null ? getParent() : context;
	}
	
	protected final void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			// Nulling the field marks that no dialog is open; a dialog that is already hidden
			// stays assigned.
			progressDialog = null;
		}
	}
	
	protected final void showProgressDialog(String message) {
		// Cancelling first keeps at most one progress dialog on screen.
		cancelProgressDialog();

		progressDialog = ProgressDialog.show(currentContext(this),
				null /* title */, message /* message */);
	}
	
	protected void showCustomDialog(String title, String message, final GenericCallback callback) {
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(
				currentContext(this));

		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// callback may be null, in which case OK only dismisses the dialog.
				if (callback != null) {
					callback.execute();
				}
			}
		});
		dialogBuilder.create().show();
	}
	
}
