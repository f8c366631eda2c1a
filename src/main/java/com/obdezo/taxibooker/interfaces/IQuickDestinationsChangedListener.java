/*
 * Receives the updated GetQuickDestinationsResponse when quick destinations change.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.customer.GetQuickDestinationsResponse;

public interface IQuickDestinationsChangedListener {
    void onQuickDestinationsChange(GetQuickDestinationsResponse data);
}
