/*
 * Replaces Robolectric's LocationManager shadow so that GPS status listeners are accepted whenever
 * the app targets R or lower, as on a device. Only later targets take Robolectric's own path,
 * which refuses them.
 */
package com.obdezo.taxibooker.shadows;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;

/** Android refuses GpsStatus listeners only to apps that target S or later; Robolectric refuses them above API 30 whatever the target. */
@Implements(LocationManager.class)
public class GpsStatusBeforeTargetS extends ShadowLocationManager {
	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
			return super.addGpsStatusListener(listener);
		}
		// The listener goes into the superclass's private gpsStatusListeners set, reached by
		// reflection, and is added under that set's own lock.
		HashSet<GpsStatus.Listener> listeners = ReflectionHelpers.getField(this, "gpsStatusListeners");
		synchronized (listeners) {
			listeners.add(listener);
		}
		return true;
	}
}
