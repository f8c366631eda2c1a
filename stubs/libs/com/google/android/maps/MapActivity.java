// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapActivity): the activity a MapView must live in; here a plain Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}
}
