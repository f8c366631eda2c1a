/*
 * Receives a Booking together with the BookingTaxi on acceptance.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingTaxi;

public interface IOnAcceptListener {
    void onAccept(Booking booking, BookingTaxi taxi);
}
