/*
 * Single-method callback handed the Booking once it completes.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.Booking;

public interface IOnCompleteListener {
    void onComplete(Booking booking);
}
