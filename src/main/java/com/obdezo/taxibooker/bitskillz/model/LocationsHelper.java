/*
 * Keeps the latest quick-locations and quick-destinations responses from the web service and tells
 * registered listeners when a retrieval changes either one. Retrieval sends the data stamp of the
 * cached response; a successful reply with an InSyncCode of No replaces the cache, then runs the
 * caller's callback, then notifies listeners, in that order. The update methods overwrite the
 * cache directly and notify no one. The two kinds of data are handled by parallel, independent
 * fields, listener lists and methods, and neither affects the other.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IQuickDestinationsChangedListener;
import com.obdezo.taxibooker.interfaces.IQuickLocationsChangedListener;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.customer.GetQuickDestinationsRequest;
import com.obdezo.taxibooker.web.service.customer.GetQuickDestinationsResponse;
import com.obdezo.taxibooker.web.service.customer.GetQuickLocationsRequest;
import com.obdezo.taxibooker.web.service.customer.GetQuickLocationsResponse;

import java.util.ArrayList;

public class LocationsHelper extends AbstractModelHelper implements ILocationsHelper {

    /**
     * Stays null until the first successful out-of-sync reply or a non-null update, so the getter
     * can return null before then.
     */
    private GetQuickLocationsResponse _QuickLocations = null;
    /**
     * Created on the first add, so this list and the destinations list can both be null, and every
     * use checks for that.
     */
    private ArrayList<IQuickLocationsChangedListener> _QuickLocationsResultListsner;

    private GetQuickDestinationsResponse _QuickDestinations = null;
    private ArrayList<IQuickDestinationsChangedListener> _QuickDestinationsResultListener = null;

    @Override
    public void retrieveQuickLocations(String sessionToken, final GenericCallback callback) {
        GetQuickLocationsRequest Request = prepareRequest(new GetQuickLocationsRequest(), sessionToken);

        // An empty stamp is sent while nothing is cached; after that, the cached response's stamp
        // goes with each request.
        Request.setDataStump(_QuickLocations != null ? _QuickLocations.dataStamp() : "");

        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                GetQuickLocationsResponse Response = (GetQuickLocationsResponse) responseObject;

                // A failed reply, a reply marked in sync, an error or a session error each leave
                // the cache untouched and call neither the callback nor the listeners.
                if (Response.success() && Response.inSync() == JSONResponse.InSyncCode.No) {
                    // The cache is set first, so both the callback and the listeners read the new
                    // response through it.
                    _QuickLocations = Response;
                    callback.execute();
                    notifyQuickLocationListeners();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // ignore
            }

            @Override
            public void onSessionError() {
            }
        });

        Request.execute();
    }

    @Override
    public GetQuickLocationsResponse getQuickLocationsResponse() {
        return _QuickLocations;
    }

    @Override
    public void addQuickLocationsChangeListener(IQuickLocationsChangedListener value) {
        if(_QuickLocationsResultListsner == null) {
            _QuickLocationsResultListsner = new ArrayList<>(0);
        }
        // ArrayList.add does not check for duplicates, so a listener added twice is notified
        // twice.
        _QuickLocationsResultListsner.add(value);
    }

    @Override
    public void removeQuickLocationsChangeListener(IQuickLocationsChangedListener value) {
        if(_QuickLocationsResultListsner != null) {
            // ArrayList.remove takes out only the first equal entry, so a listener added twice
            // stays registered once; removing an unknown listener does nothing.
            _QuickLocationsResultListsner.remove(value);
        }
    }

    @Override
    public void updateQuickLocationsWith(GetQuickLocationsResponse newQuickLocations) {
        // A null argument is ignored, so this method cannot clear the cache.
        if (newQuickLocations != null) {
            _QuickLocations = newQuickLocations;
        }

    }

    @Override
    public void retrieveQuickDestinations(String sessionToken, final GenericCallback callback) {
        GetQuickDestinationsRequest Request = prepareRequest(new GetQuickDestinationsRequest(), sessionToken);

        // Same stamp rule as for quick locations, but it uses the destinations cache.
        Request.setDataStump(_QuickDestinations != null ? _QuickDestinations.dataStamp() : "");

        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                GetQuickDestinationsResponse Response = (GetQuickDestinationsResponse) responseObject;

                // Same gate and order as for locations: store, then callback, then listeners.
                if (Response.success() && Response.inSync() == JSONResponse.InSyncCode.No) {
                    _QuickDestinations = Response;
                    callback.execute();
                    notifyQuickDestinationListeners();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // ignore
            }

            @Override
            public void onSessionError() {
            }
        });

        Request.execute();

    }

    @Override
    public GetQuickDestinationsResponse getQuickDestinationsResponse() {
        return _QuickDestinations;
    }

    @Override
    public void addQuickDestinationsChangeListener(IQuickDestinationsChangedListener value) {
        if(_QuickDestinationsResultListener == null) {
            _QuickDestinationsResultListener = new ArrayList<>(0);
        }
        _QuickDestinationsResultListener.add(value);
    }

    @Override
    public void removeQuickDestinationsChangeListener(IQuickDestinationsChangedListener value) {
        if(_QuickDestinationsResultListener != null) {
            _QuickDestinationsResultListener.remove(value);
        }
    }

    @Override
    public void updateQuickDestinationsWith(GetQuickDestinationsResponse newQuickDestinations) {
        if (newQuickDestinations != null) {
            _QuickDestinations = newQuickDestinations;
        }
    }

    /**
     * Notify any event listeners of the updated quick destinations.
     */
    private void notifyQuickDestinationListeners() {
        if(_QuickDestinationsResultListener != null && _QuickDestinationsResultListener.size() > 0) {
            // Goes by index over the live list, calling listeners in the order they were added,
            // each with the cached destinations.
            for (int I = 0; I < _QuickDestinationsResultListener.size(); I++) {
                _QuickDestinationsResultListener.get(I).onQuickDestinationsChange(_QuickDestinations);
            }
        }
    }

    /**
     * Notify any event listeners of the updated quick locations.
     */
    private void notifyQuickLocationListeners() {
        if(_QuickLocationsResultListsner != null && _QuickLocationsResultListsner.size() > 0) {
            // A for-each loop over a copy, so a listener that adds or removes a listener during
            // notify does not cause a ConcurrentModificationException.
            for(IQuickLocationsChangedListener listener : new ArrayList<>(_QuickLocationsResultListsner)) {
                listener.onQuickLocationsChange(_QuickLocations);
            }
        }
    }
}
