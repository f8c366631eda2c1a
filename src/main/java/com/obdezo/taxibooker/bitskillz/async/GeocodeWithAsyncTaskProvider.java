/*
 * Reverse-geocodes by starting a fresh GoogleGeocodeAsyncTask for each request, using the injected
 * context; RoboGuice shares one instance per context.
 */
package com.obdezo.taxibooker.bitskillz.async;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton()
public class GeocodeWithAsyncTaskProvider implements GeocodeProvider {
	@Inject
	Context context;

	@Override
	public void reverseGeocode(LatLng latLng, OnReverseGeoCompleteListener completionListener) {
		// A new task is needed on every call because an AsyncTask instance can execute only once.
		new GoogleGeocodeAsyncTask(context, completionListener).execute(latLng);
	}
}
