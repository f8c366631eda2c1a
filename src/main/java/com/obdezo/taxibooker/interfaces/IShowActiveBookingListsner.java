/*
 * Active booking actions: show on map, rate trip, duplicate for review.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.Booking;

public interface IShowActiveBookingListsner {
    void showMap(Booking booking);
    void rateThisTrip();
    void duplicateBookingForReview(Booking booking);
}
