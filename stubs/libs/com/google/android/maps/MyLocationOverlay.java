// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MyLocationOverlay): listens to Android's LocationManager and draws the device's position as a blue dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	/** Listens on every enabled provider; false when none is enabled. */
	public boolean enableMyLocation() {
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, 1000, 0, this);
		}
		return !providers.isEmpty();
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public Location getLastFix() {
		return lastFix;
	}

	public GeoPoint getMyLocation() {
		return lastFix == null ? null : new GeoPoint((int) (lastFix.getLatitude() * 1e6), (int) (lastFix.getLongitude() * 1e6));
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		mapView.postInvalidate();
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

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (!shadow && getLastFix() != null) {
			drawMyLocation(canvas, mapView, getLastFix(), getMyLocation(), when);
		}
		return false;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		// Only a dot: the add-on's default drawing also shows the fix's accuracy circle.
		Point point = mapView.getProjection().toPixels(myLocation, new Point());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF3070FF);
		canvas.drawCircle(point.x, point.y, 6 * mapView.getResources().getDisplayMetrics().density, paint);
	}
}
