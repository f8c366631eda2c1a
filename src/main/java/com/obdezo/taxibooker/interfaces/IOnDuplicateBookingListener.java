/*
 * Single-method callback handed the Booking chosen for duplication.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.Booking;

public interface IOnDuplicateBookingListener {
    void onDuplicate(Booking booking);
}
