/*
 * A single check that decides whether the booking request details are acceptable.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;

public interface BookingValidator {
	boolean isValid(BookingRequestInfo bookingRequestInfo);
}
