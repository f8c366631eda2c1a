// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapController): moves a MapView's camera.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		// Not clamped to 1–21, unlike the add-on.
		mapView.zoom = zoomLevel;
		mapView.cameraChanged();
	}

	/** The stand-in does not animate: the map centres on the point at once. */
	public void animateTo(GeoPoint point) {
		mapView.centre = point;
		mapView.cameraChanged();
	}
}
