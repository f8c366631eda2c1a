/*
 * Wraps a Play services LocationClient and passes each location fix to whichever listener
 * HailActivity has placed in onLocationChangedListener. connect builds the client on first use and
 * connects it. Once connected, onConnected requests updates with the single-use hail request, and
 * this helper itself receives them. A fix that arrives while no listener is set disconnects the
 * client instead. A connection failure that has a resolution launches that resolution on the hail
 * activity.
 */
package com.obdezo.taxibooker.bitskillz.hail;

import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.AppConstants;

import roboguice.inject.ContextSingleton;

@ContextSingleton
class LocationServicesHelper implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Set to true by connect and to false only by onDisconnected. disconnect leaves it unchanged.
     */
    boolean connected = false;
    /**
     * Null until the first connect; later calls reuse the same client.
     */
    LocationClient mLocationClient;
    HailActivity hailActivity;

    LocationListener onLocationChangedListener;

    LocationServicesHelper(HailActivity hailActivity) {
        this.hailActivity = hailActivity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        //start the request for location updates
        mLocationClient.requestLocationUpdates(AppConstants.LocationServices.ON_HAIL_SINGLE_USE_REQUEST, this);
    }

    @Override
    public void onDisconnected() {
        connected = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if(onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(location);
        } else {
            disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("TaxiBooker", "failed to get current location, errorcode: " + connectionResult.getErrorCode());
        if(connectionResult.hasResolution()) {
            try {
                // 1337 is the request code that the resolution's activity result comes back with.
                // Failures without a resolution are only logged.
                connectionResult.startResolutionForResult(hailActivity, 1337);
            } catch (IntentSender.SendIntentException e) {
                Log.w("TaxiBooker", "severe failure. failed to fix location issues.", e);
                Toast.makeText(hailActivity, R.string.unable_to_locate, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void disconnect() {
        mLocationClient.disconnect();
    }

    public void connect() {
        if(mLocationClient==null) {
            mLocationClient = new LocationClient(hailActivity.getApplicationContext(), this, this);
        }
        mLocationClient.connect();
        connected = true;
    }

    public void requestLocationUpdate() {
        // Only starts the connection. The actual update request is issued in onConnected.
        connect();
    }
}
