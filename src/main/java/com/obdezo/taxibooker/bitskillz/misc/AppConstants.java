/*
 * Groups the app's shared constants in nested holders: the log tag, the offset for future
 * bookings, intent extra keys and request codes, map camera and timing values, location request
 * settings and promotion reload intervals. Only two values are objects rather than literals: a
 * no-op map animation callback and a reusable LocationRequest. Both are built once when the class
 * loads and then shared by every caller.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;

public class AppConstants {

    /**
     * Tag passed to every android.util.Log call in AppUtils and GuiceUtils, so filtering logcat on
     * it shows this app's output.
     */
    public static final String TAG = "TaxiBooker";

    public static final int LAYOUT_KEY_UNUSED__INVALID_IF_CALLED = -1;

	public static final int DEFAULT_FUTURE_BOOKING_TIME_DELTA = 2;
	
    /**
     * Extra keys and request codes for passing data between activities. The request codes are all
     * distinct (101, 103 to 106), so a result handler can tell which screen returned.
     */
    public static class ActivityKeys {
        public static final String BOOK_IMMEDIATELY = "BookImmediately";
        public static final String STREET_NUMBER = "StreetNumber";
        public static final String PARENT_TAB = "ParentTab";
        public static final String NO_BACK_BUTTON = "noBackButton";
        
        // Intent Result Codes
        public static final int SELECT_SUBURB_RESULT = 101;
        public static final int SELECT_STREET_RESULT = 103;
        public static final int SELECT_DESTINATION_AND_BOOK = 104;
        public static final int GEOCODE_SERVICE_RESULTS = 105;
        public static final int SELECT_PICKUP_ADDRESS = 106;

    }

    public static class Map {
        public static final float ACCEPT_ZOOM = 17.5f;
        public static final int INITIAL_PAN_DURATION = 750;
        public static final int DEFAULT_ZOOM = 15;
        public static final int MS_WAIT_AFTER_DRAG_FOR_LOCATION_LOOKUP = 300;
        /**
         * Shared callback for camera animations that need a callback argument but no reaction to
         * finish or cancel. It holds no state, so one instance serves every caller.
         */
        public static final GoogleMap.CancelableCallback EMPTY_CALLBACK = new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
            }
        };
        public static final long MAP_INERTIA_DELAY = 600;
        public static final long NEARBY_TAXI_CYCLE = 30000;
    }

    public static class LocationServices {
        public static final int GENERAL_UPDATE_INTERVAL = 15000;
        public static final int GENERAL_UPDATE_ACCURRACY = LocationRequest.PRIORITY_HIGH_ACCURACY;
        /**
         * LocationRequest setters return the request itself, so the chain yields one configured
         * object. It is created once and shared, so a caller that changes it changes it for
         * everyone.
         */
        public static final LocationRequest ON_HAIL_SINGLE_USE_REQUEST = LocationRequest.create()
                .setInterval(5 * 1000)        // 5 seconds
                .setFastestInterval(16)    // 16ms = 60fps
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        public static final long MIN_TIME_BETWEEN_REVERSE_GEO = 3000;
    }

    public static class Promo {
        /**
         * Both intervals are in milliseconds. 1000 * 60 * 5 = 300000 for a normal reload and 1000
         * * 60 = 60000 after a failed load, so failures retry five times as often.
         */
        public static final long CAMPAIGN_RELOAD_INTERVAL = 1000 * 60 * 5;     // five minutes

        public static final long CAMPAIGN_FAILED_RELOAD_INTERVAL = 1000 * 60 ;    // a minute
    }
}
