/*
 * Draws markers for nearby taxis on a GoogleMap and reports the shortest arrival estimate to a
 * listener. addToMap stores the map, creates a Handler on the calling thread and starts a loop.
 * Each poll asks the web service for taxis around a chosen point, replaces all markers on success,
 * and schedules the next poll after the remote interval whether the request succeeded or failed.
 * updateNewLocation moves that point and can force an early poll, and removeFromMap ends the loop
 * through the enabled flag.
 */
package com.obdezo.taxibooker.bitskillz.maps;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.inject.Inject;
import com.obdezo.taxibooker.bitskillz.gui.Markers;
import com.obdezo.taxibooker.bitskillz.rest.GeocodeWebService;
import com.obdezo.taxibooker.bitskillz.rest.MTDataApi;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Periodically requests nearby vehicle locations
 */
public class NearbyTaxisOverlay {
	
	@Inject TaxiBookerModel taxiBookerModel;
	@Inject GeocodeWebService webService;
	@Inject MTDataApi.SessionTokenProvider provider;

	/**
	 * Created in addToMap on the calling thread's Looper, so posted polls run on that thread.
	 */
	Handler locationCycleHandler;
	
	boolean enabled = true;
	GoogleMap map;
	
	/**
	 * Markers from the last successful poll; rebuilt on each success and left as they are on
	 * failure.
	 */
	List<Marker> markers = new ArrayList<Marker>();
	private int etaInMins;
	private LatLng currentPickupMarkerLocation;
	private EtaListener etaListener;
	
	public void addToMap(GoogleMap map) {
		this.map = map;
		this.locationCycleHandler = new Handler();
		checkTaxiLocations();
	}
	
	private void checkTaxiLocations() {

		webService.getNearbyTaxis(taxiBookerModel.mobileAppPath(), getRequest(),
				new Callback<GeocodeWebService.NearbyTaxisResponse>() {
					@Override
					public void success(GeocodeWebService.NearbyTaxisResponse nearbyTaxisResponse, Response response) {

						// Reset to the remote default before the minimum is taken, so with no
						// taxis or no estimates the listener receives the default.
						etaInMins = taxiBookerModel.remoteSettings().defaultNearestCarEstimatedArrivalTime();
						
						for (Marker marker : markers) {
							marker.remove();
						}
						markers.clear();
						
						GeocodeWebService.NearbyTaxisResponse.DSection vehycles = nearbyTaxisResponse.d;
						if (vehycles != null && vehycles.Data != null) {
							for (GeocodeWebService.NearbyTaxisResponse.CoordinateHolder taxiPlot : vehycles.Data) {
								Log.d("TaxiBooker", "dropping taxi marker at " + taxiPlot.toGmsLatLng());
								markers.add(map.addMarker(Markers.getTaxiMarker()
										.position(taxiPlot.toGmsLatLng())));
								
								// Example: default 10 and taxis reporting 7, null and 12 leave
								// etaInMins at 7.
								setEta(taxiPlot.EstimatedArrivalTime);
							}
						}
						
						scheduleNextUpdate();
						
						if (etaListener != null) {
							etaListener.onEtaUpdate(etaInMins);
						}
						
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Log.w("TaxiBooker", "failed to get nearby taxis!", retrofitError);
						scheduleNextUpdate();
					}
				});
	}
	
	/**
	 * Keeps the smaller value and skips null, so an estimate above the starting value never raises
	 * it.
	 */
	private void setEta(Integer estimatedArrivalTime) {
		if (estimatedArrivalTime != null) {
			if (estimatedArrivalTime < etaInMins) {
				etaInMins = estimatedArrivalTime;
			}
		}
	}

	/**
	 * Stops the polling loop; a reply still on its way schedules no further poll.
	 */
	public void removeFromMap() {
		enabled = false;
		if (locationCycleHandler != null) {
			locationCycleHandler.removeCallbacksAndMessages(null);
		}
	}

	private void scheduleNextUpdate() {
		if (!enabled) {
			return;
		}
		// Clearing pending runnables first keeps a single scheduled poll, even when an early poll
		// from updateNewLocation finishes while a timed one is waiting.
		locationCycleHandler.removeCallbacksAndMessages(null);
		// The remote interval is in seconds; for example 30 becomes a 30000 ms delay.
		locationCycleHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkTaxiLocations();
			}
		}, taxiBookerModel.remoteSettings().nearestVehiclesUpdateInterval() * 1000);
	}
	
	private GeocodeWebService.NearbyTaxisRequest getRequest() {
		GeocodeWebService.NearbyTaxisRequest request = new GeocodeWebService.NearbyTaxisRequest();
		
		request.SToken = provider.sessionToken();
		
		// Point priority: the pickup location from updateNewLocation, then the model's last known
		// location, then the map camera's centre.
		if (currentPickupMarkerLocation != null) {
			request.location.Lat = currentPickupMarkerLocation.latitude;
			request.location.Lng = currentPickupMarkerLocation.longitude;
		} else if (taxiBookerModel.lastLocation() != null) {
			request.location.Lat = taxiBookerModel.lastLocation().getLatitude();
			request.location.Lng = taxiBookerModel.lastLocation().getLongitude();
		} else {
			request.location.Lat = map.getCameraPosition().target.latitude;
			request.location.Lng = map.getCameraPosition().target.longitude;
		}
		
		return request;
	}

	/**
	 * True once addToMap has run; removeFromMap does not clear map, so it stays true afterwards.
	 */
	public boolean attachedToMap() {
		return map != null;
	}

	public void setEtaListener(EtaListener etaListener) {
		this.etaListener = etaListener;
	}

	public void updateNewLocation(LatLng target) {
		float [] distanceResults = new float[1];
		// On the first call oldLoc equals target, so the distance is 0 and no early poll happens;
		// the new point is still used by the next timed poll.
		LatLng oldLoc = currentPickupMarkerLocation != null ? currentPickupMarkerLocation : target;
		currentPickupMarkerLocation = target;
		
		Location.distanceBetween(target.latitude, target.longitude, oldLoc.latitude, oldLoc.longitude, distanceResults);
		
		// A threshold of 0 or less turns early polls off. Example: threshold 200 m, pickup moved
		// 350 m gives an immediate poll; moved 150 m waits for the timer.
		if (taxiBookerModel.remoteSettings().meterMovedFromLastNearestVehiclesSearchBeforeUpdate() > 0) {
			if (distanceResults[0] > taxiBookerModel.remoteSettings().meterMovedFromLastNearestVehiclesSearchBeforeUpdate()) {
				checkTaxiLocations();
			}
		}
	}
	
	public interface EtaListener {
		void onEtaUpdate(int etaMins);
	}
	
}
