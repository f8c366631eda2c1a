/*
 * Result callback delivering recent destinations as RecentLocations.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.RecentLocations;

public interface IRecentDestinationsResult {
    void onRecentDestinationsChange(RecentLocations data);
}
