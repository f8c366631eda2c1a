/*
 * Success-only callback delivering a BookingArray; this interface defines no error path.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.BookingArray;

public interface IBookingHistoryResultListener {
    void onSuccess(BookingArray history);
}
