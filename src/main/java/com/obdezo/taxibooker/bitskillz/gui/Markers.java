/*
 * Factories for map marker options; each call returns a new MarkerOptions, so callers can add a
 * position or title without affecting other markers.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obdezo.taxibooker.R;

public class Markers {

    public static MarkerOptions getHailingStreetViewGuy() {
        // The anchor (0.5, 0.75) puts the map point at the icon's horizontal centre, three
        // quarters of the way down; the taxi icon below is centred.
        return new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.annotation_location))
                .anchor(0.5f, 0.75f);
    }

    public static MarkerOptions getTaxiMarker() {
        return new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.annotation_taxi))
                .anchor(0.5f, 0.5f);
    }
}
