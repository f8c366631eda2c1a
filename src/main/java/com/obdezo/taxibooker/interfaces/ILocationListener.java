/*
 * Receives Android Location fixes and, separately, changes in GpsState.
 */
package com.obdezo.taxibooker.interfaces;

import android.location.Location;

import com.obdezo.taxibooker.model.GpsState;

public interface ILocationListener {
    void onLocationChanged(Location location);
    void onGPSStateChanged(GpsState state);
}
