/*
 * Result callback delivering recent pickups as RecentLocations.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.RecentLocations;

public interface IRecentPickupsResult {
    void onRecentPickupsChange(RecentLocations data);
}
