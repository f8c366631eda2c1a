/*
 * Receives the Booking for which the user should be prompted to cancel.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.Booking;

public interface IPromptToCancelBookingListener {
    void onPromptToCancelBooking(Booking booking);
}
