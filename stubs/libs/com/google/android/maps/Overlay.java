// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Overlay): a layer the MapView draws and offers touches to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	/** Called twice per frame, first with shadow true. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns whether another frame is wanted at once. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Returning true keeps the touch from later overlays and from the map's own panning. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
