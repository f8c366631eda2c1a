/*
 * Shows one directory address on a map, opened as a child screen inside a tabbed activity group.
 * onCreate builds a TabHelper from the launching intent and uses it to set up the title bar. It
 * then reads the address from the intent's "Object" extra and asks the base class for the map
 * fragment. Once the map exists, the callback centres on the address and drops a marker. The
 * cancel button and backClicked both close this child activity through the same TabHelper.
 */
package com.obdezo.taxibooker.bitskillz.maps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.TabHelper;
import com.obdezo.taxibooker.bitskillz.gui.Markers;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingLocation;

import roboguice.inject.InjectView;

public class ShowMapActivity extends MapActivity {
	
	
	@InjectView(tag="titleBarCancel")
	Button cancelButton;
	
	@InjectView(tag="navBarTitle")
	TextView navBarTitle;
	
	@InjectView(tag="onApproachButtonPanel")
	View onApproachButtonPanel;
	
	private TabHelper tabHelper;
	
	private BookingDirectoryAddress defaultBookingAddress;

	private Marker locationMarker;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_v2);
		Intent sender = getIntent();
		// tabHelper must be built before initTitleAndButtons, which reads both titles from it and
		// wires the cancel button to it.
		tabHelper = new TabHelper(sender);
		initTitleAndButtons(sender);
		
		defaultBookingAddress = (BookingDirectoryAddress)sender.getExtras().get("Object");
		// The marker is added inside the callback because map is only usable once the fragment
		// exists; the callback reads defaultBookingAddress, so that field must be assigned first.
		createMapFragment(new GenericCallback()
		{
			@Override
			public void execute(){
				LatLng latlng = getLatLngFrom(defaultBookingAddress);
				moveMap(latlng);
				locationMarker = map.addMarker(Markers.getHailingStreetViewGuy()
						.position(latlng));
			}
		});
		
		// The shared maps_v2 layout carries the on-approach panel, which has no use on this
		// screen.
		onApproachButtonPanel.setVisibility(View.GONE);
	}

	private void initTitleAndButtons(Intent sender){
		View TitleRowView  = findViewById(R.id.activity_title);
		registerForContextMenu(TitleRowView);
		// INVISIBLE keeps the done button's space in the title row, so the layout does not shift.
		findViewById(R.id.done_button).setVisibility(View.INVISIBLE);
		cancelButton.setText(tabHelper.getPreviosActivityTitle());
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tabHelper.closeChildActivity();
			}
		});
		navBarTitle.setText(tabHelper.getCurrentActivityTitle());
		
	}

	@Override
	public View getCrossHairs() { 
		return null;
	}

	@Override
	public void geoLocateNewLocation(LatLng target) {
		
	}

	public void backClicked(){
		tabHelper.closeChildActivity();
	}
	
	/**
	 * The directory address is wrapped in a BookingLocation so the base class getLatLng can
	 * convert it.
	 */
	private LatLng getLatLngFrom(BookingDirectoryAddress bookingDirectoryAddress) {
		BookingLocation bookingAddress = new BookingLocation(bookingDirectoryAddress.directoryAddress());
		return this.getLatLng(bookingAddress);
	}
	
}
