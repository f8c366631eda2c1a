/*
 * Switches the map between a crosshair view while the user drags and a marker view once the drag
 * ends. When a drag starts, the current-location marker is hidden and the crosshairs are shown.
 * When it ends, the handler waits 900 ms, reads the camera's target, hides the crosshairs, moves
 * the marker to that target and asks the mapping view to reverse-geocode it. The only state is the
 * MappingView passed in, which supplies the map, the marker and the crosshair view.
 */
package com.obdezo.taxibooker.bitskillz.hail;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obdezo.taxibooker.bitskillz.gui.OnDragNotifyingRelativeLayout;
import com.obdezo.taxibooker.bitskillz.maps.MappingView;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class DragHandler implements OnDragNotifyingRelativeLayout.DragStateListener {

    MappingView mappingView;

    public DragHandler(MappingView mappingView) {
        this.mappingView = mappingView;
    }

    @Override
    public void dragStarted() {
        Log.d("TaxiBooker", "drag started");
        // With a null mapping view, a drag start does nothing at all.
        if(mappingView != null) {
            hideCurrentLocationMarker();
            showCrossHairs();
        }
    }

    private void showCrossHairs() {
        View crossHairs = mappingView.getCrossHairs();
        if(crossHairs !=null) {
            crossHairs.setVisibility(View.VISIBLE);
        }
    }

    private void hideCurrentLocationMarker() {
        Marker currentLocationMarker = mappingView.getCurrentLocationMarker();
        if(currentLocationMarker != null) {
            currentLocationMarker.setVisible(false);
        }
    }

    @Override
    public void dragFinished() {

        // The delay runs on the looper of the thread that calls dragFinished. The camera target is
        // read only when the Runnable fires, so it reflects where the map has settled by then.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("TaxiBooker", "drag finished");

                LatLng latlng = mappingView.getMap().getCameraPosition().target;

                View crossHairs = mappingView.getCrossHairs();
                if(crossHairs!=null) {
                    crossHairs.setVisibility(View.GONE);
                }

                // If getCurrentLocationMarker returns null, ending a drag only hides the
                // crosshairs and no geocode is started.
                Marker currentLocationMarker = mappingView.getCurrentLocationMarker();
                if(currentLocationMarker!=null) {
                    currentLocationMarker.setPosition(latlng);
                    currentLocationMarker.setVisible(true);

                    mappingView.geoLocateNewLocation(latlng);
                }

            }
        }, 900);

    }
}
