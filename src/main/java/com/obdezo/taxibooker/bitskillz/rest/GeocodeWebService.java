/*
 * Declares one Retrofit call that asks for taxis near a latitude and longitude and reports the
 * result asynchronously. Its request wraps the coordinates with a session token, and its response
 * types bind the reply's "d" section to typed fields. Each vehicle's coordinate can be turned into
 * a Google Maps LatLng for drawing on a map.
 */
package com.obdezo.taxibooker.bitskillz.rest;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface GeocodeWebService {

    @POST("/{basePath}/GeocodeWebService.asmx/GetTaxisNearLocationTerse")
    void getNearbyTaxis(@Path("basePath") String basePath, @Body() NearbyTaxisRequest request, Callback<NearbyTaxisResponse> callback);

    static class LatLng {
        public double Lat;
        public double Lng;
    }

    static class NearbyTaxisRequest {
        public String SToken;
        public LatLng location = new LatLng();

        public NearbyTaxisRequest(double latitude, double longitude) {
            this.location.Lat = latitude;
            this.location.Lng = longitude;
        }

        /**
         * With this constructor the location stays at 0,0 until the caller fills in Lat and Lng.
         */
        public NearbyTaxisRequest() {
        }

    }

    static class NearbyTaxisResponse  {
        public DSection d;

        public class DSection {
            public String Rslt;
            public String SToken;
            public List<NearbyTaxisResponse.CoordinateHolder> Data;

        }

        public class CoordinateHolder {
            public String VehicleNumber;
            public Integer EstimatedArrivalTime;
            public LatLng Coordinate;

            /**
             * Coordinate must be set. A null Coordinate throws NullPointerException here.
             */
            public com.google.android.gms.maps.model.LatLng toGmsLatLng() {
                return new com.google.android.gms.maps.model.LatLng(Coordinate.Lat, Coordinate.Lng);
            }
        }
    }
}
