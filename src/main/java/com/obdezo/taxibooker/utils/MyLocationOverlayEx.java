/*
 * Map overlay that shows the device position from the app model's shared last location instead of
 * from its own fixes, and works only with the GPS provider. Enabling needs GPS to be on, and
 * isMyLocationEnabled turns itself off when GPS is disabled. Drawing happens only while enabled
 * and while the model has a location.
 */
package com.obdezo.taxibooker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.obdezo.taxibooker.model.TaxiBookerModel;

@Deprecated
public class MyLocationOverlayEx extends MyLocationOverlay
{
	private boolean _MyLocationEnabled = false;
	
	public MyLocationOverlayEx(Context context, MapView mapView)
	{
		super(context, mapView);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Location getLastFix()
	{
		return TaxiBookerModel.instance().lastLocation();
	}

	@Override
	public GeoPoint getMyLocation()
	{
		// Degrees are turned into integer microdegrees, for example 51.5074 becomes 51507400; with
		// no model location the result is null.
		return TaxiBookerModel.instance().lastLocation() == null ? null : new GeoPoint(
				(int) (TaxiBookerModel.instance().lastLocation().getLatitude() * 1e6),
				(int) (TaxiBookerModel.instance().lastLocation().getLongitude() * 1e6));
	}
	
	public boolean isMyLocationEnabled()
	{
		// Each check also unregisters updates and clears the flag when GPS has been switched off.
		if (!TaxiBookerModel.instance().locationManager().isProviderEnabled(
				LocationManager.GPS_PROVIDER))
		{
			this.disableMyLocation();
			_MyLocationEnabled = false;
		}
		
		return _MyLocationEnabled;
	}
	
	@Override
	public void onLocationChanged(Location loc)
	{
		// Fixes from other providers are ignored, and for GPS fixes the model's last location is
		// passed on instead of loc itself.
		if (loc.getProvider().compareTo(LocationManager.GPS_PROVIDER) == 0)
			super.onLocationChanged(TaxiBookerModel.instance().lastLocation());
	}
		
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{		
		// The non-shadow pass draws the marker at the model location, the shadow pass goes to the
		// base class, and returning false asks for no immediate redraw.
		if (TaxiBookerModel.instance().lastLocation() != null && _MyLocationEnabled)
		{
			if (!shadow)
				drawMyLocation(canvas, mapView, TaxiBookerModel.instance().lastLocation(),
						getMyLocation(), when);
			else
				super.draw(canvas, mapView, shadow, when);
		}		
		return false;
	}
	
	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix,
			GeoPoint myLocation, long when)
	{
		super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
	}
		
	/**
	 * Provider enable and disable events are ignored; GPS state is checked in isMyLocationEnabled
	 * and enableMyLocation instead.
	 */
	public void onProviderDisabled(String provider)
	{
	}

	public void onProviderEnabled(String provider)
	{
	}
	
	@Override
	public void disableMyLocation()
	{
		TaxiBookerModel.instance().locationManager().removeUpdates(this);
		_MyLocationEnabled = false;
	}

	@Override
	public boolean enableMyLocation()
	{
		// Once enabled, later calls return true without asking the base class again.
		if (!_MyLocationEnabled)
		{
			if (TaxiBookerModel.instance().locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				try
				{
					_MyLocationEnabled = super.enableMyLocation();
				}
				catch (Exception e)
				{
					// If the base class throws, updates are unregistered so the overlay stays
					// disabled.
					this.disableMyLocation();
					_MyLocationEnabled = false;
				}
			}
			else
			{
				this.disableMyLocation();
				_MyLocationEnabled = false;
			}
		}

		return _MyLocationEnabled;
	}
}
