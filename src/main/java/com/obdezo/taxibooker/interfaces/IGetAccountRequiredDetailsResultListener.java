/*
 * Callback for an account's required details: the GetAccountRequiredDetailsResponse on success, an
 * error message otherwise.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.booking.GetAccountRequiredDetailsResponse;

public interface IGetAccountRequiredDetailsResultListener {
    void onSuccess(GetAccountRequiredDetailsResponse response);
    void onError(String errorMessage);
}
