/*
 * Declares caching of quick locations and quick destinations, which LocationsHelper implements:
 * retrieve from the server, read the cached response, overwrite it directly, and register
 * listeners for changes.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IQuickDestinationsChangedListener;
import com.obdezo.taxibooker.interfaces.IQuickLocationsChangedListener;
import com.obdezo.taxibooker.web.service.customer.GetQuickDestinationsResponse;
import com.obdezo.taxibooker.web.service.customer.GetQuickLocationsResponse;

public interface ILocationsHelper {

    /**
     * The callback carries no data; callers read the result through getQuickLocationsResponse
     * afterwards.
     */
    void retrieveQuickLocations(String sessionToken, GenericCallback callback);

    GetQuickLocationsResponse getQuickLocationsResponse();

    void addQuickLocationsChangeListener(IQuickLocationsChangedListener value);

    void removeQuickLocationsChangeListener(IQuickLocationsChangedListener value);

    /**
     * In LocationsHelper this replaces the cache without notifying any listener.
     */
    void updateQuickLocationsWith(GetQuickLocationsResponse quickLocations);

    void retrieveQuickDestinations(String sessionToken, GenericCallback callback);

    GetQuickDestinationsResponse getQuickDestinationsResponse();

    void addQuickDestinationsChangeListener(IQuickDestinationsChangedListener value);

    void removeQuickDestinationsChangeListener(IQuickDestinationsChangedListener value);

    void updateQuickDestinationsWith(GetQuickDestinationsResponse quickDestinations);

}
