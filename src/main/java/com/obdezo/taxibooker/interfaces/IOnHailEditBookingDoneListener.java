/*
 * Receives the BookingRequestInfo produced when the hail booking edit finishes.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;

public interface IOnHailEditBookingDoneListener {
    void onEditBookingDone(BookingRequestInfo info);
}
