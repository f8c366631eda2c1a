/*
 * Receives the updated GetQuickLocationsResponse when quick locations change.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.customer.GetQuickLocationsResponse;

public interface IQuickLocationsChangedListener {
    void onQuickLocationsChange(GetQuickLocationsResponse data);
}
