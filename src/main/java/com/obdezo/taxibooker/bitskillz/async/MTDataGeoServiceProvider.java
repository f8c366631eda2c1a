/*
 * Reverse-geocodes through the model's geocode service. It first registers a result listener on
 * that service, then requests a lookup for the coordinate converted to the model's Coordinate
 * type. On success the single returned address is wrapped in a one-element list. On failure the
 * error is logged and an empty list is used. Either way the list is posted to the injected
 * activity's UI thread.
 */
package com.obdezo.taxibooker.bitskillz.async;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IReverseGeocodeResult;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.Coordinate;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContextSingleton;

@ContextSingleton()
public class MTDataGeoServiceProvider implements GeocodeProvider {
	@Inject
	Activity activity;
	@Inject
	TaxiBookerModel taxiBookerModel;

	@Override
	public void reverseGeocode(LatLng latLng, final OnReverseGeoCompleteListener completionListener) {
		// The listener is set before the request is made, so the result has somewhere to go when
		// it arrives.
		taxiBookerModel.geocodeService().setReverseGeocodeResultListener(new IReverseGeocodeResult() {
			@Override
			public void OnSuccess(BookingDirectoryAddress address) {
				sendResultOnUiThread(asList(address), completionListener);
			}

			@Override
			public void OnFail(String errorMessage) {
				Log.w("TaxiBooker", "location lookup failed - " + errorMessage);
				// A failure still calls the completion listener, with an empty list, so callers
				// see "no results" instead of waiting forever.
				sendResultOnUiThread(new ArrayList<IAddressDetails>(), completionListener);
			}
		});
		taxiBookerModel.geocodeService().reverseGeocodeFromCoordinate(getCoord(latLng));
	}

	private void sendResultOnUiThread(final List<IAddressDetails> addressList, final OnReverseGeoCompleteListener completionListener) {
		// The completion listener therefore runs on the UI thread, whichever thread the service
		// calls back on.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				completionListener.results(addressList);
			}
		});
	}

	private List<IAddressDetails> asList(BookingDirectoryAddress address) {
		List<IAddressDetails> l = new ArrayList<IAddressDetails>();
		l.add(address);
		return l;
	}

	/**
	 * Copies latitude and longitude unchanged into a new Coordinate.
	 */
	public Coordinate getCoord(LatLng latlng) {
		Coordinate coord = new Coordinate();
		coord.setLatitude(latlng.latitude);
		coord.setLongitude(latlng.longitude);
		return coord;
	}
}
