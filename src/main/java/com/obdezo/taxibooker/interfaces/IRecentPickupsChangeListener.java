/*
 * Receives the updated RecentLocations when recent pickups change.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.RecentLocations;

public interface IRecentPickupsChangeListener {
    void onRecentPickupsChange(RecentLocations data);
}
