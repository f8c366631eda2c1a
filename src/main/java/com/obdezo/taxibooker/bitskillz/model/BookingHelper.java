/*
 * Implements IBookingHelper while adding no members of its own.
 */
package com.obdezo.taxibooker.bitskillz.model;

public class BookingHelper implements IBookingHelper {
}
