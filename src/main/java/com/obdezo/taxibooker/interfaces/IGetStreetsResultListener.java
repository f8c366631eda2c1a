/*
 * Street lookup callback: GetStreetsResponse on success, an error message on failure.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.geocode.GetStreetsResponse;

public interface IGetStreetsResultListener {
    void onSuccess(GetStreetsResponse response);
    void onError(String errorMessage);
}
