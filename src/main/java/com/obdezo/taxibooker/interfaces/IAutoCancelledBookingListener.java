/*
 * Single-method callback handed the Booking that was cancelled automatically.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.Booking;

public interface IAutoCancelledBookingListener {
    void onAutoCancelledBooking(Booking booking);
}
