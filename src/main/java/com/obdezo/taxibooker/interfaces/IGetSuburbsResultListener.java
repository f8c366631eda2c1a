/*
 * Suburb lookup callback: GetSuburbsResponse on success, an error message on failure.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.geocode.GetSuburbsResponse;

public interface IGetSuburbsResultListener {
    void onSuccess(GetSuburbsResponse response);
    void onError(String errorMessage);
}
