// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest): how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Both fields default to 0 here, while Play services defaults to balanced power accuracy and a
	 * one-hour interval.
	 */
	long interval;
	int priority;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/** Android's LocationManager takes no fastest interval, so the stand-in has no use for it. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
