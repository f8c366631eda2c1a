/*
 * Place-name search callback: GetPlacesByNameResponse on success, an error message on failure.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.geocode.GetPlacesByNameResponse;

public interface IGetPlacesByNameResultListener {
    void onSuccess(GetPlacesByNameResponse response);
    void onError(String errorMessage);
}
