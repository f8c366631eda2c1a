/*
 * Receives a Booking and its approach distance, already formatted as a String.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.Booking;

public interface IOnApproachListener {
    void onApproachDistance(Booking booking, String distance);
}
