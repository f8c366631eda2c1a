/*
 * Reverse geocoding result: a BookingDirectoryAddress on success, an error message on failure.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;

public interface IReverseGeocodeResult {
    void OnSuccess(BookingDirectoryAddress address);
    void OnFail(String errorMessage);
}
