/*
 * Receives a new BookingHistory, with a flag saying whether it came from cache.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.BookingHistory;

public interface IBookingHistoryChangedListener {
    void onChange(BookingHistory obj, boolean fromCache);
}
