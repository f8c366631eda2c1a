/*
 * Receives the updated RecentLocations when recent destinations change.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.RecentLocations;

public interface IRecentDestinationsChangeListener {
    void onRecentDestinationsChange(RecentLocations data);
}
