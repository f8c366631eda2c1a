/*
 * Result callback delivering a GetQuickLocationsResponse, mirroring
 * IQuickLocationsChangedListener.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.customer.GetQuickLocationsResponse;

public interface IQuickLocationsResult {
    void onQuickLocationsChange(GetQuickLocationsResponse data);
}
