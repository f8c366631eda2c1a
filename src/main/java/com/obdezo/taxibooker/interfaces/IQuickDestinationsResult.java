/*
 * Result callback delivering a GetQuickDestinationsResponse; same method name as
 * IQuickDestinationsChangedListener.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.customer.GetQuickDestinationsResponse;

public interface IQuickDestinationsResult {
    void onQuickDestinationsChange(GetQuickDestinationsResponse data);
}
