/*
 * Enumerates two booking-time choices, NextAvailable and AtTime, with no fields or methods.
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

public enum WhenType {
		NextAvailable,
		AtTime
}
