/*
 * Gets a Booking with its new BookingStatus, or with its old BookingTaxi on a taxi change.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingStatus;
import com.obdezo.taxibooker.model.BookingTaxi;

public interface IBookingStatusChange {
    void OnStatusChange(Booking booking, BookingStatus newStatus);
    void OnTaxiChange(Booking booking, BookingTaxi oldTaxi);
}
