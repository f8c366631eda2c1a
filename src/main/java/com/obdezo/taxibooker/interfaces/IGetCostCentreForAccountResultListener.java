/*
 * Callback for an account's cost centres: the GetCostCentreForAccountResponse on success, an error
 * message otherwise.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.booking.GetCostCentreForAccountResponse;

public interface IGetCostCentreForAccountResultListener {
    void onSuccess(GetCostCentreForAccountResponse response);
    void onError(String errorMessage);
}
