/*
 * Reverse-geocodes one coordinate with the platform Geocoder on a background thread. The task
 * turns each result into a BookingAddress holding its first two address lines and passes the list
 * to the listener in onPostExecute, on the UI thread. If no Geocoder is present or the lookup
 * throws IOException, the empty list made at the start is what gets delivered.
 */
package com.obdezo.taxibooker.bitskillz.async;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obdezo.taxibooker.bitskillz.misc.BookingAddress;
import com.obdezo.taxibooker.interfaces.IAddressDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleGeocodeAsyncTask extends AsyncTask<LatLng,Void,List<Address>> {
	private final Context context;
	private final GeocodeProvider.OnReverseGeoCompleteListener completionListener;

	public GoogleGeocodeAsyncTask(Context context, GeocodeProvider.OnReverseGeoCompleteListener candidateAddressListener){
		this.context = context;
		this.completionListener = candidateAddressListener;
	}

	@Override
	public List<Address> doInBackground(LatLng... params) {
		List<Address> results = new ArrayList<Address>();
		if(Geocoder.isPresent()) {
			// Only the first coordinate passed to execute is geocoded; any others are ignored.
			LatLng latlng = params[0];
			try {
				Geocoder geoCoder = new Geocoder(context);
				// Asks for up to 105 candidate addresses, and this list replaces the empty
				// default.
				results = geoCoder.getFromLocation(latlng.latitude, latlng.longitude, 105);
			} catch (IOException e) {
				Log.e("TaxiBooker", "failed geocode!", e);
			}
		} else {
			Log.e("TaxiBooker", "failed geocode!");
		}
		return results;
	}

	private int getDistance(LatLng latlng, Address a) {
		int distance = -1;
		if(a.hasLatitude() && a.hasLongitude()) {
			float[] results = new float[1];
			Location.distanceBetween(latlng.latitude, latlng.longitude, a.getLatitude(), a.getLongitude(), results);
			distance = (int) results[0];
		}
		return distance;
	}

	@Override
	protected void onPostExecute(List<Address> geoLocations) {
		completionListener.results(getAddresses(geoLocations));
	}

	private List<IAddressDetails> getAddresses(List<Address> geoLocations) {
		List<IAddressDetails> addresses = new ArrayList<IAddressDetails>();
		// The order of the geocoder's results is kept.
		for(Address in : geoLocations) {
			BookingAddress a = new BookingAddress();
			// getAddressLine returns null for a line index the address doesn't have, so a one-line
			// result gives a null addressLine2.
			a.addressLine1 = in.getAddressLine(0);
			a.addressLine2 = in.getAddressLine(1);
			addresses.add(a);
		}
		return addresses;
	}
}
