// Stand-in for Google Play services location (com.google.android.gms.location.LocationClient): connects at once (it never fails) and hands on the fixes of Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final Forwarder forwarder = new Forwarder();

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		connectionCallbacks.onConnected(null);
	}

	public void disconnect() {
		locationManager.removeUpdates(forwarder);
	}

	/** Listens on every enabled provider; GPS only when high accuracy is asked for. Fixes come on the calling thread's looper. */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		// Only one listener is kept, so a second call replaces the first for every provider; Play
		// services delivers fixes to each registered listener.
		forwarder.listener = listener;
		for (String provider : locationManager.getProviders(true)) {
			if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY || !LocationManager.GPS_PROVIDER.equals(provider)) {
				locationManager.requestLocationUpdates(provider, request.interval, 0, forwarder);
			}
		}
	}

	private static class Forwarder implements android.location.LocationListener {
		LocationListener listener;

		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
