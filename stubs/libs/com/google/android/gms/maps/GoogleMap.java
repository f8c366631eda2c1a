// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): a plain view with no map tiles that keeps the camera, draws the markers on a Web Mercator grid, pans on drags and opens info windows on taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	final RelativeLayout view;
	private final UiSettings uiSettings = new UiSettings(this);
	private final List<Marker> markers = new ArrayList<Marker>();
	private final ImageButton myLocationButton;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private boolean myLocationEnabled;

	GoogleMap(Context context) {
		view = new Surface(context);
		// The app looks the my-location button up by id 2 inside the map's view.
		myLocationButton = new ImageButton(context);
		myLocationButton.setId(2);
		myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
		myLocationButton.setVisibility(View.GONE);
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToMyLocation();
			}
		});
		view.addView(myLocationButton);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only the button's visibility changes here, whereas Google Maps also draws the device's
	 * position on the map while this is on.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateMyLocationButton();
	}

	void updateMyLocationButton() {
		myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, view);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		// The zoom is stored as given, with no limits, unlike Google Maps, which clamps it to the
		// map's minimum and maximum zoom.
		zoom = update.zoom;
		view.invalidate();
	}

	/** The stand-in does not animate: the camera moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// The duration is ignored and onFinish runs before this returns, and onCancel is never
		// called; Google Maps calls one of them when the animation ends or is interrupted.
		moveCamera(update);
		callback.onFinish();
	}

	/** Centres on the device's last known position, if any provider has one. */
	private void moveToMyLocation() {
		LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null) {
				moveCamera(new CameraUpdate(new LatLng(fix.getLatitude(), fix.getLongitude()), zoom));
				return;
			}
		}
	}

	private double worldSize() {
		return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	/** Web Mercator: the pixel position of a coordinate on the whole world at the current zoom. */
	private double[] world(LatLng latLng) {
		double size = worldSize(), sin = Math.sin(Math.toRadians(latLng.latitude));
		return new double[] { (latLng.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	private LatLng fromScreen(float x, float y) {
		double[] centre = world(target);
		double size = worldSize(), worldX = centre[0] + x - view.getWidth() / 2.0, worldY = centre[1] + y - view.getHeight() / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size)))), worldX / size * 360 - 180);
	}

	private class Surface extends RelativeLayout {
		private final Paint grid = new Paint();
		private final int touchSlop;
		private float lastX, lastY;
		private boolean dragging;

		Surface(Context context) {
			super(context);
			setWillNotDraw(false);
			setBackgroundColor(0xFFEDE9E1);
			grid.setColor(0xFFD0CCC2);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			double[] centre = world(target);
			double left = centre[0] - getWidth() / 2.0, top = centre[1] - getHeight() / 2.0;
			float tile = 256 * getResources().getDisplayMetrics().density;
			for (float x = (float) ((-left % tile + tile) % tile); x < getWidth(); x += tile) {
				canvas.drawLine(x, 0, x, getHeight(), grid);
			}
			for (float y = (float) ((-top % tile + tile) % tile); y < getHeight(); y += tile) {
				canvas.drawLine(0, y, getWidth(), y, grid);
			}
			for (Marker marker : markers) {
				double[] point = world(marker.getPosition());
				marker.draw(canvas, (float) (point[0] - left), (float) (point[1] - top));
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Until the finger passes the touch slop, (lastX, lastY) is where it went down.
				dragging |= Math.hypot(x - lastX, y - lastY) > touchSlop;
				if (dragging) {
					target = fromScreen(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
					lastX = x;
					lastY = y;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				for (int i = markers.size() - 1; i >= 0 && !dragging; i--) {
					if (markers.get(i).onTap(x, y)) {
						break;
					}
				}
				break;
			}
			// Taking the whole gesture lets parent layouts watch it in onInterceptTouchEvent.
			return true;
		}
	}
}
