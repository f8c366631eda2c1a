/*
 * Gives map helpers the GoogleMap, crosshair view and current-location marker, and a way to
 * geolocate a new position.
 */
package com.obdezo.taxibooker.bitskillz.maps;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public interface MappingView {
	GoogleMap getMap();
	View getCrossHairs();
	Marker getCurrentLocationMarker();
	void geoLocateNewLocation(LatLng position);
}
