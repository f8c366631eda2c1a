/*
 * Single-method callback receiving a BookingIdStatusTableCell through onUpdate.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.ui.BookingIdStatusTableCell;

public interface IBookingIdStatusCellUpdateListener {
    void onUpdate(BookingIdStatusTableCell cell);
}
