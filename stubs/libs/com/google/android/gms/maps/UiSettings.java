// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings): which controls the map shows.
package com.google.android.gms.maps;

public final class UiSettings {
	private final GoogleMap map;
	boolean myLocationButtonEnabled = true;

	UiSettings(GoogleMap map) {
		this.map = map;
	}

	/** The stand-in map draws no zoom controls, so there is nothing to switch. */
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
		map.updateMyLocationButton();
	}
}
