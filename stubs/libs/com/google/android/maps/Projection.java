// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Projection): converts between map coordinates and view pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
	GeoPoint fromPixels(int x, int y);
}
