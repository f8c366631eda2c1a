/*
 * Asynchronous reverse geocoding: callers pass a coordinate and get a list of address details
 * through a listener instead of a return value.
 */
package com.obdezo.taxibooker.bitskillz.async;

import com.google.android.gms.maps.model.LatLng;
import com.obdezo.taxibooker.interfaces.IAddressDetails;

import java.util.List;

public interface GeocodeProvider {
	public interface OnReverseGeoCompleteListener {
		void results(List<IAddressDetails> addresses);
	}

	public abstract void reverseGeocode(LatLng latLng,
			OnReverseGeoCompleteListener completionListener);
}
