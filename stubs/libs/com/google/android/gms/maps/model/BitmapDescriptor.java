// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): a marker image, here a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
