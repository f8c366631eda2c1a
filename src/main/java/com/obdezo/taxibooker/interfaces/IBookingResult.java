/*
 * Receives web-service responses for creating and for cancelling a booking, one method each.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.booking.CancelBookingResponse;
import com.obdezo.taxibooker.web.service.booking.CreateBookingResponse;

public interface IBookingResult {
    void onCreate(CreateBookingResponse result);
    void onCancel(CancelBookingResponse result);
}
